/*
 * Shows every tag in a scrolling TagLayout and opens TagPackagesActivity for a tapped tag.
 * onCreate works out the content type from FROM_* boolean flags, taken from the arguments or else
 * the host activity's intent. When a type is found, it removes tags none of whose packs are of
 * that type before the view is built. onCreateView reads the continue-actions flag, and onTagClick
 * forwards it with the content-type flags and the host intent's extras.
 */
package addons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.core.Lib;
import app.pack.ToolType;
import app.texture.FontItem;

import callbacks.OnPackReadyListener;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.FontListHolder;
import com.ixlevia.photostudio.visual.activities.TagPackagesActivity;
import com.ixlevia.photostudio.visual.components.TagLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TagsFragment extends Fragment implements TagLayout.TagClickListener, OnPackReadyListener {
    /**
     * Taken from FontListHolder in onCreate and filtered in place there; search filters the layout
     * against it.
     */
    private List<FontItem> tags;
    private TagLayout tagLayout;
    private ToolType contentType;
    private boolean showContinueActions;
    /* Time of last click */
    private long lastClickTime;

    public static TagsFragment newInstance(boolean showContinueActions) {
        // A null content type writes no FROM_* flag, so onCreate can still take one from the
        // activity intent.
        return newInstance(null, showContinueActions, false);
    }

    public static TagsFragment newInstance(Bundle args) {
        TagsFragment f = new TagsFragment();
        f.setArguments(args);
        return f;
    }

    public static TagsFragment newInstance(ToolType contentType, boolean showContinueActions, boolean dismissContentDialogOnDownload) {
        TagsFragment f = new TagsFragment();
        Bundle args = createArguments(contentType, showContinueActions, dismissContentDialogOnDownload);
        f.setArguments(args);
        return f;
    }

    /**
     * Writes at most one FROM_* flag, checked in the order stickers, smart effects, effects,
     * frames, PiP effects; onCreate reads them in the same order.
     */
    public static Bundle createArguments(ToolType contentType, boolean showContinueActions, boolean dismissContentDialogOnDownload) {
        Bundle args = new Bundle();
        args.putBoolean("SHOW_PACK_CONTINUE_ACTIONS", showContinueActions);
        args.putBoolean("DISMISS_CONTENT_DIALOG_ON_SUCCESSFUL_DOWNLOAD", dismissContentDialogOnDownload);

        if (ToolType.isStickers(contentType)) {
            args.putBoolean("FROM_STICKERS", true);
        } else if (ToolType.isSmartEffects(contentType)) {
            args.putBoolean("FROM_SMART_EFFECTS", true);
        } else if (ToolType.isEffects(contentType)) {
            args.putBoolean("FROM_EFFECTS", true);
        } else if (ToolType.isFrames(contentType)) {
            args.putBoolean("FROM_FRAMES", true);
        } else if (ToolType.isPipEffects(contentType)) {
            args.putBoolean("FROM_PIP_EFFECTS", true);
        }

        return args;
    }

    @Override
    public void onPackReady() {}

    @Override
    public void onTagClick(FontItem tag) {
        // Clicks within 400 ms of the last accepted one are ignored; for example, a click at 1250
        // ms after one at 1000 ms returns here. lastClickTime starts at 0, so the first click
        // always passes.
        if (System.currentTimeMillis() - lastClickTime < 400L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        HashMap<String, String> params = new HashMap<>();
        params.put("name", tag.getName());
        Lib.trackEvent("Open tag", params);
        final Intent intent = new Intent(getContext(), TagPackagesActivity.class);
        intent.putExtra("TAG", tag.getName());
        intent.putExtra("SHOW_PACK_CONTINUE_ACTIONS", showContinueActions);
        intent.putExtra("FROM_STICKERS", ToolType.isStickers(contentType));
        intent.putExtra("FROM_SMART_EFFECTS", ToolType.isSmartEffects(contentType));
        intent.putExtra("FROM_EFFECTS", ToolType.isEffects(contentType));
        intent.putExtra("FROM_FRAMES", ToolType.isFrames(contentType));
        intent.putExtra("FROM_PIP_EFFECTS", ToolType.isPipEffects(contentType));
        if (getActivity() != null) {
            // The starting activity's extras are added last, so any key they share with the extras
            // above, such as a FROM_* flag, replaces the value set here.
            final Intent startIntent = getActivity().getIntent();
            if (startIntent.getExtras() != null) {
                intent.putExtras(startIntent.getExtras());
            }
        }
        startActivityForResult(intent, 0);
    }

    /**
     * Filters tags by the entered query.
     * @param query a text to search
     */
    public void search(String query) {
        // tagLayout is created in onCreateView, so this needs the view to exist.
        tagLayout.filterTags(query, tags);
    }

    private boolean getFlag(String key) {
        Activity activity = getActivity();
        // True when either the arguments or the activity intent holds the key as true; missing in
        // both gives false.
        return (getArguments() != null && getArguments().getBoolean(key, false)) || (activity != null && activity.getIntent().getBooleanExtra(key, false));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tags = FontListHolder.getInstance().getTags();
        if (getFlag("FROM_STICKERS")) {
            contentType = ToolType.STICKERS;
        } else if (getFlag("FROM_SMART_EFFECTS")) {
            contentType = ToolType.SMART_EFFECTS;
        } else if (getFlag("FROM_EFFECTS")) {
            contentType = ToolType.EFFECTS;
        } else if (getFlag("FROM_FRAMES")) {
            contentType = ToolType.FRAMES;
        } else if (getFlag("FROM_PIP_EFFECTS")) {
            contentType = ToolType.PIP_EFFECTS;
        }
        //do not show tags, which not contain addons of the content type
        if (contentType != null) {
            // A tag is kept only if at least one of its packs is found by contains in this type's
            // packs; a tag whose packs are all of other types is removed.
            List<BasePackage> packages = Lib.getDataCache().getPacksOfType(contentType.getType());
            Iterator<FontItem> iter = tags.iterator();
            while (iter.hasNext()) {
                FontItem s = iter.next();
                List<BasePackage> basePackages = Lib.getDataCache().getPacks(s.getPackIds());
                Iterator<BasePackage> basePackageIterator = basePackages.iterator();
                while (basePackageIterator.hasNext()) {
                    BasePackage pack = basePackageIterator.next();
                    if (!packages.contains(pack)) {
                        basePackageIterator.remove();
                    }
                }
                if (basePackages.isEmpty()) {
                    iter.remove();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here rather than in onCreate; onTagClick passes it on to TagPackagesActivity.
        showContinueActions = getArguments() != null && getArguments().getBoolean("SHOW_PACK_CONTINUE_ACTIONS");
        ScrollView view = (ScrollView) inflater.inflate(R.layout.all_tags_fragment, null);
        tagLayout = new TagLayout(getContext());
        // Receives the list already filtered by content type in onCreate.
        tagLayout.setTags(tags);
        tagLayout.setTagClickListener(this);
        view.addView(tagLayout);
        return view;
    }
}
