/*
 * Displays sticker packs in swipeable tabs. From here the user can open a pack's sticker list,
 * download or buy a pack through a pack dialog, build a sticker with a constructor activity found
 * by class name, or import a PNG or SVG file from the system picker. A chosen sticker id goes back
 * to the caller in one of two ways: finish() sets it as the result whenever stickerId is at least
 * 0, or EditorStickersActivity receives it and gets this activity's result target forwarded. A
 * "command" extra of 41 or 42 on the launch intent decides which path is taken. The fields
 * packFragment, dialogPackId and pendingDownloadPackId track an open dialog or a running download,
 * so onDownloadCancelled can open the pack's list afterwards.
 */
package com.ixlevia.photostudio.visual.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import addons.StickersFragment;

import app.core.Lib;

import app.pack.ToolType;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.BitmapUtils;
import com.ixlevia.photostudio.utils.SystemUtils;
import com.ixlevia.photostudio.utils.PhotoPathResolver;
import com.ixlevia.photostudio.utils.StickersStore;
import com.ixlevia.photostudio.utils.StoreTabsProvider;
import com.ixlevia.photostudio.visual.adapters.PositionSelector;
import com.ixlevia.photostudio.visual.components.AddOnsListElement;
import com.ixlevia.photostudio.visual.components.BaseDialogFragment;
import com.ixlevia.photostudio.visual.components.ItemLongClickListener;
import com.ixlevia.photostudio.visual.components.PackListItem;
import purchasedialog.BasePackManager;
import com.larvalabs.svgandroid.SVGParser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StickersSwipeyTabsActivity extends AddOnsSwipeyTabsActivity
        implements ItemLongClickListener, StickersFragment.OnStickersEmptyListener {
    /**
     * Matters only when the launch command is 41 or 42: it decides whether the chosen sticker is
     * also opened in the editor. Without those commands the editor is always opened.
     */
    private boolean openStickersEditor;
    /**
     * True only when the constructor class can be loaded and the caller did not pass
     * HIDE_CREATE_BUTTON. It controls the menu item and is also handed to each StickersFragment.
     */
    private boolean createButtonVisible;
    /**
     * Pack id recorded when onToolDeselected starts a download; -1 means no download is pending.
     */
    private int pendingDownloadPackId = -1;
    /**
     * Kept together with packFragment from the moment a dialog starts a download until the dialog
     * closes; -1 means no dialog is tracked.
     */
    private int dialogPackId  = -1;
    /**
     * A value of -1 means there is no result; finish() sets a result only when this is at least 0.
     */
    private int stickerId = -1;

    private BaseDialogFragment packFragment;

    @Override
    protected int getTitleResId() {
        return R.string.stickers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate runs, so the category and its store registration are
        // already in place while the base setup executes.
        category = ToolType.STICKERS;
        StoreTabsProvider.register(category, StickersStore.getInstance());
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            createButtonVisible = !extras.getBoolean("HIDE_CREATE_BUTTON") && isDecorDesignAvailable();
            openStickersEditor = extras.getBoolean("OPEN_STICKERS_EDITOR", false);

            // selectedPackId is the field that restoreState fills from the "packId" extra. With
            // command 41 or 42 and an unlocked pack, the sticker list opens straight away.
            if (Lib.getDataCache().isUnlocked(selectedPackId)) {
                if (extras.getInt("command", -1) == 41
                    || extras.getInt("command", -1) == 42) {
                    showStickersFragment(selectedPackId);
                }
            }
            if (extras.getBoolean("CHOOSE_CUSTOM_STICKER_FROM_SYSTEM", false)) {
                // The document picker is launched 1500 ms later, while the toast telling the user
                // what to pick appears immediately.
                new Handler().postDelayed(this::pickCustomSticker, 1500);
                Toast.makeText(this, R.string.select_sticker_to_add, Toast.LENGTH_LONG).show();
            }
        } else {
            createButtonVisible = isDecorDesignAvailable();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A "command" extra on the result intent overrides the request code. For example, request
        // 2002 returning command 5 gives false, and request 7 returning command 2002 gives true.
        boolean isAddSticker = requestCode == 2002;
        if (intent != null && intent.hasExtra("command")) {
            isAddSticker = (intent.getIntExtra("command", -1) == 2002);
        }

        // The picked file is decoded on a single background thread. Calling shutdown right after
        // submitting lets that thread end once its one task completes.
        if (requestCode == 117 && resultCode == RESULT_OK) {
            if (intent != null && intent.getData() != null) {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> loadStickerFromIntent(intent));
                executor.shutdown();
            }
            return;
        }

        // Result from the sticker constructor. Without command 41 or 42 the new sticker opens in
        // the editor; with either command its id is stored so finish() returns it.
        if (requestCode == 1112 && resultCode == RESULT_OK) {
            // We will need to finish our Activity anyway
            boolean open = hasCommand41() || hasCommand42();
            if (!open) {
                Intent intent1 = new Intent(this, EditorStickersActivity.class);
                intent1.putExtra("id", intent.getIntExtra("id", 0));
                startActivity(intent1);
            } else {
                stickerId = intent.getIntExtra("id", 0);
            }

            finish();
            return;
        }

        if (isAddSticker && resultCode == RESULT_OK) {
            if (intent != null) {
                // Resetting this to -1 makes finish() record IS_LAST_CATEGORY_FAVORITE as false.
                // Clearing stickerId after opening the editor means finish() sets no result here,
                // because the forwarded editor delivers it.
                selectedPackId = -1;
                stickerId = intent.getIntExtra("id", -1);
                boolean open = hasCommand41() || hasCommand42();
                if (open) {
                    if (openStickersEditor) {
                        openStickersEditor();
                        stickerId = -1;
                    }
                } else {
                    openStickersEditor();
                    stickerId = -1;
                }
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        Log.d("timbertest", "onClick: ");
        if (v instanceof AddOnsListElement) {
            AddOnsListElement add = (AddOnsListElement) v;
            BasePackage pack = add.getPack();
            int packId = pack.getPackId();
            // Special category ids open the stickers list directly
            if (packId == -99 || packId == -100 || packId == -101) {
                showStickersFragment(packId);
            } else {
                // An installed and available pack is marked opened and shown. An installed but
                // unavailable pack refreshes its element and falls back to the dialog. A pack that
                // is not installed goes straight to the dialog.
                if (pack.isInstalled()) {
                    if (Lib.getDataCache().isPackAvailable(packId)) {
                        Lib.getDataCache().markPackOpened(packId);
                        showStickersFragment(packId);
                    } else {
                        add.refreshState();
                        onPackClick(add);
                    }
                } else {
                    onPackClick(add);
                }
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void selectTab(int tabIndex) {
        super.selectTab(tabIndex);
        // Stored so that finish() and returnStickerFromPath can save it as LAST_STICKERS_TAB.
        defaultTabId = tabIds[tabIndex];
    }

    @Override
    protected void onPackClick(final PackListItem packListItem) {
        Log.d("timbertest", "selectPackageSafe1: ");
        final BasePackage pack = packListItem.getPack();
        // Packs without an SKU get no dialog.
        if (TextUtils.isEmpty(pack.getSku())) {
            return;
        }

        // The dialog and its pack id are kept until dismissal, so onDownloadCancelled can
        // close it and open the pack.
        downloadManager.showPackDialog(packListItem, 0, true, true, showActions, new BasePackManager.AddListener() {
            @Override
            public void onDialogClosed(BaseDialogFragment fragment) {
                packFragment = null;
                dialogPackId = -1;
            }

            @Override
            public void onCheckBoxChanged(boolean checked) {
            }

            @Override
            public void onDownloadStarted(BaseDialogFragment fragment) {
                Log.d("timbertest", "selectPackageSafe2 onPositiveBtnClick: ");
                packFragment = fragment;
                dialogPackId = pack.getPackId();
            }
        });
    }

    @Override
    public void onDownloadCancelled(PackListItem packListItem) {
        // Reacts only to an installed pack that matches the pending download or the tracked
        // dialog. It closes that dialog, clears both trackers, and then opens the pack's list if
        // the pack is available.
        super.onDownloadCancelled(packListItem);
        if (packListItem != null) {
            BasePackage pack = packListItem.getPack();
            if (pack.isInstalled()) {
                int packId = pack.getPackId();
                if (packId == pendingDownloadPackId || packId == dialogPackId) {
                    if (packFragment != null) {
                        packFragment.dismiss();
                        packFragment = null;
                        dialogPackId = -1;
                    }
                    pendingDownloadPackId = -1;
                    if (Lib.getDataCache().isPackAvailable(packId)) {
                        Lib.getDataCache().markPackOpened(packId);
                        showStickersFragment(packId);
                    }
                }
            }
        }
    }

    @Override
    public void onToolDeselected(PackListItem toolListItem) {
        Log.d("timbertest", "downloadOrBuyAction: ");
        // Option 2 on a pack that is not installed starts the download and remembers its id;
        // option 2 on an installed pack goes to the download manager. Any other option shows the
        // pack dialog, and every branch ends by refreshing the current page.
        if (toolListItem.getOptions() != 2) {
            onPackClick(toolListItem);
        } else {
            BasePackage pack = toolListItem.getPack();
            if (!pack.isInstalled()) {
                if (toolListItem.getOptions() == 2) {
                    pendingDownloadPackId = toolListItem.getPack().getPackId();
                    downloadManager.startDownload(toolListItem);
                } else {
                    onPackClick(toolListItem);
                }
            } else {
                downloadManager.onPackClick(toolListItem);
            }

        }

        refreshCurrentPage();
    }

	@Override
    public void finish() {
        // For example, with stickerId 7 and selectedPackId -100, the favorite flag is saved as
        // true, the current tab is saved, and the result carries id 7. With stickerId -1 no result
        // or messenger value is written.
        if (stickerId >= 0) {
            Lib.getMessenger().putBoolean("IS_LAST_CATEGORY_FAVORITE", selectedPackId == -100);
            Lib.getMessenger().putInt("LAST_STICKERS_TAB", defaultTabId);
            Intent result = new Intent();
            result.putExtra("id", stickerId);
            setResult(RESULT_OK, result);
        }
        super.finish();
    }

	public void showStickersFragment(int packId) {
        // Looked up before any transaction, so the delayed dismissal closes the same dialog that
        // was found on entry.
        Fragment packContentsFragment = getSupportFragmentManager().findFragmentByTag("PackContentDialog");
        // Only one list is added at a time; if one already exists, only the delayed dismissal
        // runs. It goes on the back stack so Back removes it, and state loss is allowed so the
        // call also works from onCreate and download callbacks.
        if (getSupportFragmentManager().findFragmentByTag("StickersFragment") == null) {
            if (packContentsFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(packContentsFragment).commit();
                getSupportFragmentManager().popBackStack();
            }
            selectedPackId = packId;
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_layout, StickersFragment.newInstance(packId, createButtonVisible), "StickersFragment").addToBackStack(null).commitAllowingStateLoss();
        }

        // After 150 ms the pack contents dialog found above is dismissed; a null fragment is
        // ignored.
        viewPager.postDelayed(() -> refreshPackFragment(packContentsFragment), 150);
    }

    @Override
    public void onStickersEmpty() {
        // Popping the back stack removes the empty list before the current tab fragment is reset.
        onBackPressed();
        resetCurrentFragment();
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter adapter, View v, int position, long id) {
        StickersFragment f = (StickersFragment) getSupportFragmentManager().findFragmentByTag("StickersFragment");
        // The sticker list handles the long click first; when it consumes the click, nothing below
        // runs.
        if (f != null && f.onItemLongClick(adapter, v, position, id)) {
            return true;
        }

        // The item id is narrowed to int and used both as the sticker id and as the selected
        // adapter position.
        stickerId = (int) id;
        ((PositionSelector) adapter).setSelectedPosition(stickerId);
        boolean open = hasCommand42() || hasCommand41();
        if (open) {
            if (openStickersEditor) {
                openStickersEditor();
            }
        } else {
            openStickersEditor();
        }
        finish();
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem createStickerItem = menu.findItem(R.id.sticker_constructor);
        if (createStickerItem != null) {
            createStickerItem.setVisible(createButtonVisible);
        }
        MenuItem addCustomStickerItem = menu.findItem(R.id.add_custom_sticker);
        if (addCustomStickerItem != null) {
            // Importing a custom sticker is always offered, unlike the constructor item.
            addCustomStickerItem.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        StickersFragment fragment = (StickersFragment) getSupportFragmentManager().findFragmentByTag("StickersFragment");
        if (fragment != null && fragment.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.sticker_constructor) {
            openStickerConstructor();
            return true;
        }

        if (item.getItemId() == R.id.add_custom_sticker) {
            pickCustomSticker();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Checked before super pops the back stack, because afterwards the tag can no longer be
        // found; the toolbar is rebuilt only when leaving the sticker list.
        boolean stickersFragment = getSupportFragmentManager().findFragmentByTag("StickersFragment") != null;
        super.onBackPressed();

        Log.d("timbertest", "onBackPressed: ");
        if (stickersFragment) {
            initToolbar();
        }
    }

    private void pickCustomSticker() {
        // Only PNG and SVG are offered; the pick returns through onActivityResult with request
        // code 117.
        String[] mimeTypes = new String[]{"image/png", "image/svg+xml"};
        PhotoPathResolver.startDocumentPickerDefault(this, mimeTypes, 117);
    }

    private void openStickerConstructor() {
        try {
            // Loaded by name; if the class is absent the exception is swallowed and nothing opens.
            // isDecorDesignAvailable uses the same check to hide the menu item.
            final Class<?> cls = Class.forName("com.ixlevia.photostudio.visual.EditorDecorDesignActivity");
            startActivityForResult(new Intent(this, cls), 1112);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void restoreState(Bundle state) {
        // The saved bundle is ignored; the pack id always comes from the launch intent's "packId"
        // extra, with -1 as the default.
        selectedPackId = getIntent().getIntExtra("packId", -1);
    }

	
    /**
     * Runs on the executor thread. It calls super.finish directly, so finish() in this class does
     * not write its messenger values or a second result; the result set here is the one returned.
     */
    private void returnStickerFromPath(PhotoPath photoPath) {
        if (isValidStickerFile(photoPath)) {
            Lib.getMessenger().putInt("LAST_STICKERS_TAB", defaultTabId);

            StickersStore stickersStore = StickersStore.getInstance();
            stickerId = stickersStore.getOrCreateSticker(photoPath.getPath(), photoPath.getUri()).getId();

            Intent intent = new Intent();
            intent.putExtra("id", stickerId);
            setResult(RESULT_OK, intent);

            boolean open = hasCommand42() || hasCommand41();
            // The editor is skipped only when command 41 or 42 is present and openStickersEditor
            // is false.
            if (open && !openStickersEditor) {
                super.finish();
            } else {
                openStickersEditor();
                super.finish();
            }

            return;
        }

        runOnUiThread(this::showCantOpenFileError);
    }

    private void openStickersEditor() {
        Intent intent = new Intent(StickersSwipeyTabsActivity.this, EditorStickersActivity.class);
        // FORWARD_RESULT gives the editor this activity's result target, so the editor's result
        // reaches whoever started this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("id", stickerId);
        Bundle extras = new Bundle();
        Bundle oldExtras = getIntent().getExtras();
        if (oldExtras != null) {
            // The launch extras are copied in after "id" is put, so an "id" among them replaces
            // the chosen sticker id.
            extras.putAll(oldExtras);
        }
        intent.putExtras(extras);
        startActivity(intent);
    }

    private boolean isDecorDesignAvailable() {
        try {
            Class.forName("com.ixlevia.photostudio.visual.EditorDecorDesignActivity");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void showCantOpenFileError() {
        Toast.makeText(StickersSwipeyTabsActivity.this, R.string.cant_open_file, Toast.LENGTH_SHORT).show();
    }

    private boolean isValidStickerFile(PhotoPath photoPath) {
        // The returned string is tested by suffix only. For "png", the file counts as valid if a
        // bitmap decodes, and the bitmap is recycled at once since only success matters. For
        // "svg", the file must parse, using the URI when one is present. Any other type is
        // rejected.
        final String mimeType = SystemUtils.getImageExtension(this, photoPath);

        if (mimeType == null) {
            return false;
        }

        final String lowercase = mimeType.toLowerCase();
        if (lowercase.endsWith("png")) {
            Bitmap bitmap = BitmapUtils.loadBitmap(photoPath);
            if (bitmap != null) {
                bitmap.recycle();
                return true;
            }
        } else if (lowercase.endsWith("svg")) {
            Uri uri = TextUtils.isEmpty(photoPath.getUri()) ? null : Uri.parse(photoPath.getUri());
            return SVGParser.loadSvg(this, photoPath.getPath(), uri, 0) != null;
        }

        return false;
    }

    private void loadStickerFromIntent(Intent intent) {
        // Turns the picked content URI into a PhotoPath before validation.
        PhotoPath photoPath = StickersStore.resolvePhotoPath(this, intent.getData());
        returnStickerFromPath(photoPath);
    }

    private static void refreshPackFragment(Fragment fragment) {
        if (fragment != null) {
            // The fragment stored under the PackContentDialog tag is expected to be a
            // BaseDialogFragment.
            BaseDialogFragment baseDialogDragment = (BaseDialogFragment) fragment;
            baseDialogDragment.dismiss();
        }
    }

    private boolean hasCommand41() {
        Intent intent = getIntent();
        // Both helpers read the launch intent, not result intents; a missing "command" key counts
        // as false.
        return intent != null && intent.getExtras() != null && intent.getExtras().containsKey("command")
                && intent.getExtras().getInt("command") == 41;
    }

    private boolean hasCommand42() {
        Intent intent = getIntent();
        return intent != null && intent.getExtras() != null && intent.getExtras().containsKey("command")
                && intent.getExtras().getInt("command") == 42;
    }
	
}
