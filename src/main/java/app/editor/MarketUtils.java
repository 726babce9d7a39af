/*
 * Wraps the Intents sent to other apps; every launch except shareImageChooser catches
 * ActivityNotFoundException, so a missing target app is either ignored or replaced by a fallback.
 * Sharing builds one ACTION_SEND intent from a PhotoPath, using its stored Uri or a FileProvider
 * Uri for its file, and sends it either to a given package or through the system chooser, the
 * first falling back to the second.
 */
package app.editor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import app.core.Lib;

import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.PSFileProvider;

import java.io.File;

/**
 * Intents to other apps: picking a picture, the store page, feedback mail and image sharing.
 */
public final class MarketUtils {
    private MarketUtils() {
    }

    public static void pickPicture(Activity activity, int requestCode, boolean allowMultiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Lets the picker return several images at once when allowMultiple is true.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        try {
            // With no app to pick images nothing opens, and the activity receives no result for
            // requestCode.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void openMarketPage(Activity activity, String packageName) {
        try {
            // Tries the store app's own scheme first; without a store app, the web page of the
            // same listing is opened in a browser.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Opens a mail app for feedback about this app; text, if given, fills the message.
     */
    public static void openFeedback(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // The subject is the app's visible label.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // Needed when context is not an activity, which cannot start an activity without a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Throws NameNotFoundException when the package is not installed, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the intent, limited to packageName, reaches an activity. The package is set on the
     * intent.
     */
    public static boolean canResolveIntent(Context context, Intent intent, String packageName) {
        intent.setPackage(packageName);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void shareImageChooser(Context context, PhotoPath path) {
        // A null title leaves the chooser its default heading.
        context.startActivity(Intent.createChooser(createShareIntent(context, path), null));
    }

    public static void shareImageToPackage(Context context, String packageName, PhotoPath path) {
        Intent intent = createShareIntent(context, path);
        intent.setPackage(packageName);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If the named app is missing, the user picks another from the chooser instead.
            shareImageChooser(context, path);
        }
    }

    /**
     * A photo saved inside the app's own folders has no media-store Uri; it goes out through the
     * app's FileProvider.
     */
    private static Intent createShareIntent(Context context, PhotoPath path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // TextUtils.isEmpty covers both a null and an empty Uri string.
        Uri uri = TextUtils.isEmpty(path.getUri())
                ? PSFileProvider.getUriForFile(context, Lib.getProviderAuthority(), new File(path.getPath()))
                : Uri.parse(path.getUri());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read a FileProvider Uri it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
