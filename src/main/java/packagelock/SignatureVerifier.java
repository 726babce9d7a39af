package packagelock;

import android.text.TextUtils;

import com.ixlevia.photostudio.billing.utils.Base64;
import com.ixlevia.photostudio.billing.utils.Base64DecoderException;

import app.core.Lib;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier {

	/**
	 * Generates a PublicKey instance from a string containing the Base64-encoded public key.
	 * 
	 * @param encodedPublicKey
	 *        Base64-encoded public key
	 * @throws IllegalArgumentException
	 *         if encodedPublicKey is invalid
	 */
	public static PublicKey parsePublicKey(String encodedPublicKey) {
		try {
			byte[] decodedKey = Base64.decode(encodedPublicKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (NoSuchAlgorithmException e) {
			// A missing RSA provider is an environment error rather than bad input, so it is not
			// reported as IllegalArgumentException.
			throw new RuntimeException(e);
		} catch (InvalidKeySpecException e) {
			throw new IllegalArgumentException(e);
		} catch (Base64DecoderException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String getBillingKey() {
		return Lib.getBillingKeyProvider().getTitle();
	}

	/**
	 * Verifies that the signature matches the computed signature on the data. Returns true if the data is correctly signed.
	 * 
	 * @param publicKey
	 *        public key
	 * @param signedData
	 *        signed data
	 * @param signature
	 *        Base64-encoded signature
	 * @return true if the data and signature match
	 */
	public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
		// Any exception in here, including malformed Base64 or an unusable key, ends in false
		// rather than propagating.
		try {
			// The algorithm name comes from the font manager and must match the one the signature
			// was made with.
			Signature sig = Signature.getInstance(Lib.getBillingKeyProvider().getSubtitle());
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes());
			if (!sig.verify(Base64.decode(signature))) {
				return false;
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Verifies that the signature matches the computed signature on the data.
	 * Returns true if the data is correctly signed.
	 *
	 * @param base64PublicKey the base 64 encoded public key
	 * @param signedData the signed data
	 * @param signature the Base64-encoded signature
	 * @return true if the data and signature match
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// Null or empty inputs are rejected before parsing, so parsePublicKey never receives an
		// empty key from here.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
			return false;
		}

		// A malformed key throws IllegalArgumentException here; it is not caught and reaches the
		// caller.
		PublicKey publicKey = parsePublicKey(base64PublicKey);
		return verifySignature(publicKey, signedData, signature);
	}
}
