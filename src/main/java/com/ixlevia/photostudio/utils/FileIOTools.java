/*
 * Static helpers that decide where the app keeps its data and how images are written: they resolve
 * storage-framework tree and document URIs to filesystem paths, then save bitmaps through a
 * document, MediaStore or plain file. The main save path starts in the five-argument save2file,
 * which tries rewriteDocumentFile, then saveImageExternal, then the plain-file saveImage, moving
 * to the next only while the result is still null. Both saveImage variants hand an ImageData to
 * ImageFileUtils and then copy or stamp Exif on the result. Stream and copy helpers try a content
 * URI first, fall back to a file path, and close what they open. Settings such as SAVE_ON_SDCARD2
 * and the save paths are read from Lib.getMessenger() on every call, so results follow whatever is
 * stored at that moment.
 */
package com.ixlevia.photostudio.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.UriPermission;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.exifinterface.media.ExifInterface;

import app.core.Lib;

import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.ixlevia.photostudio.data.Photo;
import com.ixlevia.photostudio.data.PhotoPath;

import logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members, so nothing here keeps per-instance state.
 */
public final class FileIOTools {
    /**
     * Private so the class cannot be instantiated.
     */
    private FileIOTools() {
    }

    /**
     * Tags that copyExif carries from a source image to a saved one when the source has them;
     * TAG_DATETIME is not listed because copyExif sets it separately.
     */
    private static final String[] exifTagNames = new String[]{
        ExifInterface.TAG_EXPOSURE_TIME,
        ExifInterface.TAG_APERTURE_VALUE,
        ExifInterface.TAG_MAX_APERTURE_VALUE,
        ExifInterface.TAG_ISO_SPEED_RATINGS,
        "JpgFromRaw",
        ExifInterface.TAG_GPS_ALTITUDE,
        ExifInterface.TAG_GPS_ALTITUDE_REF,
        ExifInterface.TAG_DATETIME_DIGITIZED,
        ExifInterface.TAG_EXPOSURE_PROGRAM,
        ExifInterface.TAG_FLASH,
        ExifInterface.TAG_FOCAL_LENGTH,
        ExifInterface.TAG_GPS_DATESTAMP,
        ExifInterface.TAG_GPS_LATITUDE,
        ExifInterface.TAG_GPS_LATITUDE_REF,
        ExifInterface.TAG_GPS_LONGITUDE,
        ExifInterface.TAG_GPS_LONGITUDE_REF,
        ExifInterface.TAG_GPS_PROCESSING_METHOD,
        ExifInterface.TAG_GPS_TIMESTAMP,
        ExifInterface.TAG_MAKE,
        ExifInterface.TAG_MODEL,
        ExifInterface.TAG_SUBSEC_TIME,
        ExifInterface.TAG_SUBSEC_TIME_ORIGINAL,
        ExifInterface.TAG_SUBSEC_TIME_DIGITIZED,
        ExifInterface.TAG_WHITE_BALANCE
    };

    /**
     * Returns true only when the directory exists or could be created with its parents, is
     * readable and writable, and a one-byte probe write succeeded; null or empty input returns
     * false at once. The directory is created as a side effect and stays.
     */
    static boolean checkCanWriteToPath(String pathname) {
        if (TextUtils.isEmpty(pathname)) return false; // fast
        File dir = new File(pathname);
        // if this dir does not exist -> create it
        if (!dir.exists() && !dir.mkdirs())
            return false;
        // if this dir exists and isn't readable/writable -> return false
        if (dir.exists() && (!dir.canWrite() || !dir.canRead()))
            return false;

        boolean res = true;
        if (dir.exists()) {
            FileOutputStream fOut = null;
            FileChannel channel = null;
            try {
                // If a file with this name already exists, the probe is skipped and the result
                // stays true without a write test.
                File f = new File(dir, "test.ps");
                if (!f.exists() && f.createNewFile()) {
                    fOut = new FileOutputStream(f);
                    channel = fOut.getChannel();
                    ByteBuffer bb = ByteBuffer.wrap(new byte[]{(byte) 0xfe}, 0, 1);
                    channel.write(bb);
                    bb.clear();
                    // The probe file is deleted before the stream is closed in finally; any
                    // exception before this point leaves res false.
                    f.delete();
                }
            } catch(Exception e) {
                if (DebugFlags.DEBUG) {
                    Logger.warning(e, "::::Error #6780");
                }
                res = false;
            } finally {
                // Closing the stream also closes its channel, so the second close is harmless.
                FileIOTools.close(fOut);
                FileIOTools.close(channel);
            }
        }
        return res;
    }

    /**
     * return number of items in the pack folder, -1 if it doesn't exist, -2 on error
     */
    static int checkFolderPackExists(String packName) {
        // The pack folder lives under getDataDir, so the count follows the current storage choice.
        // A null from listFiles counts as 0, not -2; for example, a pack folder with three entries
        // gives 3, and only an exception while building the path or listing gives -2.
        int res = -1;
        try {
            String path = getDataDir(Lib.getAppContext()) + File.separator + packName + File.separator;
            File dir = new File(path);
            if (!dir.exists()) return -1;
            File[] files = dir.listFiles();
            res = (files == null ? 0 : files.length);
        } catch (Exception e) {
            return -2;
        }
        return res;
    }

    /**
     * Passes an empty path, so only the URI is tried and no file fallback happens; a null URI
     * gives false. The stream is closed at once because only the ability to open it matters.
     */
    public static boolean checkUriAvailable(Context c, Uri uri) {
        InputStream is = openStream(c, "", uri);
        boolean result = (is != null);
        close(is);
        return result;
    }

