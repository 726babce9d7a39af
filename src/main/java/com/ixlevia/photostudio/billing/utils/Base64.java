package com.ixlevia.photostudio.billing.utils;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding) for the billing and pack-lock code.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) throws Base64DecoderException {
        try {
            return java.util.Base64.getDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
