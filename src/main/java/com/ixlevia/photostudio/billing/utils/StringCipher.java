package com.ixlevia.photostudio.billing.utils;

/**
 * Decoder of the strings the app keeps hidden (the Play licence key in BillingKeyProvider). This
 * build has no decoder for them: decrypt always throws, so callers take their error path (an
 * empty key, on which purchase verification fails).
 */
public class StringCipher {

    public static String decrypt(String key, String hex) throws Exception {
        throw new UnsupportedOperationException("no decoder for hidden strings in this build");
    }
}
