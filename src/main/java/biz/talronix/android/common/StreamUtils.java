package biz.talronix.android.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reusable utility class for reading streams.
 */
public class StreamUtils {

	/**
	 * Reads a stream to its end; the caller closes it.
	 * 
	 * @param stream
	 *            {@link InputStream} holding UTF-8 text.
	 * @return the text read.
	 */
	public static String readStream(InputStream stream) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		int count;

		while ((count = stream.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}

		return bytes.toString("UTF-8"); //$NON-NLS-1$
	}

}
