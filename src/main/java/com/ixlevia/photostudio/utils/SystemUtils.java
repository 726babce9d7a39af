package com.ixlevia.photostudio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.ixlevia.photostudio.data.PhotoPath;

import java.util.Locale;
import java.util.Vector;

import app.core.Lib;

/**
 * Device, theme, file-name and drawable helpers.
 */
public class SystemUtils {

    /**
     * The colour a theme attribute resolves to, or 0 when the theme doesn't define it.
     */
    public static int resolveThemeAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context == null || !context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            return context.getResources().getColor(value.resourceId, context.getTheme());
        }
        return value.data;
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * ISO 639 code of the current language, e.g. "en".
     */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The key of the hidden Play licence key is not part of this build: always empty.
     */
    public static String getLookupKey() {
        return "";
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Phones stay in portrait; tablets follow the device.
     */
    public static void applyOrientation(Activity activity) {
        activity.setRequestedOrientation(Lib.isTablet()
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * True when the app theme's window background is a fully transparent colour.
     */
    public static boolean hasTransparentBackground() {
        TypedValue value = new TypedValue();
        Context context = Lib.getAppContext();
        if (!context.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true)) {
            return false;
        }
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT
                && Color.alpha(value.data) == 0;
    }

    /**
     * Rounded rectangle of the given colour over a translucent black copy shifted by the shadow
     * offsets.
     */
    public static Drawable createRoundedBackground(int cornerRadius, int color, int shadowX, int shadowY) {
        GradientDrawable shadow = new GradientDrawable();
        shadow.setCornerRadius(cornerRadius);
        shadow.setColor(Color.argb(64, 0, 0, 0));
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(cornerRadius);
        shape.setColor(color);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{shadow, shape});
        drawable.setLayerInset(0, Math.max(shadowX, 0), Math.max(shadowY, 0), Math.max(-shadowX, 0), Math.max(-shadowY, 0));
        drawable.setLayerInset(1, Math.max(-shadowX, 0), Math.max(-shadowY, 0), Math.max(shadowX, 0), Math.max(shadowY, 0));
        return drawable;
    }

    /**
     * The first drawable while selected, the second otherwise.
     */
    public static Drawable createStateDrawable(Drawable selected, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    public static Drawable createButtonBackground(int backColor, int rippleColor) {
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), new ColorDrawable(backColor), null);
    }

    /**
     * A new vector with the same items.
     */
    public static <T> Vector<T> copyVector(Vector<T> items) {
        return new Vector<>(items);
    }

    public static boolean containsString(String[] values, String value) {
        if (values == null) {
            return false;
        }
        for (String s : values) {
            if (TextUtils.equals(s, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first value starting with the prefix, or null.
     */
    public static String findFirstWithPrefix(String[] values, String prefix) {
        if (values == null) {
            return null;
        }
        for (String s : values) {
            if (s != null && s.startsWith(prefix)) {
                return s;
            }
        }
        return null;
    }

    /**
     * File name with extension: "/a/b/c.png" gives "c.png".
     */
    public static String getFileName(String path) {
        return FileIOTools.extractFileNameWithExt(path);
    }

    /**
     * The path without its file name: "/a/b/c.png" gives "/a/b".
     */
    public static String getParentPath(String path) {
        return FileIOTools.extractFilePath(path);
    }

    /**
     * Extension without the dot, lower case as stored: from the uri's MIME type when the uri has
     * one, else from the file name of the path (or of the uri). Null when none is found.
     */
    public static String getImageExtension(Context context, PhotoPath photoPath) {
        if (photoPath == null) {
            return null;
        }
        String uri = photoPath.getUri();
        if (!TextUtils.isEmpty(uri)) {
            String type = null;
            try {
                type = context.getContentResolver().getType(Uri.parse(uri));
            } catch (Exception ignored) {
            }
            if (type != null) {
                String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                if (!TextUtils.isEmpty(ext)) {
                    return ext;
                }
            }
        }
        String path = !TextUtils.isEmpty(photoPath.getPath()) ? photoPath.getPath()
                : !TextUtils.isEmpty(uri) ? Uri.decode(uri) : null;
        if (path == null) {
            return null;
        }
        String ext = FileIOTools.extractFileExt(path);
        return ext.isEmpty() ? null : ext;
    }

    public static boolean isPngImage(Context context, PhotoPath photoPath) {
        return "png".equalsIgnoreCase(getImageExtension(context, photoPath));
    }

    /**
     * The ids from first up to, not including, end: createRange(1, 29) gives 1..28.
     */
    public static int[] createRange(int first, int end) {
        int[] ids = new int[Math.max(end - first, 0)];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = first + i;
        }
        return ids;
    }

    /**
     * Id of the app resource of that name and type, 0 when there is none.
     */
    public static int getResourceId(String name, String type) {
        Context context = Lib.getAppContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * MIME type of a content uri from its provider, else from the extension of the uri.
     */
    public static String getMimeType(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("content".equals(uri.getScheme())) {
            try {
                String type = Lib.getAppContext().getContentResolver().getType(uri);
                if (type != null) {
                    return type;
                }
            } catch (Exception ignored) {
            }
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
    }
}
