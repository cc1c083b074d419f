package biz.talronix.android.common;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Reusable utility class for hashing.
 */
public class HashUtils {

	/**
	 * @param text
	 *            {@link String} to hash.
	 * @return the SHA-1 hash of the UTF-8 bytes of the text, as 40 lower-case
	 *         hex digits.
	 */
	public static String hash(String text) throws NoSuchAlgorithmException {
		final MessageDigest digest = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
		final byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8"))); //$NON-NLS-1$

		final StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff)); //$NON-NLS-1$
		}

		return hex.toString();
	}

}
