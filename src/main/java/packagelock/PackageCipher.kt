/*
 * Encrypts and decrypts locked-package strings with Triple DES in CBC mode and carries the
 * ciphertext as Base64 text. Both directions derive the key and the IV from the key string in the
 * same way, so text made by encrypt decrypts back with the same key. Any failure is logged and
 * returned as an empty string instead of being thrown.
 */
package packagelock

import com.ixlevia.photostudio.billing.utils.Base64
import com.ixlevia.photostudio.utils.DebugFlags
import com.ixlevia.photostudio.utils.Logger
import com.ixlevia.photostudio.utils.exceptions.PackageLockedStateDecodeException
import app.core.Lib
import logging.Logger as DebugLog
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESedeKeySpec
import javax.crypto.spec.IvParameterSpec

private const val ALGORITHM = "DESede"
private const val CIPHER_ALGORITHM = "DESede/CBC/PKCS5Padding"

/**
 * Used for locked packages reading.
 */
object PackageCipher {

    /**
     * Decode encrypted data.
     *
     * @return decrypted string or empty string if something went wrong.
     */
    @JvmStatic
    fun decrypt(key: String, data: String): String {
        return try {
            // DESedeKeySpec reads the first 24 bytes, so a key that is still shorter than that
            // after padding fails here and falls into the catch.
            val newKey = padKey(key)
            val spec = DESedeKeySpec(newKey.toByteArray())
            val keyFactory = SecretKeyFactory.getInstance(ALGORITHM)
            val secretKey = keyFactory.generateSecret(spec)
            val cipher = Cipher.getInstance(CIPHER_ALGORITHM)
            // The IV is taken from the raw key, not from the padded one.
            val iv = key.toIvBytes()
            val ivSpec = IvParameterSpec(iv)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)
            val dataByteArray = Base64.decode(data)
            val decrypted = cipher.doFinal(dataByteArray)
            val charset = Charsets.UTF_8
            String(decrypted, charset)
        } catch (e: Exception) {
            // Decode failures are also sent as an analytics event; encrypt does not send one.
            Lib.trackEventWithParams("LockedIssues_V2", arrayOf("state", "failed", "reason", "decode exception"))
            Logger.error(PackageLockedStateDecodeException(data, e))
            if (DebugFlags.isEnabled) {
                DebugLog.error(e)
            }
            ""
        }
    }

    /**
     * Encode data.
     *
     * @return encoded string or empty string if something went wrong.
     */
    @JvmStatic
    fun encrypt(key: String, data: String): String {
        return try {
            val newKey = padKey(key)
            val spec = DESedeKeySpec(newKey.toByteArray())
            val keyFactory = SecretKeyFactory.getInstance(ALGORITHM)
            val secretKey = keyFactory.generateSecret(spec)
            val cipher = Cipher.getInstance(CIPHER_ALGORITHM)
            val iv = key.toIvBytes()
            val ivSpec = IvParameterSpec(iv)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec)
            Base64.encode(cipher.doFinal(data.toByteArray(Charsets.UTF_8)))
        } catch (e: Exception) {
            Logger.error(e)
            if (DebugFlags.isEnabled) {
                DebugLog.error(e)
            }
            ""
        }
    }

    /**
     * Keys under 8 bytes are zero-filled, and longer keys keep only their first 8 bytes; for
     * example, the key ab gives 97, 98 and six zeros.
     */
    private fun String.toIvBytes() = toByteArray().let {
        if (it.size < 8) it.copyOf(8) else it
    }.copyOfRange(0, 8)

    /**
     * Appends the decimal values of the trimmed key's bytes, pass after pass, until the text
     * reaches at least 32 chars; for example, ab becomes ab followed by 9798 eight times, which is
     * 34 chars.
     */
    private fun padKey(key: String): String {
        val secretBuffer = StringBuffer(key)

        while (secretBuffer.length < 32) {
            val keyBytes = key.trim().toByteArray()
            // A blank key can never fill the buffer
            if (keyBytes.isEmpty()) break
            keyBytes.forEach { b: Byte ->
                secretBuffer.append(b)
                if (secretBuffer.length >= 32) {
                    return@forEach
                }
            }
        }

        return secretBuffer.toString()
    }
}
