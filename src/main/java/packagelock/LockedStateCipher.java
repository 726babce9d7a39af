/*
 * Encrypts and decrypts a package's lock-state text with PackageCipher, using the device uid
 * followed by the SKU as the key.
 */
package packagelock;

import android.content.Context;

import com.ixlevia.photostudio.utils.UidProvider;

public class LockedStateCipher {

    /**
     * Any failure yields an empty string, which PackageDao.loadAll then treats as locked.
     */
    public static String decrypt(Context context, String encLockState, String sku) {
        String deviceId = null;
        try {
            deviceId = UidProvider.getUid(context);
            String res = PackageCipher.decrypt(deviceId + sku, encLockState);
            return res;
        } catch (Exception e) {
            return "";// default
        }
    }

    public static String encrypt(Context context, String lockState, String sku) {
        try {
            String deviceId = UidProvider.getUid(context);
            String res = PackageCipher.encrypt(deviceId + sku, lockState);
            return res;
        } catch (Exception e) {
            return "";// default
        }
    }
}
