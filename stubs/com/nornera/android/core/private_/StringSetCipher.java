// Stand-in for the location/ads SDK core (outside code, served by no registry): a storage encryption of the SDK's own string sets: each string
// AES-GCM encrypted (random IV first, then Base64) under a key made once and kept in the SDK's preferences.
package com.nornera.android.core.private_;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.nornera.android.core.AppContext;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StringSetCipher {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;

    private StringSetCipher() {
    }

    public static void encrypt(Set<String> plain, Set<String> encrypted) throws GeneralSecurityException {
        SecretKey key = key();
        SecureRandom random = new SecureRandom();
        for (String value : plain) {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] body = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            encrypted.add(Base64.encodeToString(ByteBuffer.allocate(IV_LENGTH + body.length).put(iv).put(body).array(), Base64.NO_WRAP));
        }
    }

    /** Adds each string that decrypts; throws at the first that does not. */
    public static void decrypt(Set<String> encrypted, Set<String> plain) throws GeneralSecurityException {
        SecretKey key = key();
        for (String value : encrypted) {
            byte[] data;
            try {
                data = Base64.decode(value, Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                throw new GeneralSecurityException(e);
            }
            if (data.length <= IV_LENGTH) {
                throw new GeneralSecurityException("Too short");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            plain.add(new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8));
        }
    }

    private static synchronized SecretKey key() throws GeneralSecurityException {
        SharedPreferences preferences = AppContext.get().getSharedPreferences("com.nornera.android.core.keys", Context.MODE_PRIVATE);
        String stored = preferences.getString("string_set", null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        preferences.edit().putString("string_set", Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }
}
