/*
 * Turns URIs from pickers, document providers and the media store into file-system paths and
 * media-store URIs, and starts the pickers that produce those URIs. getPathFromUri is the main
 * resolver. It returns file URIs directly, then tries provider-specific lookups in
 * getDocumentPath, then queries the DATA column through queryDataPath, first by the URI itself and
 * then by its numeric id. As a last resort it can copy the content into a private directory via
 * copyToDir. getPhotoPath and resolveDocumentUri chain this with getMediaStoreUri to swap a
 * document URI for the matching media-store URI. Every query closes its cursor in a finally block,
 * and most helpers log or swallow exceptions and return null instead of throwing.
 */
package com.ixlevia.photostudio.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;
import androidx.exifinterface.media.ExifInterface;

import app.core.Lib;
import com.ixlevia.photostudio.data.PhotoPath;
import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds only static helpers and no fields; every call works from the Context it is given or from
 * the application context returned by Lib.getAppContext().
 */
public final class PhotoPathResolver {
    /**
     * Reads one string from the first row: the display-name column for URIs starting with the
     * gallery3d content prefix, and the DATA column otherwise. A value without File.separator is
     * dropped, so a bare name is never taken for a path; "IMG_1.jpg" gives null while
     * "/sdcard/DCIM/IMG_1.jpg" is returned. Query failures are swallowed and also give null.
     */
    private static String queryDataPath(ContentResolver resolver, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String dataPath = null;

        try {
            cursor = resolver.query(uri, null, selection, selectionArgs, null);
            // An empty result leaves dataPath null; when the selection matches several rows, only
            // the first is read.
            if (cursor != null && cursor.moveToFirst()) {
                int index;
                if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                    index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                } else {
                    index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                }
                // A provider that lacks the chosen column yields -1 here, so a missing column
                // leaves dataPath null instead of failing on getString.
                if (index != -1) {
                    dataPath = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Checking null first keeps contains from running on null, so only null or a string
        // holding a separator leaves this method.
        if (dataPath == null || dataPath.contains(File.separator)) {
            return dataPath;
        }

        return null;
    }

    private static Uri stripActualSuffix(Uri uri) {
        String uriStr = uri.toString();
        String path = uri.getPath();
        if (path != null) {
            int contentUriStart = path.indexOf("content://");
            int actualUriEnd = path.indexOf("/ACTUAL");
            if (contentUriStart != -1) {
                int contentUriEnd = actualUriEnd != -1 ? actualUriEnd : path.length();
                uriStr = path.substring(contentUriStart, contentUriEnd);
            }
        }

        int startAt = uriStr.indexOf("/ACTUAL");
        if (startAt != -1) {
            uriStr = uriStr.substring(0, startAt);
        }

        return Uri.parse(uriStr);
    }

    /**
     * Updates only a row that exists: the query checks first that the URI resolves to at least one
     * row, and an empty or null cursor skips the update. DATE_MODIFIED is stored in seconds, so a
     * millisecond argument of 12345 is written as 12.
     */
    public static void setDateModified(Uri uri, long dateModified) {
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = Lib.getAppContext().getContentResolver();
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor == null) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateModified / 1000);
            if (cursor.moveToFirst()) {
                contentResolver.update(uri, values, null, null);
            }
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * For a document URI whose document has a name, finds its file path with getPathFromUri and
     * returns the media-store URI for that path if one exists. In every other case, including
     * older platforms, the input URI comes back unchanged. create is false, so no media-store row
     * is inserted here.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Uri resolveDocumentUri(Context context, Uri uri) {
        if (AndroidVersionChecks.isKitKatOrHigher() && DocumentsContract.isDocumentUri(context, uri)) {
            DocumentFile fileNode = DocumentFile.fromSingleUri(context, uri);
            if (fileNode != null && fileNode.getName() != null) {
                String uriPath = getPathFromUri(context, uri, false);
                if (uriPath != null) {
                    Uri newUri = getMediaStoreUri(context, uriPath, false);
                    if (newUri != null) {
                        uri = newUri;
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Used by getPathFromUri as the last fallback when copyToTextures is true; the copy lands in
     * the "users_remote_textures" subdirectory of the data dir.
     */
    public static String copyToTextureDir(Context context, Uri imageUri) {
        return copyToDir(context, imageUri, "users_remote_textures");
    }

    /**
     * Names the copy after the URI's display name, copies the bytes, then copies EXIF data from a
     * second stream over the source. Returns the absolute destination path. Returns null when the
     * destination would fall outside dir, or when the name lookup, the containment check or the
     * copy throws.
     */
    public static String copyToDir(Context context, Uri imageUri, String dir) {
        try {
            String fileName = getDisplayName(imageUri);
            String sourcePath = null;

            try {
                File dirFile = new File(FileIOTools.getDataDir(context), dir);
                // The result of mkdir is ignored, so an existing directory is fine; only one level
                // is created.
                dirFile.mkdir();
                File destFile = new File(dirFile, fileName);
                // The display name comes from the provider, so a name like "../x.jpg" would
                // resolve outside dirFile. This canonical-path check rejects it before any bytes
                // are written.
                if (!isInsideDir(dirFile, destFile)) {
                    return null;
                }
                FileIOTools.copy(imageUri, destFile.getAbsolutePath());

                // A fresh stream is opened so the EXIF reader starts at the beginning of the
                // source. An IOException here only loses the metadata; the copied file is still
                // returned.
                InputStream is = null;
                try {
                    is = context.getContentResolver().openInputStream(imageUri);
                    if (is != null) {
                        ExifInterface sourceExifData = new ExifInterface(is);
                        ExifInterface destExifData = new ExifInterface(destFile.getAbsolutePath());
                        FileIOTools.copyExif(sourceExifData, destExifData, false);
                    }
                } catch (IOException e) {
                    // ignore
                } finally {
                    FileIOTools.close(is);
                }
                // Set only after the copy and the EXIF step finish without any exception other
                // than IOException; any other exception leaves sourcePath null.
                sourcePath = destFile.getAbsolutePath();
            } catch (Exception e) {
                // ignore
            }

            return sourcePath;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The appended separator makes a sibling that shares the prefix fail. With dir "/data/tex",
     * the prefix is "/data/tex/", so "/data/texture/a.png" is rejected and "/data/tex/a.png"
     * passes; the directory itself fails too. Canonical paths resolve ".." and symbolic links
     * before the comparison.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Recurses into each child that is a directory before calling findFile(name) on this level. A match
     * deeper in an earlier child therefore wins over a same-named entry here.
     */
    private static DocumentFile findFileByName(DocumentFile documentFileTree, String name) {
        for (DocumentFile child : documentFileTree.listFiles()) {
            if (child.isDirectory()) {
                DocumentFile file = findFileByName(child, name);
                if (file != null) {
                    return file;
                }
            }
        }

        return documentFileTree.findFile(name);
    }

    /**
     * Like queryDataPath, but it projects only DATA, does no separator filtering and catches
     * nothing. getColumnIndexOrThrow throws IllegalArgumentException when the column is missing,
     * and any exception reaches the caller. getDocumentPath wraps one of its two calls in
     * try/catch.
     */
    static String getDataPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads DISPLAY_NAME from the first row through the application context. Returns null when
     * there is no row, and logs any exception before returning null.
     */
    public static String getDisplayName(Uri uri) {
        Cursor cursor = null;
        String displayName = null;

        try {
            cursor = Lib.getAppContext().getContentResolver().query(uri, null, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
            }
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return displayName;
    }

    public static String getDownloadsPath(Context c, Uri uri) {
        Cursor cursor = null;
        String displayName = null;

        try {
            cursor = c.getContentResolver().query(uri, null, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                DocumentFile baseFolder = DocumentFile.fromFile(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS));
                DocumentFile file = findFileByName(baseFolder, fileName);

                if (file != null) {
                    displayName = Uri.decode(file.getUri().toString());
                    if (displayName.startsWith("file://")) {
                        displayName = displayName.replaceFirst("file://", "");
                    } else {
                        displayName = null;
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return displayName;
    }

    /**
     * Looks for the images row whose DATA equals filePath and builds its URI by appending the _ID,
     * so id 42 gives EXTERNAL_CONTENT_URI followed by "/42". If no row matches and create is true,
     * it inserts a new row and returns the inserted URI. Returns null when the resolver or cursor
     * is missing, when the first row's path differs, or on any exception.
     */
    public static Uri getMediaStoreUri(Context context, String filePath, boolean create) {
        Uri uri = null;
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return null;
            }

            final String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
            final String selection = MediaStore.Images.ImageColumns.DATA + "=?";
            final String[] selectionArgs = {filePath};
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs,
                    MediaStore.Images.ImageColumns._ID);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                String cursorFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                // A mismatch returns null at once, with no insert even when create is true.
                if (cursorFilePath.equals(filePath)) {
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
                } else {
                    return null;
                }
            } else if (create) {
                // DATE_ADDED and DATE_MODIFIED are in seconds and DATE_TAKEN in milliseconds; a
                // time of 5000 stores 5, 5 and 5000.
                long time = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                values.put(MediaStore.Images.ImageColumns.DATE_ADDED, time / 1000);
                values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, time / 1000);
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, time);
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return uri;
    }

    /**
     * Resolves without the copy fallback, so an unresolvable URI gives null rather than a copied
     * file.
     */
    public static String getPath(Context c, Uri uri) {
        return getPathFromUri(c, uri, false);
    }

    /**
     * Each strategy runs only if the ones before it gave null. The order is: file-scheme path,
     * getDocumentPath on KitKat or later, a DATA query on the URI, an id lookup in the external
     * then the internal images table, and finally a copy when copyToTextures is set.
     */
    public static String getPathFromUri(Context context, Uri uri, boolean copyToTextures) {
        if (uri == null || uri.toString().isEmpty()) {
            return null;
        }

        final ContentResolver contentResolver = context.getContentResolver();

        String path = null;

        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }

        if (AndroidVersionChecks.isKitKatOrHigher()) {
            path = getDocumentPath(context, contentResolver, uri);
        }

        if (path == null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            path = queryDataPath(contentResolver, uri, null, null);
            if (path == null) {
                // A document-style id such as "image:42" keeps only its digits, giving "42". A
                // segment without a colon is used as it is.
                final String id = uri.getLastPathSegment();
                final String filterId = (id != null && id.contains(":"))
                        ? id.replaceAll("[^0-9]", "")
                        : id;
                final String[] selectionArgs = new String[] { filterId };
                final String selection = MediaStore.Images.Media._ID + "=?";
                path = queryDataPath(contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
                if (path == null) {
                    path = queryDataPath(contentResolver, MediaStore.Images.Media.INTERNAL_CONTENT_URI, selection, selectionArgs);
                }
            }
        }

        // trying to get original path
        Uri cleanUri = stripActualSuffix(uri);
        // The outer test covers no path, a path equal to the URI string, or an http(s) source
        // after stripping. Inside it, only the null case with copyToTextures triggers a copy, so a
        // non-null path is always returned as found.
        if (path == null || TextUtils.equals(uri.toString(), path) || cleanUri.toString().startsWith("http")) {
            if (path == null && copyToTextures) {
                path = copyToTextureDir(context, uri);
            }
        }

        return path;
    }

    /**
     * Dispatches on the authority. External-storage documents go to FileIOTools.getRealPath.
     * Downloads documents are matched by name to a download URI and then queried, or else searched
     * for in the Downloads folder when allowed. Media documents use their "type:id" form. Other
     * content documents have their DATA or display-name column read directly. Non-document URIs
     * give null.
     */
    private static String getDocumentPath(Context context, ContentResolver contentResolver, Uri uri) {
        String path = null;

        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                path = FileIOTools.getRealPath(uri);
            } else if (isDownloadsDocument(uri)) {
                Uri downloadedUri = ImageFileUtils.findDownloadUri(DocumentFile.fromSingleUri(context, uri).getName());
                if (downloadedUri != null) {
                    try {
                        final String pathFromDownloads = getDataPath(context, downloadedUri, null, null);
                        if (pathFromDownloads != null) {
                            path = pathFromDownloads;
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                } else if (AndroidVersionChecks.canSearchDownloadsFolder()) {
                    path = getDownloadsPath(context, uri);
                }
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A document id such as "image:42" splits into type "image" and the _id "42". Only
                // the image type gets a table, so other media types leave path null.
                final String[] split = docId.split(":");
                final String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[] { split[1] };

                if (contentUri != null) {
                    path = getDataPath(context, contentUri, selection, selectionArgs);
                }
            } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                Cursor cursor = null;
                final String column = MediaStore.Images.Media.DATA;
                final String[] projection = {
                        column, OpenableColumns.DISPLAY_NAME
                };

                try {
                    cursor = contentResolver.query(uri, projection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String displayName;
                        int index;
                        // Uses the same column choice as queryDataPath, but the value is returned
                        // without the separator check, so a bare display name can come back as the
                        // path.
                        if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                            index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        } else {
                            index = cursor.getColumnIndex(column);
                        }
                        if (index != -1) {
                            displayName = cursor.getString(index);
                            return displayName;
                        }
                    }
                } catch (Exception e) {
                    if (DebugFlags.DEBUG) {
                        e.printStackTrace();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return path;
    }

    /**
     * Pairs the file path with the most specific URI available. The document URI is first swapped
     * for a media-store URI; if the result still is not one and a path is known, the media store
     * is searched again by path. filePath may be null or empty and is passed on as it is.
     */
    public static PhotoPath getPhotoPath(Context context, Uri uri) {
        Uri externalUri = resolveDocumentUri(context, uri);
        String filePath = getPathFromUri(context, externalUri, false);
        if (!TextUtils.isEmpty(filePath) && !isMediaStoreUri(externalUri)) {
            Uri mediaStoreUri = getMediaStoreUri(context, filePath, false);
            if (mediaStoreUri != null) {
                externalUri = mediaStoreUri;
            }
        }

        return PhotoPath.create(filePath, externalUri.toString());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * True only when the query returns a cursor with at least one row. Exceptions, such as losing
     * access to the URI, are logged and give false.
     */
    public static boolean uriExists(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(uri, null, null, null, null);
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * A null MIME type gives false; "image/png" gives true.
     */
    public static boolean isImage(Uri uri) {
        String mime = SystemUtils.getMimeType(uri);
        return mime != null && mime.startsWith("image");
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * A prefix match against the external files URI and the external images URI, so media-store
     * item URIs count and document-provider URIs do not.
     */
    private static boolean isMediaStoreUri(Uri uri) {
        String uriStr = uri.toString();
        return uriStr.startsWith(MediaStore.Files.getContentUri("external").toString())
                || uriStr.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
    }

    /**
     * True for an external-storage document URI that has no path segment starting with "primary".
     * For example, "/document/primary:DCIM/a.jpg" is primary, so it gives false.
     */
    public static boolean isRemovableStorageUri(Uri uri) {
        boolean isPrimaryStorage = false;
        for (String pathSegment: uri.getPathSegments()) {
            if (pathSegment.startsWith("primary")) {
                isPrimaryStorage = true;
                break;
            }
        }
        return !isPrimaryStorage && isExternalStorageDocument(uri);
    }

    public static boolean isVideo(Uri uri) {
        String mime = SystemUtils.getMimeType(uri);
        return mime != null && mime.startsWith("video");
    }

    /**
     * An unresolvable URI gives a null path, which scanFile ignores.
     */
    public static void rescanFile(Context context, Uri imageUri) {
        if (imageUri == null) {
            return;
        }
        String path = PhotoPathResolver.getPath(context, imageUri);
        PhotoPathResolver.scanFile(context, path);
    }

    public static void scanFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // No MIME types or completion callback are passed, so nothing is told when the scan ends.
        MediaScannerConnection.scanFile(context, new String[] {path}, null, null);
    }

    public static void startDocumentPicker(Activity activity, String title, String[] mimeTypes,
            boolean allowMultiple, int requestCode) {

        // Without permission, this only requests it and returns. The picker is not opened, and
        // nothing here retries after the grant.
        if (!StoragePermissions.hasStoragePermission()) {
            StoragePermissions.requestStoragePermission(activity);
            return;
        }

        // Implicitly allow the user to select a particular kind of data
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // More than one type goes through EXTRA_MIME_TYPES with a wildcard type, because
            // setType takes a single type. An empty array means any type. Before KitKat, mimeTypes
            // is ignored and any type is offered.
            if (mimeTypes.length > 1) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                intent.setType("*/*");
            } else if (mimeTypes.length == 0) {
                intent.setType("*/*");
            } else {
                intent.setType(mimeTypes[0]);
            }
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // createChooser gets an empty title instead of null.
        if (title == null) title = "";

        activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
    }

    public static void startDocumentPickerDefault(Activity activity, String[] mimeTypes, int requestCode) {
        PhotoPathResolver.startDocumentPicker(activity, null, mimeTypes, false, requestCode);
    }

    public static void startImagePicker(Activity activity, int requestCode, boolean allowMultiple) {
        startImagePickerWithCallback(activity, requestCode, allowMultiple, null);
    }

    /**
     * Without permission, it shows the rationale and passes on permissionCallback, which is null
     * when called from startImagePicker; the picker is not opened.
     */
    public static void startImagePickerWithCallback(Activity activity, int requestCode, boolean allowMultiple,
            StoragePermissions.PermissionAction permissionCallback) {

        if (!StoragePermissions.hasStoragePermission()) {
            StoragePermissions.showPermissionRationale(activity, false, permissionCallback);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/gif", "image/png", "image/jpeg"});
                intent.setType("*/*");
            } else {
                intent.setType("image/*");
            }
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            String imageSelect = activity.getResources().getString(com.ixlevia.lib.R.string.system_gallery);
            activity.startActivityForResult(Intent.createChooser(intent, imageSelect), requestCode);
        }
    }
}
