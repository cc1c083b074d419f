package biz.talronix.android.common.download;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Reusable utility class that asynchronously downloads a file.
 */
public class DownloadTask extends AsyncTask {
	
	/**
	 * Interface definition that all callers must implement.
	 */
	public interface DownloadListener {
		
		/**
		 * Whenever a download operations completes, this method will
		 * be called.
		 * 
		 * @param result
		 *            {@code true} to indicate success.
		 */
		public void onDownloadFinished(boolean result);
	}

	/**
	 * Interface implemented by the caller.
	 */
	private DownloadListener listener;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object doInBackground(Object... params) {
		return downloadFile(params);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPostExecute(Object result) {
		notifyListener((Boolean) result);
	}

	/**
	 * Constructs a new {@link DownloadTask} using the given listener
	 * implementation.
	 * 
	 * @param listener
	 *            A class that will be notified when the download completes
	 *            or fails.
	 */
	public DownloadTask(DownloadListener listener) {
		super();
		
		this.listener = listener;
	}

	/**
	 * Performs a file download using the supplied parameters.
	 * 
	 * @param params
	 *            {@code url, file, context}, where {@code url} is
	 *            the URL to the file to be downloaded, {@code file}
	 *            is the name of the file to be created, and {@code context}
	 *            is a {@link ContextWrapper}.
	 * @return
	 *            {@code false} in case of failure, {@code true} otherwise.
	 */
	protected Boolean downloadFile(Object... params) {
		boolean result = false;
		
		final String url = (String) params[0];
		final String file = (String) params[1];
		final ContextWrapper context = (ContextWrapper) params[2];

		try {
			final InputStream stream = (InputStream) new URL(url).getContent();
			
			final FileOutputStream fos = context.openFileOutput(file,
					Context.MODE_WORLD_READABLE);
			
			final int length = 2048;
			final byte buf[] = new byte[length];
			int read;
			while ((read = stream.read(buf)) != -1) {
				fos.write(buf, 0, read);
			}
			
			stream.close();
			fos.close();
			result = true;
		} catch (Exception e) {
			// success is false
		}

		return new Boolean(result);
	}
	
	/**
	 * Notifies the caller that the download has completed.
	 * 
	 * @param result
	 *            {@code true} for success, {@code false} if failed
	 */
	protected void notifyListener(Boolean result) {
		listener.onDownloadFinished(result);
	}

}
