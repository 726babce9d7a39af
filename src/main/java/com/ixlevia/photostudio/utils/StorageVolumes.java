/*
 * Finds storage volumes by reading the kernel mount table at /proc/mounts. getExternalSdCardPath
 * returns the first vold-backed mount point that exists. getStorageVolumes lists the primary
 * external storage followed by each other vold mount, numbering removable volumes so that
 * getDisplayName can label them. Both methods log any read or parse error and return what they
 * found so far, which for the path is null.
 */
package com.ixlevia.photostudio.utils;

import android.content.res.Resources;
import android.os.Environment;

import com.ixlevia.lib.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import logging.Logger;

public class StorageVolumes {
    public static class StorageVolume {
        public final String path;
        /**
         * For extra volumes this comes from the mount options; for the primary it comes from the
         * read-only mounted state.
         */
        public final boolean readOnly;
        public final boolean removable;
        /**
         * 1 for the first removable volume, counting up for later ones; -1 for a primary that is
         * not removable.
         */
        public final int volumeNumber;

        StorageVolume(String path, boolean readOnly, boolean removable, int volumeNumber) {
            this.path = path;
            this.readOnly = readOnly;
            this.removable = removable;
            this.volumeNumber = volumeNumber;
        }

        public String getDisplayName(Resources resources) {
            StringBuilder result = new StringBuilder();
            if (!removable) {
                result.append(resources.getString(R.string.internal_memory));
            } else {
                // Only numbers above 1 get a suffix, so the first card shows plain and the second
                // shows its number.
                if (volumeNumber > 1) {
                    result.append(resources.getString(R.string.sd_card));
                    result.append(" ").append(volumeNumber);
                } else {
                    result.append(resources.getString(R.string.sd_card));
                }
            }

            if (readOnly) {
                result.append(" ").append(resources.getString(R.string.read_only));
            }
            return result.toString();
        }

        @Override
        public String toString() {
            return "Storage info, Path = " + path + " readonly: " + readOnly + " removable: " + removable
                    + " number: " + volumeNumber;
        }
    }

    public static String getExternalSdCardPath() {
        BufferedReader bufferedReader = null;
        try {
            // getting information about mounted storage devices
            bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // Quick filter before tokenizing; the second token of a mount line is the mount
                // point.
                if (line.contains("vfat") || line.contains("/mnt")) {
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    tokens.nextToken();
                    String mountPoint = tokens.nextToken();

                    // Same device filter as getStorageVolumes: vold block devices, minus secure,
                    // asec, obb, mapper and tmpfs mounts.
                    if (line.contains("/dev/block/vold")
                            && !line.contains("/mnt/secure")
                            && !line.contains("/mnt/asec")
                            && !line.contains("/mnt/obb")
                            && !line.contains("/dev/mapper")
                            && !line.contains("tmpfs")) {

                        // A listed mount point can be absent from the file system, so only an
                        // existing one is returned.
                        File brokenMountPoint = new File(mountPoint);
                        if (brokenMountPoint.exists()) {
                            return mountPoint;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            Logger.log(exception);
            return null;
        } finally {
            FileIOTools.close(bufferedReader);
        }
        return null;
    }

    public static List<StorageVolume> getStorageVolumes() {
        List<StorageVolume> volumes = new ArrayList<>();
        // primary storage
        String internalStoragePath = Environment.getExternalStorageDirectory().getPath();
        boolean deviceHasSdCard = Environment.isExternalStorageRemovable();
        String externalStorageState = Environment.getExternalStorageState();
        boolean isMounted = externalStorageState.equals(Environment.MEDIA_MOUNTED) ||
                externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        boolean readonly = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);

        // Next number for a removable volume. If the primary is removable it takes 1 and extras
        // start at 2; otherwise the first extra gets 1 and shows as the unnumbered card.
        int i = 1;
        Set<String> paths = new HashSet<>();
        // An unmounted primary is left out and its path is not reserved, so a mount line with that
        // path may still be listed.
        if (isMounted) {
            paths.add(internalStoragePath);

            int sdCardNumber = -1;
            if (deviceHasSdCard) {
                i++;
                sdCardNumber = 1;
            }
            volumes.add(0, new StorageVolume(internalStoragePath, readonly, deviceHasSdCard, sdCardNumber));
        }

        BufferedReader bufferedReader = null;
        try {
            // getting information about mounted storage devices
            bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }

                if (line.contains("vfat") || line.contains("/mnt")) {
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    tokens.nextToken(); // device name

                    // mount point
                    String path = tokens.nextToken();

                    // skip paths that are already listed
                    if (paths.contains(path)) {
                        continue;
                    }

                    // Line fields are device, mount point, type and options, so the fourth token
                    // holds the options; "ro,nosuid" counts as read-only and "rw,nosuid" does not.
                    tokens.nextToken(); // filesystem type
                    boolean ro = Arrays.asList(tokens.nextToken().split(",")).contains("ro"); // mount options

                    // selecting disk devices
                    if (line.contains("/dev/block/vold")
                            && !line.contains("/mnt/secure")
                            && !line.contains("/mnt/asec")
                            && !line.contains("/mnt/obb")
                            && !line.contains("/dev/mapper")
                            && !line.contains("tmpfs")) {

                        // Where canReadAllVolumes holds, the existence check is skipped.
                        if (AndroidVersionChecks.canReadAllVolumes() || new File(path).exists()) {
                            paths.add(path);
                            volumes.add(new StorageVolume(path, ro, true, i++));
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // A failure partway keeps the volumes gathered before it.
            Logger.log(exception);
        } finally {
            FileIOTools.close(bufferedReader);
        }
        return volumes;
    }
}
