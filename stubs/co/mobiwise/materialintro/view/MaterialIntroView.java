package co.mobiwise.materialintro.view;

// Stand-in for the MaterialIntroView library (not served by any registry): a plain overlay over
// the activity's content that shows a hint text (and an optional icon) below a target view. A tap
// dismisses it; dismiss() closes it from code.

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import intro.IntroListener;

public class MaterialIntroView extends FrameLayout {
    private final IntroListener listener;
    private boolean shown;

    private MaterialIntroView(Activity activity, View target, int iconRes, int textRes, IntroListener listener) {
        super(activity);
        this.listener = listener;
        setBackgroundColor(0xB3000000);
        setClickable(true);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        if (iconRes != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(iconRes);
            content.addView(icon);
        }
        TextView text = new TextView(activity);
        text.setText(textRes);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        content.addView(text);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        if (target != null) {
            Rect r = new Rect();
            if (target.getGlobalVisibleRect(r)) {
                params.gravity = Gravity.TOP;
                params.topMargin = r.bottom;
            }
        }
        addView(content, params);

        setOnClickListener(v -> {
            if (remove() && this.listener != null) {
                this.listener.onDismiss();
            }
        });
    }

    /** Shows textRes as a hint for target (null: centred) over the activity. */
    public static MaterialIntroView show(Activity activity, View target, int textRes, IntroListener listener) {
        return show(activity, target, 0, textRes, listener);
    }

    /** As show(activity, target, textRes, listener), with the drawable iconRes above the text. */
    public static MaterialIntroView show(Activity activity, View target, int iconRes, int textRes, IntroListener listener) {
        MaterialIntroView view = new MaterialIntroView(activity, target, iconRes, textRes, listener);
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.shown = true;
        return view;
    }

    /** Removes the hint and tells the listener onClose. */
    public void dismiss() {
        if (remove() && listener != null) {
            listener.onClose();
        }
    }

    private boolean remove() {
        if (!shown) {
            return false;
        }
        shown = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        return true;
    }
}
