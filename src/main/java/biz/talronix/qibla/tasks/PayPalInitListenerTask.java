/*
 * Blocks a background thread on the object passed as the first argument until another thread
 * notifies it. Then onPostExecute calls the callback on the UI thread.
 */
package biz.talronix.qibla.tasks;

import android.os.AsyncTask;

public class PayPalInitListenerTask extends AsyncTask<Object, Void, Void> {
	
	private PayPalInitListenerCallback callback;
	
	public PayPalInitListenerTask( PayPalInitListenerCallback c ) {
		callback = c;
	}

	@Override
	protected Void doInBackground(Object... params) {
		Object object = params[0];
		synchronized (object) {
			try {
				// An interrupt is swallowed and also ends the wait, so the callback still runs.
				object.wait();
			} catch (InterruptedException e) {}
			return null;
		}
	}
	
	protected void onPostExecute(Void result) {
		callback.onPayPalInitNotify();
    }
}