    /**
     * Swallows only IOException; a null argument is ignored and other runtime exceptions still
     * propagate.
     */
    public static void close(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // do nothing
        }
    }

    /**
     * Moves bytes through a 4 KB direct buffer and closes both channels at the end, which also
     * closes the wrapped streams, so callers' later close calls do nothing. For a 10000-byte
     * source the reads are 4096, 4096 and 1808, then -1 with an empty buffer ends the loop.
     */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        ReadableByteChannel src = Channels.newChannel(is);
        WritableByteChannel dest = Channels.newChannel(os);
        ByteBuffer buffer = ByteBuffer.allocateDirect(4 * 1024);
        try {
            // Keeps looping after end of input while the buffer still holds bytes; compact keeps
            // any part a short write left unsent.
            while (src.read(buffer) >= 0 || buffer.position() > 0) {
                buffer.flip();
                dest.write(buffer);
                buffer.compact();
            }
        } finally {
            buffer.clear();
            FileIOTools.close(src);
            FileIOTools.close(dest);
        }
    }

    /**
     * Does nothing if either side is null. saveAttributes writes through whatever exifTo was
     * opened on, and its IOException propagates to the caller.
     */
    public static void copyExif(ExifInterface exifFrom, ExifInterface exifTo, boolean useCurrentDT) throws IOException {
        if (exifFrom == null || exifTo == null)
            return;
        // The timestamp uses the Exif date pattern with Locale.US so the digits are always ASCII,
        // and it is computed once before the loop.
        String dt = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis()));
        for (String name : exifTagNames) {
            String s = exifFrom.getAttribute(name);
            if (s != null)
                exifTo.setAttribute(name, s);
        }
        // DateTime becomes the current time when useCurrentDT is true or the source has no
        // DateTime; otherwise the source value is kept.
        exifTo.setAttribute(ExifInterface.TAG_DATETIME, (exifFrom.getAttribute(ExifInterface.TAG_DATETIME) == null || useCurrentDT) ? dt : exifFrom
                .getAttribute(ExifInterface.TAG_DATETIME));
        exifTo.saveAttributes();
    }

    /**
     * Same as copyFileOrThrow but reports failure as false and logs only in debug builds.
     */
    public static boolean copyFile(String sourceName, String targetName) {
        try {
            copyFileOrThrow(sourceName, targetName);
            return true;
        } catch (IOException e) {
            if (DebugFlags.DEBUG) {
                Logger.error(e, "::::Unable to copy file");
            }
            return false;
        }
    }

    /**
     * The source is opened first, so a missing source throws before the target is created or
     * truncated.
     */
    public static void copyFileOrThrow(String sourceName, String targetName) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(sourceName);
            os = new FileOutputStream(targetName);
            copy(is, os);
        } finally {
            close(is);
            close(os);
        }
    }

    /**
     * Returns the path with a trailing separator even when mkdirs fails; the failure is only
     * logged. For example, basePath "/data/x" and packName "p" give "/data/x/p/".
     */
    public static String createDirectoryForPack(String basePath, String packName) {
        String path = basePath + File.separator + packName + File.separator;
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            if (DebugFlags.DEBUG) {
                Logger.errorMessage("::::Error #005189: Can't create directory for pack, Path: %s", path);
            }
            com.ixlevia.photostudio.utils.Logger.logPair("path", path);
            com.ixlevia.photostudio.utils.Logger.error(new Exception("Can't create directory for pack"));
        }

        return path;
    }

    /**
     * MIME type comes from the extension: ".png" and ".mp4" are explicit and anything else is
     * treated as JPEG. Returns null when no persisted tree grant covers saveFilePath or the target
     * folder cannot be resolved.
     */
    public static DocumentFile createDocumentFile(String saveFilePath, String fileName, String extension) throws IOException {
        String mimeType;
        switch (extension) {
            case ".png":
                mimeType = "image/png";
                break;
            case ".mp4":
                mimeType = "video/mp4";
                break;
            default:
                mimeType = "image/jpeg";
        }

        // Drops everything from the last dot, so "a.b.jpg" becomes "a.b"; a name without a dot is
        // unchanged.
        int index = fileName.lastIndexOf(".");
        if (index > -1)
            fileName = fileName.substring(0, index);

        Context c = Lib.getAppContext();
        Uri treeUri = retrievePersistedUri(c, saveFilePath);
        if (treeUri == null)
            return null;
        // Subfolders between the granted tree and saveFilePath are found or created here.
        DocumentFile dir = retrieveDocumentDirectory(c, treeUri, Uri.parse(saveFilePath));
        if (dir == null)
            return null;
        //проверяем на существование файл с таким же именем и расширением, или с расширением jpeg,
        //если запрошено расширение jpg
        DocumentFile file = findDocumentFile(dir, fileName, extension);
        // An existing document with the same name is reused, so the caller overwrites it instead
        // of creating a duplicate.
        if (file == null) {
            // The display name is passed without an extension; the provider derives the final name
            // from it and the MIME type. A null return is turned into an IOException.
            file = dir.createFile(mimeType, fileName);
            if (file == null) {
                throw new IOException("write failed: ENOSPC (No space left on device)");
            }
        }
        return file;
    }

    /**
     * The save folder is the stored SD card path when set, otherwise SAVE_FILE_PATH. On Lollipop
     * and later a document in a granted tree is tried first; on Android 10 and later, if that
     * fails, a MediaStore row is inserted. If neither gives a result, a plain File path is built.
     */
    public static PhotoPath createMediaFile(String fileName, String fileExtension) throws IOException {
        PhotoPath result = null;

        String saveDirPath = Lib.getMessenger().getString("SAVE_FILE_SD_CARD_PATH");
        if (TextUtils.isEmpty(saveDirPath)) {
            saveDirPath = Lib.getMessenger().getString("SAVE_FILE_PATH");
        }

        if (AndroidVersionChecks.isLollipopOrHigher()) {
            String mediaDir = null;
            Uri extMediaContentUri = null;
            // File saved to DocumentFile
            DocumentFile documentFile = createDocumentFile(saveDirPath, fileName, fileExtension);
            if (documentFile != null) {
                Uri uri = documentFile.getUri();
                // The returned PhotoPath is derived from the document URI by PhotoPathResolver.
                result = PhotoPathResolver.getPhotoPath(Lib.getAppContext(), uri);
            } else if (AndroidVersionChecks.isAndroid10OrHigher()) { // DocumentFile save error - try to save to MediaStore
                // Only ".mp4" goes to Movies and only ".jpg", ".png" or ".jpeg" go to Pictures;
                // any other extension leaves extMediaContentUri null, so the code skips MediaStore
                // and falls back to a plain file.
                if (".mp4".equals(fileExtension)) {
                    mediaDir = Environment.DIRECTORY_MOVIES;
                    if (AndroidVersionChecks.isAndroid10OrHigher()) {
                        extMediaContentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                    } else {
                        extMediaContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    }
                } else if (".jpg".equals(fileExtension)
                        || ".png".equals(fileExtension)
                        || ".jpeg".equals(fileExtension)) {
                    mediaDir = Environment.DIRECTORY_PICTURES;
                    if (AndroidVersionChecks.isAndroid10OrHigher()) {
                        extMediaContentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                    } else {
                        extMediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    }
                }

                if (extMediaContentUri != null) {
                    ContentValues cv = new ContentValues();
                    // DISPLAY_NAME carries the extension, and RELATIVE_PATH puts the item in a
                    // subfolder named after the app inside Movies or Pictures.
                    cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + fileExtension);
                    cv.put(MediaStore.MediaColumns.RELATIVE_PATH, mediaDir + File.separator + Lib.getAppName());
                    // insert returns null on failure; result then stays null and the plain-file
                    // fallback below runs.
                    Uri insertResult = Lib.getAppContext().getContentResolver().insert(extMediaContentUri, cv);
                    if (insertResult != null) {
                        String resultRealPath = PhotoPathResolver.getPath(Lib.getAppContext(), insertResult);
                        result = PhotoPath.create(resultRealPath, insertResult.toString());
                    }
                }
            }

        }
        if (result == null) {
            String path;
            // A tree URI in the settings is turned into a filesystem path; if that gives null, or
            // the value is not a tree URI, the stored string is used as a path directly.
            Uri treeUri = Uri.parse(saveDirPath);
            if (FileIOTools.isTreeUri(Lib.getAppContext(), treeUri)) {
                path = FileIOTools.getRealPath(treeUri);
                if (path == null)
                    path = saveDirPath;
            } else {
                path = saveDirPath;
            }

            // Only the path is produced; the file itself is not created here.
            File file = createNewFile(path, fileName, fileExtension);
            result = PhotoPath.create(file.getAbsolutePath());
        }

        return result;
    }

    /**
     * Adds a leading dot to the extension if missing, so ("/a", "img", "png") gives "/a/img.png".
     * The directory is created, but the mkdirs result is not checked and the file is not created.
     */
    public static File createNewFile(String saveDirPath, String fileFullName, String extension) {
        if (!extension.startsWith(".")) {
            extension = "." + extension;
        }
        String newFileName = fileFullName + extension;

        File directory = new File(saveDirPath);
        directory.mkdirs();
        return new File(directory, newFileName);
    }

    /**
     * Puts a .nomedia marker in each app-specific external files directory that is currently
     * available, since null entries are skipped, and in the internal "files" folder under the
     * app's data directory.
     */
    public static void createNoMedia() {
        for (File f : ContextCompat.getExternalFilesDirs(Lib.getAppContext(), null)) {
            if (f != null) {
                createNoMedia(f);
            }
        }

        String path = Lib.getAppContext().getApplicationInfo().dataDir + "/files";
        createNoMedia(new File(path));
    }

    /**
     * Creates the marker only if it is missing; failures are logged only in debug builds.
     */
    private static void createNoMedia(File packsFolder) {
        // create .nomedia file for hiding content in media-related apps
        try {
            File noMedia = new File(packsFolder, ".nomedia");
            if (!noMedia.exists()) {
                boolean isCreated = noMedia.createNewFile();
                if (!isCreated && DebugFlags.DEBUG) {
                    Logger.debug("Can't create %s", ".nomedia");
                }
            }
        } catch (IOException e) {
            if (DebugFlags.DEBUG) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Creates a uniquely named "tmp…" file in the internal files directory; returns null instead
     * of throwing on IOException.
     */
    public static File createTempFile(Context context, boolean isPng) {
        Lib.getMessenger();
        String ext = isPng ? ".png" : ".jpg";
        try {
            return File.createTempFile("tmp", ext, context.getFilesDir());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Deletes children before the directory so it is empty when deleted; delete results are
     * ignored. If listing fails, the directory delete is still attempted and fails while it has
     * content.
     */
    public static void deleteRecursive(File f) {
        if (f == null)
            return;
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File c : files)
                    if (c != null)
                        deleteRecursive(c);
            }
        }
        f.delete();
    }

    /**
     * Looks only at the name after the last '/', so "/a.b/c" gives "" and "/a/b.tar.gz" gives
     * "gz"; ".hidden" gives "hidden".
     */
    public static String extractFileExt(String path) {
        String fileName = extractFileNameWithExt(path);
        int n = fileName.lastIndexOf('.');
        if (n < 0) {
            return "";
        }
        return fileName.substring(n + 1);
    }

    public static String extractFileName(String path) {
        /*
         * 1) /path1/path2/file.ext -> file
         * 2) file.ext              -> file
         * 3) .ext                  -> .ext
         * 4) /path1/path2/file     -> file
         */
        String result;
        // With a slash, the dot must be at least two characters after it to count as an extension,
        // so "/dir/.ext" keeps ".ext" and "/a.b/c" gives "c".
        int n = path.lastIndexOf('/');
        if (n >= 0) {
            int m = path.lastIndexOf('.');
            if (m > n + 1) {
                result = path.substring(n + 1, m);
            } else {
                result = path.substring(n + 1);
            }
        } else {
            // Without a slash, a dot at index 0 does not count, so ".ext" stays whole while
            // "a.b.c" gives "a.b".
            int m = path.lastIndexOf('.');
            if (m > 0) {
                result = path.substring(0, m);
            } else {
                result = path;
            }
        }
        return result;
    }

    /**
     * Returns the text after the last '/', the whole input when there is no slash, and "" when the
     * path ends with '/'.
     */
    public static String extractFileNameWithExt(String path) {
        String result = path;
        int n = path.lastIndexOf('/');
        if (n >= 0) {
            result = path.substring(n + 1);
        }
        return result;
    }

    /**
     * Returns the text before the last '/'; "/file" gives "" and input without a slash is returned
     * unchanged, not empty.
     */
    public static String extractFilePath(String path) {
        String result = path;
        int n = path.lastIndexOf('/');
        if (n >= 0) {
            result = path.substring(0, n);
        }
        return result;
    }

    /**
     * Searches only the direct children of dir by exact name; when ".jpg" is requested, a ".jpeg"
     * file with the same base name also counts as a match.
     */
    private static DocumentFile findDocumentFile(DocumentFile dir, String className, String extension) {
        DocumentFile file = dir.findFile(className + extension);
        if (file == null) {
            if (".jpg".equals(extension)) {
                file = dir.findFile(className + ".jpeg");
            }
        }
        return file;
    }

    //получаем нормальный путь в /storage/c016.../..... , если на сохранение был указан путь
    //типа ./dir1/dir/fileName - тогда ищем существующую директорию в пути, чтобы не получить
    //ошибку File Not Found
    private static String fixPath(String path) {
        // The parent part is appended right after each candidate prefix built from the primary
        // external storage path. Prefixes get one segment shorter on each pass until an existing
        // directory is found.
        Pair<String, String> dirAndName = separatePathAndFileName(path);
        String extStorage = Environment.getExternalStorageDirectory().getPath();
        String[] folds = extStorage.split(File.separator);
        StringBuilder sb;
        String result = null;
        //уменьшаем количество проверяемых директорий на 1, пока не дойдем до существующей
        for (int i = folds.length - 1; i >= 0; i--) {
            sb = new StringBuilder();
            for (int j = 0; j < i; j++) {
                if (!TextUtils.isEmpty(folds[j])) {
                    sb.append(File.separator);
                    sb.append(folds[j]);
                }
            }
            sb.append(dirAndName.first);
            File d = new File(sb.toString());
            boolean b = d.isDirectory();
            if (b) {
                result = sb.toString();
                break;
            }
        }
        //путь относительно корня устройства
        if (result == null) {
            result = "";
            String[] filenames;
            if (path.startsWith(File.separator)) {
                filenames = path.substring(File.separator.length()).split(File.separator);
            } else {
                filenames = path.split(File.separator);
            }
            for (String f : filenames) {
                result += File.separator + f;
            }

        } else {
            // Only a non-empty file name is appended back onto the directory that was found.
            if (!TextUtils.isEmpty(dirAndName.second)) {
                result += File.separator + dirAndName.second;
            }
        }
        // One trailing separator is trimmed, so "/a/" becomes "/a".
        if (result.endsWith(File.separator)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;

    }

    /**
     * Divides by 1024 at most twice, with integer truncation, and then groups digits in threes.
     * For example, 2,000,000,000 bytes becomes 1953125 KB, then 1907 MB, which prints as
     * "1,907MB". Values under 1024 print with no suffix.
     */
    private static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null)
            resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * Uses the second external cache directory when there is one and it is mounted, and otherwise
     * the internal cache directory, so the result is never null.
     */
    public static File getCacheDir(Context context) {
        File[] files = ContextCompat.getExternalCacheDirs(context);
        File dir = null;
        if (files.length > 1 && files[1] != null) {
            // From KitKat on, the state of that volume itself is checked; earlier versions can
            // only check the primary external storage state.
            if (AndroidVersionChecks.isKitKatOrHigher()) {
                if ("mounted".equals(Environment.getStorageState(files[1])))
                    dir = files[1];
            } else if ("mounted".equals(Environment.getExternalStorageState())) {
                dir = files[1];
            }
        }
        return dir == null ? context.getCacheDir() : dir;
    }

    /**
     * External only when the SAVE_ON_SDCARD2 setting is on and the directory passes the write
     * probe; otherwise the app's internal data directory.
     */
    public static String getDataDir(Context context) {
        String dataDir = getExternalDataDir(context);
        if (dataDir == null) {
            dataDir = getInternalDataDir(context);
        }
        return dataDir;
    }

    /**
     * Catches any Throwable, including errors, and returns "" so callers need no try block.
     */
    public static String getDataDirSafe(Context c) {
        try {
            return getDataDir(c);
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * Like getDataDir, but an external directory with less than 30 MB available is rejected, and 0
     * is stored under SAVE_ON_SDCARD2, the key getExternalDataDir reads. For example, 25 MB free
     * gives 25 < 30, which resets the flag and uses internal storage.
     */
    public static String getDataDirWithFreeSpaceCheck(Context context) {
        String dataDir = getExternalDataDir(context);
        if (dataDir != null) {
            StatFs stat = new StatFs(dataDir);

            long availableSpace;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Both operands are cast to long before multiplying so large cards do not overflow
                // int.
                availableSpace = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize()) / (1024 * 1024);
            } else {
                availableSpace = stat.getAvailableBytes() / (1024 * 1024);
            }

            if (availableSpace < 30) {
                Lib.getMessenger().putInt("SAVE_ON_SDCARD2", 0);
                dataDir = null;
            }
        }

        if (dataDir == null) {
            dataDir = getInternalDataDir(context);
        }
        return dataDir;
    }

    /**
     * Builds Pictures/<app name> on shared external storage; only the last folder is created with
     * mkdir, and the path is returned even if creation fails.
     */
    public static String getDefaultSavePath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Lib.getAppName());
        if (!dir.exists()) {
            dir.mkdir();
        }
        String pathComponent;
        pathComponent = dir.getAbsolutePath();
        return pathComponent;
    }

    /**
     * Returns a single-document DocumentFile, not a tree, and only for document URIs on KitKat and
     * later; otherwise null.
     */
    public static DocumentFile getDocumentFile(Context context, Uri uri) {
        if (uri != null &&
                AndroidVersionChecks.isKitKatOrHigher() && DocumentFile.isDocumentUri(context, uri)) {
            return DocumentFile.fromSingleUri(context, uri);
        }
        return null;
    }

    /**
     * Wraps the path and URI string in a PhotoPath so reading goes through openStream, which tries
     * the URI before the path.
     */
    public static ExifInterface getExifForReading(String dirPath, String filePath) {
        PhotoPath photoPath = PhotoPath.create(dirPath, filePath);
        return getExifForReading(photoPath);
    }

    public static ExifInterface getExifForWriting(PhotoPath photoPath) {
        return getExifForWriting(photoPath.getPath(), photoPath.getUri());
    }

    /**
     * Reads the flag on every call; when it is set, the secondary volume's files directory must
     * pass checkCanWriteToPath, which may create it and write a probe file.
     */
    public static String getExternalDataDir(Context context) {
        boolean isSaveOnSdCard = (Lib.getMessenger().getInt("SAVE_ON_SDCARD2") != 0);
        String dir = null;
        if (isSaveOnSdCard) {
            dir = getExternalFilesDir(context);
            if (!checkCanWriteToPath(dir))
                dir = null;
        }
        return dir;
    }

    /**
     * Index 1 of getExternalFilesDirs is the second volume; null is returned when there is only
     * one or it is not mounted.
     */
    public static String getExternalFilesDir(Context context) {
        String dir = null;
        File[] files = ContextCompat.getExternalFilesDirs(context, null);
        if (files.length > 1 && files[1] != null) {
            String state = EnvironmentCompat.getStorageState(files[1]);
            if ("mounted".equals(state)) {
                dir = files[1].getAbsolutePath();
            }
        }
        return dir;
    }

    /**
     * Diagnostic text that starts with a newline; an exception leaves whatever text was already
     * built.
     */
    public static String getExternalFreeSpace(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        try {
            String externalDir = getExternalDataDir(context);
            if (!TextUtils.isEmpty(externalDir)) {
                sb.append("\n").append("sdcard dir: ").append(externalDir);
                File dir = new File(externalDir);
                sb.append("\n").append("freeSpace: ").append(formatSize(dir.getFreeSpace()));
            } else {
                sb.append("\n").append("no sdcard");
            }
        } catch (Exception ignored) {
        }
        return sb.toString();
    }

    /**
     * Megabytes are bytes divided by 1048576 (1024 × 1024). The reported maximum is half of
     * Runtime.maxMemory, so for a 512 MB maximum and 100 MB in use it reports 256 and 156.
     */
    public static String getExtraInfo(Context context) {
        String extra = getInternalFreeSpace(context) + getExternalFreeSpace(context);
        extra += "\n" + "isSaveOnSdcard " + (Lib.getMessenger().getInt("SAVE_ON_SDCARD2") != 0);

        Runtime runtime = Runtime.getRuntime();
        long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        long maxHeapSizeInMB = runtime.maxMemory() / 1048576L / 2L;
        long availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB;

        extra += "\n" + "usedMemInMB " + usedMemInMB;
        extra += "\n" + "maxHeapSizeInMB " + maxHeapSizeInMB;
        extra += "\n" + "availHeapSizeInMB " + availHeapSizeInMB;
        return extra;
    }

    /**
     * Hashes the content in 8 KB chunks and returns 32 hex digits plus "." and the image extension
     * when one is known. Any failure, including a stream that could not be opened, is logged and
     * gives null.
     */
    public static String getFileMD5Hash(Context context, PhotoPath photoPath) {
        InputStream is = null;
        try {
            is = FileIOTools.openStream(context, photoPath);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }

            String ext = SystemUtils.getImageExtension(context, photoPath);
            String extension = TextUtils.isEmpty(ext) ? "" : "." + ext;

            return PackTitleHelper.toHexString(digest.digest()) + extension;
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        } finally {
            FileIOTools.close(is);
        }
    }

    /**
     * Falls back to the internal files directory, not to the data directory root that getDataDir
     * uses.
     */
    public static String getFilesDir(Context context) {
        String dir = getExternalDataDir(context);
        if (dir == null) {
            dir = context.getFilesDir().getAbsolutePath();
        }
        return dir;
    }

    /**
     * For example, idx 3 gives "style_preview_3.mp4".
     */
    public static String getGenerateStyleVideoPreviewFileName(int idx) {
        return ("style_preview_" + idx + ".mp4");
    }

    public static String getInternalDataDir(Context context) {
        return context.getApplicationInfo().dataDir;
    }

    public static String getInternalFreeSpace(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        try {
            String dir = getInternalDataDir(context);
            if (!TextUtils.isEmpty(dir)) {
                sb.append("\n").append("dir: ").append(dir);
                File file = new File(dir);
                sb.append("\n").append("freeSpace: ").append(formatSize(file.getFreeSpace()));
            }
        } catch (Exception ignored) {
        }
        return sb.toString();
    }

    /**
     * Gson parses the asset from the reader as one JSON object using the platform default charset;
     * an empty asset gives null and I/O errors propagate.
     */
    public static com.google.gson.JsonObject getJsonFromAssets(String filePath) throws IOException {
        InputStream is = null;
        InputStreamReader reader = null;
        JsonReader jsonReader = null;
        try {
            is = Lib.getAppContext().getAssets().open(filePath);
            reader = new InputStreamReader(is);
            jsonReader = new JsonReader(reader);
            GsonBuilder gson = new GsonBuilder();
            com.google.gson.JsonObject json = gson.create().fromJson(reader, com.google.gson.JsonObject.class);
            return json;
        } finally {
            close(is);
            close(reader);
            close(jsonReader);
        }
    }

    /**
     * Two calls in the same millisecond return the same name.
     */
    public static String getNewFileName() {
        return Lib.getFilePrefix() + System.currentTimeMillis();
    }

    /**
     * Only the directory is created; the returned ".jpg" path does not exist yet.
     */
    public static String getNewPhotoFilePath() {
        String dirPath = FileIOTools.getDefaultSavePath();
        File dir = new File(dirPath);
        if (!dir.exists())
            dir.mkdirs();

        return dirPath
                + File.separatorChar
                + FileIOTools.getNewFileName()
                + ".jpg";
    }

    /**
     * Converts only strings that parse to tree URIs; plain paths and other URIs come back
     * unchanged, as does the input when an exception is logged.
     */
    public static String getRealPath(String path) {
        try {
            Uri uri = Uri.parse(path);
            if (isTreeUri(Lib.getAppContext(), uri)) {
                return getRealPath(uri);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return path;
    }

    /**
     * Relative URIs (plain paths) and file URIs map straight to a path. For provider URIs the last
     * segment is used, with ':' replaced by '/'.
     */
    public static String getRealPath(Uri uri) {
        if (uri.isRelative()) {
            return uri.toString();
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String lastSegment = uri.getLastPathSegment();
        if (TextUtils.isEmpty(lastSegment)) {
            return uri.toString();
        }
        // "primary:DCIM" -> "primary/DCIM"
        String path = lastSegment.replace(":", "/");
        if (PhotoPathResolver.isExternalStorageDocument(uri)) {
            if (path.startsWith("primary")) {
                // "primary/" is 8 characters, so "primary:DCIM/Camera" becomes DCIM/Camera under
                // the primary external storage directory.
                return new File(Environment.getExternalStorageDirectory(), path.substring(8)).getAbsolutePath();
            }
            if (path.startsWith("home")) {
                File documentsDir = Environment.getExternalStoragePublicDirectory("Documents");
                // "home/" is 5 characters, so "home:Notes" maps to Notes inside the public
                // Documents folder.
                return new File(documentsDir, path.substring(5)).getAbsolutePath();
            }
        }
        if (PhotoPathResolver.isDownloadsDocument(uri)) {
            // On Android 10 and later only the bare "downloads" root maps to the Downloads folder;
            // any other document there keeps its content URI string.
            if (AndroidVersionChecks.isAndroid10OrHigher() && !"downloads".equals(path)) {
                return uri.toString();
            }
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (path.startsWith("downloads")) {
                return downloadsDir.getAbsolutePath() + File.separator + path.substring(9);
            }
            return path;
        }
        // Any other provider segment, such as "XXXX-XXXX/Pictures" from a removable volume, is
        // resolved against existing directories by fixPath.
        return fixPath(path);
    }

    /**
     * Created on demand under getDataDir, so the location follows the current storage setting.
     */
    public static File getStylePreviewsDir() {
        String dirPath = getDataDir(Lib.getAppContext()) + File.separator + "style_previews";
        File dir = new File(dirPath);
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /**
     * Grants read access on the URI to the app's own package; failures are logged, not thrown.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void grantUriReadPermission(Context context, Uri uri) {
        try {
            context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * True only for a single document URI that exists as a file; directories and missing documents
     * give false.
     */
    public static boolean isDocumentFileUri(Context context, Uri fileUri) {
        if (fileUri != null &&
                AndroidVersionChecks.isKitKatOrHigher() && DocumentFile.isDocumentUri(context, fileUri)) {
            DocumentFile documentFile = DocumentFile.fromSingleUri(context, fileUri);
            return documentFile != null && documentFile.isFile();
        }
        return false;
    }

    /**
     * Cuts the second volume's app files path at "/Android" to get the volume root, then checks
     * whether path contains it as a substring. For example,
     * "/storage/XXXX-XXXX/Android/data/pkg/files" gives "/storage/XXXX-XXXX".
     */
    public static boolean isExternalPath(Context context, String path) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        if (dirs.length > 1 && dirs[1] != null) {
            String extDir = dirs[1].getAbsolutePath();
            extDir = extDir.substring(0, extDir.indexOf("/Android"));
            return path.contains(extDir);
        }
        return false;
    }

    /**
     * For a tree URI only the tree's top folder is searched, and ".jpeg" is accepted for ".jpg".
     * For file or plain-path URIs dstPath is resolved under the URI path; any other URI gives
     * false. For example, "a/b.jpg" looks for "b" with ".jpg".
     */
    public static boolean isFileExists(Uri uri, String dstPath) {
        Context context = Lib.getAppContext();
        boolean resultFile = false;
        if (FileIOTools.isTreeUri(context, uri)) {
            String dstExt = "." + extractFileExt(dstPath);
            //className возможно будет пустая (имя файла)
            String fileName = FileIOTools.extractFileName(dstPath);
            DocumentFile directory = DocumentFile.fromTreeUri(context, uri);
            resultFile = (findDocumentFile(directory, fileName, dstExt) != null);
        } else if (uri.isRelative() || "file".equals(uri.getScheme())) {
            resultFile = new File(uri.getPath(), dstPath).exists();
        }
        return resultFile;
    }

    /**
     * Plain substring test against the internal data directory path.
     */
    public static boolean isInternalPath(Context context, String path) {
        return path.contains(FileIOTools.getInternalDataDir(context));
    }

    public static boolean isPathExistsAndReadable(String path) {
        File f = new File(path);
        return (f.exists() && f.canRead());
    }

    /**
     * For example, ".../tree/primary%3A" decodes to ".../tree/primary:", which counts as a volume
     * root, while ".../tree/primary%3ADCIM" does not.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isSdCardRootSelected(Uri uri) {
        String decodedUri = Uri.decode(uri.toString());
        //content://com.android.externalstorage.docu.../:
        //Если мы на корень карты зашли - в строке в конце стоит ":"
        return (isTreeUri(Lib.getAppContext(), uri) && decodedUri.endsWith(":"));
    }

    /**
     * Requires Lollipop or later and the content scheme; an exception from fromTreeUri is logged
     * and counts as false.
     */
    public static boolean isTreeUri(Context context, Uri uri) {
        boolean isTree = false;
        if (AndroidVersionChecks.isLollipopOrHigher() && "content".equals(uri.getScheme())) {
            try {
                DocumentFile dir = DocumentFile.fromTreeUri(context, uri);
                isTree = dir != null;
            } catch (Exception e){
                Logger.logException(e);
            }
        }
        return isTree;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isWritePermissionGranted(Context context, Uri uri) {
        // With no persisted grants at all, nothing can match.
        List<UriPermission> list = context.getContentResolver().getPersistedUriPermissions();
        if (list.isEmpty()) {
            return false;
        }

        String uriString = uri.toString();
        boolean uriNotContent = !uriString.startsWith("content");
        if (uriNotContent) {
            File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
            if (dirs.length > 1 && dirs[1] != null) {
                String extDir = Environment.getExternalStorageDirectory().getPath();
                uriString = uriString.replace("/storage/", "").replaceAll(extDir, "");
                String extPath = dirs[1].getAbsolutePath().replace("/storage/", "").replaceAll(extDir, "");
                String rootDir = extPath.substring(0, extPath.indexOf("/Android"));
                String separator = File.separator;
                if (rootDir.startsWith(separator)) {
                    rootDir = rootDir.substring(1);
                }
                int i = rootDir.indexOf(separator);
                String externalVolumeName = rootDir.substring(0, i > -1 ? i : rootDir.length());
                if (uriString.startsWith(externalVolumeName)) {
                    String rookUriString = uriString.replace(externalVolumeName, "");
                    String fileName = rookUriString.replaceFirst(separator, "");
                    externalVolumeName += ":" + fileName;
                    uri = new Uri.Builder()
                            .scheme("content")
                            .authority("com.android.externalstorage.documents")
                            .appendPath("tree")
                            .appendPath(externalVolumeName)
                            .build();
                }
            }
        }

        // Prefix matching lets a grant on a parent tree cover any longer URI string built beneath
        // it.
        for (UriPermission uriPermission : list) {
            uriString = uri.toString();
            String persistedUriString = uriPermission.getUri().toString();
            if (uriString.startsWith(persistedUriString)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The chosen folder comes back through the activity's result callback under requestCode.
     */
    @TargetApi(21)
    public static void openDocumentTree(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses the PhotoPath's URI first and its path as the fallback.
     */
    public static InputStream openStream(Context c, PhotoPath photoPath) {
        return openStream(c, photoPath.getPath(), photoPath.getUri());
    }

    /**
     * Reads until read returns 0 or less and decodes with the platform default charset; the stream
     * is not closed here.
     */
    public static String readFully(InputStream inputStream) throws Exception {
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len = inputStream.read(buffer, 0, buffer.length);
        while (len > 0) {
            sb.write(buffer, 0, len);
            len = inputStream.read(buffer, 0, buffer.length);
        }
        return sb.toString();
    }

    /**
     * Drops both the read and write grants; errors such as a missing grant are logged.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void releasePersistableUriPermission(Context context, Uri uri) {
        try {
            context.getContentResolver().releasePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            );
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Deletes matching top-level entries in the internal cache and then in getCacheDir. That
     * second folder may be the same internal cache when no second volume is mounted; all errors
     * are swallowed.
     */
    public static void removeCacheDirFiles(FilenameFilter fnf) {
        try {
            File[] temps = Lib.getAppContext().getCacheDir().listFiles(fnf);

            if (temps != null && temps.length > 0) {
                for (File f : temps) {
                    f.delete();
                }
            }

            temps = FileIOTools.getCacheDir(Lib.getAppContext()).listFiles(fnf);
            if (temps != null && temps.length > 0) {
                for (File f : temps) {
                    f.delete();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * After a successful delete the path is passed to the media scanner; null, empty or
     * undeletable paths give false.
     */
    public static boolean removeFile(Context context, String path) {
        boolean result = false;
        if (path != null && !path.isEmpty()) {
            result = new File(path).delete();
            if (result) {
                MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
            }
        }
        return result;
    }

    /**
     * With no listener, a deletion that needs user confirmation just returns false.
     */
    public static boolean removeFile(Context context, Uri fileUri) {
        return removeFile(context, fileUri, null);
    }

    /**
     * Returns false whenever removeFileUnsafe throws. On Android 10 and later a
     * RecoverableSecurityException hands the confirmation IntentSender to the listener; the delete
     * is not retried here.
     */
    public static boolean removeFile(Context context, Uri fileUri, IntentSenderCallback listener) {
        try {
            return removeFileUnsafe(context, fileUri);
        } catch (SecurityException e) {
            Logger.error(e, "removeFile %s", fileUri);
            // the user has to confirm the deletion
            if (AndroidVersionChecks.isAndroid10OrHigher() && e instanceof RecoverableSecurityException) {
                IntentSender intentSender = ((RecoverableSecurityException) e).getUserAction().getActionIntent()
                        .getIntentSender();
                if (listener != null) {
                    listener.onIntentSender(intentSender);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Tries the file path first; if that fails, it tries the stored URI, or, when there is none,
     * the MediaStore URI looked up for the path.
     */
    public static boolean removeFile(Context context, PhotoPath photoPath) {
        boolean result = false;
        if (!TextUtils.isEmpty(photoPath.getPath())) {
            result = removeFile(context, photoPath.getPath());
        }
        if (!result) {
            if (!TextUtils.isEmpty(photoPath.getUri())) {
                result = removeFile(context, Uri.parse(photoPath.getUri()));
            } else if (!TextUtils.isEmpty(photoPath.getPath())) {
                result = removeFile(context, PhotoPathResolver.getMediaStoreUri(context, photoPath.getPath(), false));
            }
        }
        return result;
    }

    /**
     * Exceptions other than UnsupportedOperationException from DocumentFile.delete reach the
     * caller, which is why removeFile wraps this method.
     */
    public static boolean removeFileUnsafe(Context context, Uri fileUri) {
        boolean result = false;
        if (fileUri != null && !TextUtils.isEmpty(fileUri.toString())) {

            // Document URIs are deleted through DocumentFile first; resolver deletion runs only if
            // that did not succeed.
            if (AndroidVersionChecks.isLollipopOrHigher() && DocumentFile.isDocumentUri(context, fileUri)) {
                DocumentFile documentFile = DocumentFile.fromSingleUri(context, fileUri);
                if (documentFile != null) {
                    try {
                        result = documentFile.delete();
                    } catch (UnsupportedOperationException e) {
                        Logger.error(e, "removeFile %s", fileUri);
                    }
                }
            }
            if(!result) {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues cv = new ContentValues();
                int type = 1;
                cv.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type);
                // Writes media type 1 on the item before deleting it; success means the resolver
                // reported at least one deleted row.
                contentResolver.update(fileUri, cv, null, null);
                result = (contentResolver.delete(fileUri, null, null) > 0);
            }
        }
        return result;
    }

    /**
     * Empties the folder recursively but keeps the folder itself; a missing or unlistable folder
     * is left alone.
     */
    public static void removeFolderContent(String path) {
        File rootDir = new File(path);
        File[] files = rootDir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursive(file);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static DocumentFile retrieveDocumentDirectory(Context context, Uri treeUri, Uri dirUri) {
        // Starts at the tree root and returns null if the tree does not exist.
        DocumentFile dir = DocumentFile.fromTreeUri(context, treeUri);
        if (dir == null || !dir.exists())
            return null;

        // если контентный Uri пуст или совпадает с корнем дерева, возвращаем корень
        String dirUriString = dirUri.toString();
        if (dirUriString.isEmpty() || dirUriString.equals(treeUri.toString()))
            return dir;

        String contentSubDirPath;
        String resultPath;
        // The relative part is found by removing the tree's real path from the target's real path.
        // For example, ".../DCIM" and ".../DCIM/App/Sub" give "/App/Sub"; a target no longer than
        // the tree returns the root.
        String contentSubDirUriString = getRealPath(dirUri);
        if (contentSubDirUriString != null) {
            contentSubDirPath = getRealPath(treeUri);
            if (contentSubDirPath != null
                    && contentSubDirUriString.length() > contentSubDirPath.length()) {
                resultPath = contentSubDirUriString.replace(contentSubDirPath, "");
            } else {
                return dir;
            }
        } else {
            return dir;
        }

        DocumentFile subDir;
        String[] paths = resultPath.split(File.separator);
        // Walks each non-empty segment, reusing an existing child folder or creating it.
        for (String s : paths) {
            if (!s.isEmpty()) {
                subDir = dir.findFile(s);
                if (subDir != null) {
                    dir = subDir;
                } else {
                    dir = dir.createDirectory(s);
                }
            }
        }
        return dir;
    }

    //content://com.android.externalstorage.documents/tree/primary%3A
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Uri retrievePersistedUri(Context context, String dirPath) {
        // A grant wins at once if dirPath starts with its real path or equals its URI string.
        // Otherwise a grant whose URI string occurs in dirPath is kept when it leaves the shortest
        // remainder.
        List<UriPermission> list = context.getContentResolver().getPersistedUriPermissions();
        int minLength = Integer.MAX_VALUE;
        String path;
        String treeUri = null;
        for (UriPermission uriPermission : list) {
            Uri persistedUri = uriPermission.getUri();
            path = FileIOTools.getRealPath(persistedUri);
            if ((path != null && dirPath.startsWith(path)) || dirPath.equals(persistedUri.toString())) {
                treeUri = persistedUri.toString();
                break;
            }

            path = dirPath.replace(persistedUri.toString(), "");
            if (path.length() != dirPath.length() && path.length() < minLength) {
                treeUri = persistedUri.toString();
                minLength = path.length();
            }
        }

        Uri uri = null;
        if (treeUri != null) {
            // Only strings that start with "content" and contain "/tree" become a Uri; any other
            // candidate leaves the result null.
            if (treeUri.startsWith("content") && treeUri.contains("/tree")) {
                if (treeUri.startsWith("/storage/")) {
                    String uriString = treeUri.substring(9);
                    uriString = uriString.substring(0, uriString.indexOf("/tree") + "/tree".length() + 1);
                    uriString += uriString.substring(0, uriString.indexOf(File.separator)) + Uri.encode(":");
                    int i = uriString.indexOf(File.separator);
                    int end = uriString.lastIndexOf(File.separator);
                    if (end > i) {
                        uriString += Uri.encode(uriString.substring(i + 1, end));
                    }

                    uri = Uri.parse(uriString);
                } else {
                    uri = Uri.parse(treeUri);
                }
            }
        }
        return uri;
    }

    /**
     * Handles the case where the save location is itself an existing document file. It overwrites
     * that file under its own name and passes true, so Exif DateTime becomes the current time;
     * otherwise it returns null so the caller tries the next method.
     */
    private static PhotoPath rewriteDocumentFile(Uri p_uriSaveFilePath, Bitmap bmp, Photo photoFile) throws IOException {

        Context context = Lib.getAppContext();
        DocumentFile file = getDocumentFile(context, p_uriSaveFilePath);
        if (file != null && file.isFile()) {
            String outFileName = file.getName();
            if (outFileName != null) {
                ImageData imageData = new ImageData(outFileName, null, p_uriSaveFilePath, bmp);
                return saveImage(imageData, photoFile, true);
            }
        }
        return null;
    }

    /**
     * Uses the primary external app files directory when its free space exceeds the bitmap's
     * in-memory size, for example 48,000,000 bytes for 4000×3000 ARGB_8888, and otherwise internal
     * storage. The format follows the file name suffix.
     */
    public static String save2AppFilesFolder(Bitmap bitmap, String filename) {
        Context context = Lib.getAppContext();
        File filesDir = context.getExternalFilesDir(null);
        long spaceNeeded = AndroidVersionChecks.isKitKatOrHigher() ? bitmap.getAllocationByteCount() : bitmap.getByteCount();
        return (filesDir != null && filesDir.getFreeSpace() - spaceNeeded > 0) ?
                save2file(bitmap, filesDir.getAbsolutePath(), filename) :
                save2file(bitmap, context.getFilesDir().getAbsolutePath(), filename);
    }

    /**
     * Same space check as save2AppFilesFolder, but it targets the cache directories and always
     * writes PNG.
     */
    public static String save2CacheAsPng(Bitmap bitmap, String filename) {
        Context context = Lib.getAppContext();
        File directory = context.getExternalCacheDir();
        long spaceNeeded = AndroidVersionChecks.isKitKatOrHigher() ? bitmap.getAllocationByteCount() : bitmap.getByteCount();
        return (directory != null && directory.getFreeSpace() - spaceNeeded > 0) ?
                save2fileAsPng(bitmap, directory.getAbsolutePath(), filename) :
                save2fileAsPng(bitmap, context.getCacheDir().getAbsolutePath(), filename);
    }

    /**
     * Saves as JPEG to the stored default folder with a generated name.
     */
    public static PhotoPath save2file(Bitmap bmp, Photo photo) throws IOException {
        return save2file(bmp, photo, false);
    }

    public static String save2fileAsPng(Bitmap bitmap, String path, String fileName) {
        FileOutputStream fOut = null;
        String returnValue = null;
        try {
            // ".png" is always appended, and PNG is lossless, so the quality argument has no
            // effect.
            File file = new File(path, fileName + ".png");
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            returnValue = file.getAbsolutePath();
        } catch (IOException e) {
            Logger.warning(e, "Unable to save png file");
        } finally {
            FileIOTools.close(fOut);
        }
        return returnValue;
    }

    /**
     * Writes a JPEG under a custom_text_masks folder inside getFilesDir, named by the current
     * millisecond; any exception gives null.
     */
    public static String saveCustomTextMask(Bitmap bitmap) {
        FileOutputStream fOut = null;
        try {
            Context context = Lib.getAppContext();
            File masksDir = new File(FileIOTools.getFilesDir(context), "custom_text_masks");
            masksDir.mkdir();
            File out = new File(masksDir, "mask_" + System.currentTimeMillis() + ".jpg");
            fOut = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            FileIOTools.close(fOut);
        }
    }

    private static PhotoPath saveImage(ImageData imageData, Photo photoFile, boolean isFileSourceOfContent) throws IOException {
        String filename = imageData.getNameWithExtension();
        ExifInterface sourceExif = null;
        File exifPhotoFile = null;
        if (photoFile != null) {
            // The source Exif is read fully before saveImageItem runs, which matters when the save
            // overwrites the source file itself.
            sourceExif = getExifForReading(photoFile.getPath(), photoFile.getUri());
        }
        PhotoPath internalPath = ImageFileUtils.INSTANCE.saveImageItem(imageData);
        Uri uriPath = internalPath.getUri() != null ? Uri.parse(internalPath.getUri()) : null;
        // skip Exif for PNG
        if (uriPath != null && !filename.endsWith(".png")) {
            if (photoFile != null) {
                try {  // try to copy/set Exif
                    ExifInterface destExif = FileIOTools.getExifForWriting(internalPath);
                    // If getExifForWriting returns null, copyExif does nothing; only an
                    // IOException leads to the temp-file route below.
                    FileIOTools.copyExif(sourceExif, destExif, isFileSourceOfContent);
                } catch (IOException e) {  // нет вывода в файл - нет входа из content
                    try {
                        // Fallback route: copy the saved image to a temp file in the data
                        // directory, edit its Exif there, and copy it back to the URI; the temp
                        // file is always deleted.
                        exifPhotoFile = File.createTempFile(filename, "", new File(FileIOTools.getDataDir(Lib.getAppContext())));
                        FileIOTools.copy(internalPath, exifPhotoFile.getAbsolutePath());
                        // copyExif
                        FileIOTools.copyExif(sourceExif, FileIOTools.getExifForWriting(exifPhotoFile.getAbsolutePath(), ""), isFileSourceOfContent);
                        // copy to Uri internalPath
                        FileIOTools.copy(exifPhotoFile.getAbsolutePath(), Uri.parse(internalPath.getUri()));
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    } finally {
                        if (exifPhotoFile != null) {
                            exifPhotoFile.delete();
                        }
                    }
                }
                PhotoPathResolver.rescanFile(Lib.getAppContext(), uriPath);
            } else {
                // no source Exif - only set the current date and time
                setExifDateTime(internalPath, System.currentTimeMillis());
            }
            PhotoPathResolver.setDateModified(uriPath, System.currentTimeMillis());
        }
        return internalPath;
    }

    // returns null if the document file can't be created
    private static PhotoPath saveImageExternal(Bitmap bmp, String p_szSaveFPath, String fileName, Photo photoFile, boolean isPngBitmap) throws IOException {

        // Returns null, so the caller can try another method, when no document can be created in a
        // granted tree.
        String extension = isPngBitmap ? ".png" : ".jpg";
        DocumentFile file = createDocumentFile(p_szSaveFPath, fileName, extension);
        if (file == null) return null;
        Uri outFileUri = file.getUri();

        // Prefers the provider's name, then the given name when it already has an image extension,
        // otherwise the name plus the chosen extension.
        String outFileName;
        if (file.getName() != null) {
            outFileName = file.getName();
        } else if (fileName.endsWith(".png")
                || fileName.endsWith(".jpg")
                || fileName.endsWith(".jpeg")) {
            outFileName = fileName;
        } else {
            outFileName = fileName + extension;
        }

        int indexDot = outFileName.lastIndexOf(".");
        String outFileNameWithoutExt = outFileName.substring(0, indexDot);
        // && binds tighter than ||, so there are two separate tests, each requiring photoFile:
        // same base name in the same folder, or the same URI.
        boolean isFileSourceOfContent = photoFile != null && (photoFile.getFileName().equals(outFileNameWithoutExt) && photoFile.getPathWithoutFileName().equals(p_szSaveFPath))
                || photoFile != null && photoFile.getUri() != null && photoFile.getUri().equals(outFileUri.toString());

        ImageData imageData = new ImageData(outFileName, null, outFileUri, bmp);
        return saveImage(imageData, photoFile, isFileSourceOfContent);
    }

    /**
     * The ".jpg" name built from the current millisecond means save2file writes JPEG.
     */
    public static String saveJpg2AppFilesFolder(Bitmap bitmap) {
        String fileName = System.currentTimeMillis() + ".jpg";
        Context context = Lib.getAppContext();
        File filesDir = context.getExternalFilesDir(null);
        long spaceNeeded = AndroidVersionChecks.isKitKatOrHigher() ? bitmap.getAllocationByteCount() : bitmap.getByteCount();
        return (filesDir != null && (filesDir.getFreeSpace() - spaceNeeded > 0)) ?
                save2file(bitmap, filesDir.getAbsolutePath(), fileName) :
                save2file(bitmap, context.getFilesDir().getAbsolutePath(), fileName);
    }

    /**
     * Overwrites the file and ends every line with '\n' in the default charset. split drops
     * trailing empty pieces, so "a\nb\n" is written back as "a\nb\n" and not with an extra line.
     */
    public static void saveToFile(String path, String fileName, String text) {
        FileWriter fw = null;
        try {
            fw = new FileWriter(path + File.separatorChar + fileName);
            String[] tokens = text.split("\n");

            for (String token : tokens) {
                fw.write(token);
                fw.write('\n');
            }
        } catch (IOException e) {
            Logger.warning(e, "Unable to save text to file");
        } finally {
            FileIOTools.close(fw);
        }
    }

    /**
     * Gives (path, "") when the parent is the root, so "/DCIM" gives ("/DCIM", ""); otherwise
     * (parent, name), so "a/b/c" gives ("a/b", "c") and "c" gives (null, "c").
     */
    private static Pair<String,String> separatePathAndFileName(String path) {
        File file = new File(path);
        return ((file.getParent() != null && file.getParent().equals(File.separator)) || file.getName().endsWith(File.separator)) ?
            Pair.create(file.getPath(), "") :
            Pair.create(file.getParent(), file.getName());
    }

    /**
     * Edits DateTime on a temp copy in the data directory and copies it back to the destination
     * URI; any failure is logged, and the temp file is deleted.
     */
    private static void setExifDateTime(PhotoPath destPhotoPath, long millis) {
        File tmpDestPhoto = null;
        try {
            tmpDestPhoto = File.createTempFile("tmpFileForExif", "", new File(FileIOTools.getDataDir(Lib.getAppContext())));
            FileIOTools.copy(destPhotoPath, tmpDestPhoto.getAbsolutePath());
            ExifInterface destExif = FileIOTools.getExifForWriting(tmpDestPhoto.getAbsolutePath(), "");
            destExif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(millis)));
            destExif.saveAttributes();
            FileIOTools.copy(tmpDestPhoto.getAbsolutePath(), Uri.parse(destPhotoPath.getUri()));
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (tmpDestPhoto != null) {
                tmpDestPhoto.delete();
            }
        }
    }

    /**
     * Keeps both read and write access to the URI across restarts; failures are logged.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void takePersistableUriPermission(Context context, Uri uri) {
        try {
            context.getContentResolver().takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            );
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static ExifInterface getExifForReading(PhotoPath path) {
        Context context = Lib.getAppContext();

        // Tries the URI first and then the path. An ExifInterface built from a stream cannot save
        // attributes, so this instance is for reading only; closing the stream is fine because
        // parsing happens in the constructor.
        InputStream is = FileIOTools.openStream(context, path);
        ExifInterface exif = null;
        if (is != null) {
            try {
                exif = new ExifInterface(is);
            } catch (Exception ignore) {
            } finally {
                close(is);
            }
        }
        return exif;
    }

    /**
     * Tries a read-write descriptor on the URI first on Lollipop and later, then the file path;
     * returns null if both fail.
     */
    public static ExifInterface getExifForWriting(String path, String dirUri) {
        ExifInterface exif = null;
        if (!TextUtils.isEmpty(dirUri)) {
            if (AndroidVersionChecks.isLollipopOrHigher()) {
                ParcelFileDescriptor pfd = null;
                try {
                    pfd = Lib.getAppContext().getContentResolver().openFileDescriptor(Uri.parse(dirUri), "rw");
                    if (pfd != null) {
                        exif = new ExifInterface(pfd.getFileDescriptor());
                        return exif;
                    }
                } catch (Exception ignore) {
                    //Do nothing - leave Exif = null
                } finally {
                    FileIOTools.close(pfd);
                }
            }
        }

        try {
            exif = new ExifInterface(path);
        } catch (Exception ignore) {
            //Do nothing
        }

        return exif;
    }

    /**
     * Treats an empty URI string as no URI, so only the path is tried.
     */
    public static InputStream openStream(Context c, String sourceDir, String sourceDirUri) {
        Uri dirUri = TextUtils.isEmpty(sourceDirUri) ? null : Uri.parse(sourceDirUri);
        return openStream(c, sourceDir, dirUri);
    }

    /**
     * Null folder and name make save2file use the stored save folder and a generated name.
     */
    public static PhotoPath save2file(Bitmap bmp, Photo photoFile, boolean isPngBitmap) throws IOException {
        return FileIOTools.save2file(bmp, null, null, photoFile, isPngBitmap);
    }

    public static InputStream openStream(Context c, String path, Uri uri) {
        InputStream is = null;
        if (uri != null && !uri.toString().isEmpty()) {
            try {
                return c.getContentResolver().openInputStream(uri);
            } catch (Exception e) {
                Logger.warning(e, "Unable to open stream");
            }
        }
        if (!TextUtils.isEmpty(path)) {
            try {
                if (path.startsWith("file:///android_asset/")) {
                    String filePath = path.substring(22);
                    is = c.getAssets().open(filePath);
                } else {
                    is = new FileInputStream(path);
                }
            } catch (Exception e) {
                Logger.warning(e, "Unable to open stream");
            }
        }
        return is;
    }
    
    public static void removeDirFiles(String dir, String... extentions) {
        // Case-insensitive suffix match, so ".jpg" also removes "A.JPG"; no extensions removes
        // nothing, and an empty string matches every name.
        removeDirFiles(dir, (FilenameFilter) (file, name) -> {
            name = name.toLowerCase();
            boolean result = false;
            for (String s : extentions) {
                if (name.endsWith(s.toLowerCase())) {
                    result = true;
                    break;
                }
            }
            return result;
        });
    }

    /**
     * Deletes only matching top-level entries; errors are swallowed.
     */
    public static void removeDirFiles(String dir, FilenameFilter fnf) {
        try {
            File[] temps = new File(dir).listFiles(fnf);

            if (temps != null && temps.length > 0) {
                for (File f : temps) {
                    if (DebugFlags.DEBUG) {
                        Logger.debug(f.getAbsolutePath());
                    }
                    f.delete();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Always saves as JPEG.
     */
    public static PhotoPath save2file(Bitmap bmp, String p_szSaveFPath, String fileName, Photo photoFile) throws IOException {
        return FileIOTools.save2file(bmp, p_szSaveFPath, fileName, photoFile, false);
    }

    public static PhotoPath save2file(Bitmap bmp, String p_szSaveFPath, String p_szSaveFileName, Photo photoFile, boolean isPngBitmap) throws IOException {
        String szSaveFPath = null;
        String fileName = null;

        // Folder priority: the argument, then the stored SD card path, then SAVE_FILE_PATH. An
        // empty name is replaced by getNewFileName.
        if (TextUtils.isEmpty(p_szSaveFPath)) {
            szSaveFPath = Lib.getMessenger().getString("SAVE_FILE_SD_CARD_PATH");
            if (TextUtils.isEmpty(szSaveFPath)) {
                szSaveFPath = Lib.getMessenger().getString("SAVE_FILE_PATH");
            }
        } else {
            szSaveFPath = p_szSaveFPath;
        }

        Uri uriSaveFilePath = null;
        if (!TextUtils.isEmpty(szSaveFPath)) {
            uriSaveFilePath = Uri.parse(szSaveFPath);
        }
        fileName = (p_szSaveFileName == null || p_szSaveFileName.isEmpty()) ? getNewFileName() : p_szSaveFileName;
        PhotoPath result = null;
        if (AndroidVersionChecks.isLollipopOrHigher()) {
            // With no folder the parsed URI is null too, so the overwrite attempt is skipped.
            if (szSaveFPath != null) {
                result = rewriteDocumentFile(uriSaveFilePath, bmp, photoFile);
            }

            if (result == null) {
                result = saveImageExternal(bmp, szSaveFPath, fileName, photoFile, isPngBitmap);
            }
        }
        if (result == null) {
            //пробуем сохранить с помощью обычных методов Java

            //данный код проверит Uri и при необходимости урежет его до реального пути файла
            Uri treeUri = null;
            // Plain-file fallback: a tree URI becomes a real path, and a document file URI is
            // passed on as dirUri.
            if (AndroidVersionChecks.isLollipopOrHigher() && uriSaveFilePath != null) {
                if (FileIOTools.isTreeUri(Lib.getAppContext(), uriSaveFilePath)) {
                    String path = FileIOTools.getRealPath(uriSaveFilePath);
                    if (path != null)
                        szSaveFPath = path;
                }

                if (FileIOTools.isDocumentFileUri(Lib.getAppContext(), uriSaveFilePath)) {
                    treeUri = uriSaveFilePath;
                }

                // When no conversion changed the folder string, PhotoPathResolver.getPath resolves
                // it and its parent folder is used.
                if (uriSaveFilePath.toString().equals(szSaveFPath)) {
                    //'primary%3AEx/Lo/ASD' -> '/storage/emulated/0/Ex/Lo/ASD'
                    String docFilePath = PhotoPathResolver.getPath(Lib.getAppContext(), uriSaveFilePath);
                    if (docFilePath != null) {
                        szSaveFPath = extractFilePath(docFilePath);
                        treeUri = uriSaveFilePath;
                    }
                }
            }

            result = saveImage(bmp, szSaveFPath, fileName, treeUri, photoFile, isPngBitmap);
        }

        // The Photo is pointed at the newly saved location.
        if (photoFile != null) {
            photoFile.updatePath(result);
        }

        return result;

    }

    private static PhotoPath saveImage(Bitmap bmp, String p_szSaveFPath, String p_szSaveFilename, Uri dirUri, Photo photoFile, boolean isPngBitmap) throws IOException {
        String extension;

        //если запрашиваем сохранение под тем же именем и директорией, то файл перезаписывается
        boolean isFileSourceOfContent = photoFile != null
                && TextUtils.equals(p_szSaveFilename, photoFile.getFileName())
                && (TextUtils.equals(p_szSaveFPath, photoFile.getPathWithoutFileName())
                || dirUri != null && dirUri.toString().equals(photoFile.getUri()));

        if (isPngBitmap) {
            extension = ".png";
        } else {
            extension = ".jpg";
        }
        String filePath;
        String fileName;
        if (!isFileSourceOfContent) {
            // A new target goes through createNewFile; overwrite mode reuses the photo's own path
            // and keeps any image extension already in the name.
            File outFile = createNewFile(p_szSaveFPath, p_szSaveFilename, extension);
            filePath = outFile.getAbsolutePath();
            fileName = outFile.getName();
        } else {
            filePath = photoFile.getPath();
            fileName = p_szSaveFilename.endsWith(".png") || p_szSaveFilename.endsWith(".jpg") || p_szSaveFilename.endsWith(".jpeg") ?
                    p_szSaveFilename : p_szSaveFilename + extension;
        }
        ImageData imageData = new ImageData(fileName, filePath, dirUri, bmp);
        return saveImage(imageData, photoFile, isFileSourceOfContent);
    }

    /**
     * Returns false without copying when the resolver gives no output stream; opening errors
     * propagate.
     */
    public static boolean copy(String inFile, Uri outUri) throws IOException {
        InputStream fis = null;
        OutputStream fos = null;
        try {
            fis = new FileInputStream(inFile);
            ContentResolver contentResolver = Lib.getAppContext().getContentResolver();
            fos = contentResolver.openOutputStream(outUri);
            if (fos != null) {
                copy(fis, fos);
                return true;
            } else {
                return false;
            }
        } finally {
            close(fis);
            close(fos);
        }
    }

    /**
     * Returns false when the resolver gives no input stream; the output file is then never
     * created.
     */
    public static boolean copy(Uri uri, String outFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = Lib.getAppContext().getContentResolver().openInputStream(uri);
            if (is != null) {
                os = new FileOutputStream(outFile);
                copy(is, os);
                return true;
            } else {
                return false;
            }

        } finally {
            close(is);
            close(os);
        }
    }

    // returns file path in string representation. If not able to save, returns null
    private static String save2file(Bitmap bmp, String p_szSaveFPath, String p_szSaveFilename) {
        FileOutputStream fOut = null;
        String szSavedFPath = null;
        try {
            File f = new File(p_szSaveFPath, p_szSaveFilename);
            fOut = new FileOutputStream(f);
            // Any name not ending in ".png", including ".jpeg", is written as JPEG at quality 100;
            // IOException gives null.
            bmp.compress(p_szSaveFilename.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fOut);
            szSavedFPath = f.getAbsolutePath();
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            FileIOTools.close(fOut);
        }
        return szSavedFPath;
    }

    /**
     * The target file is created only after the source opens, so a failed open leaves nothing
     * behind.
     */
    public static boolean copy(PhotoPath sourcePhotoPath, String outFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = FileIOTools.openStream(Lib.getAppContext(), sourcePhotoPath);
            if (is != null) {
                os = new FileOutputStream(outFile);
                copy(is, os);
                return true;
            } else {
                return false;
            }
        } finally {
            close(is);
            close(os);
        }
    }

    public static boolean copy(PhotoPath sourcePhotoPath, PhotoPath destPhotoPath) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = FileIOTools.openStream(Lib.getAppContext(), sourcePhotoPath);
            if (is != null) {
                // write to the uri first, fall back to the file path
                if (!TextUtils.isEmpty(destPhotoPath.getUri()))
                    try {
                        os = Lib.getAppContext().getContentResolver().openOutputStream(Uri.parse(destPhotoPath.getUri()));
                    } catch (Exception e) {
                    }
                if (os == null)
                    os = new FileOutputStream(destPhotoPath.getPath());

                copy(is, os);
                return true;
            } else {
                return false;
            }
        } finally {
            close(is);
            close(os);
        }
    }
}
