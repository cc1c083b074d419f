/*
 * Downloads a URL into a file opened through openFileOutput on a background thread. It reports
 * success or failure to a callback on the UI thread. Any exception, including a wrong argument
 * type or count, turns into a false result instead of propagating.
 */
package biz.talronix.android.commons.tasks;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class DownloadTask extends AsyncTask<Object,Void,Boolean> {

	private Callback callback;
	
	public static interface Callback {
		void onDownloadResult(boolean result);
	}
	
	public DownloadTask(Callback callback) {
		this.callback = callback;
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		boolean result = false;
		
		// execute must receive exactly three arguments in this order: the URL string, the target
		// file name, and a ContextWrapper.
		String downloadURL = (String) params[0];
		String fileName = (String) params[1];
		ContextWrapper context = (ContextWrapper) params[2];
		
		try {
			URL url = new URL(downloadURL);
			InputStream input = (InputStream) url.getContent();
			
			FileOutputStream output = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
			
			byte[] buffer = new byte[2048];
			int length;
			
			// Copies up to 2048 bytes per pass until read returns -1 at the end of the stream.
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}

			input.close();
			output.close();
			
			result = true;
		} catch (Exception e) {
			// do nothing
		}
		
		return new Boolean(result);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the UI thread after doInBackground; the callback given to the constructor must
		// not be null.
		callback.onDownloadResult(result.booleanValue());
	}
}
