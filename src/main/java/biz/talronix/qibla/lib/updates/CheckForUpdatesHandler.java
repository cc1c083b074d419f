/*
 * Turns update-check messages into calls on one activity, running on the thread of the Looper this
 * Handler is bound to.
 */
package biz.talronix.qibla.lib.updates;

import android.os.Handler;
import android.os.Message;

public class CheckForUpdatesHandler extends Handler {

	private CheckForUpdatesActivity activity;

	public CheckForUpdatesHandler(CheckForUpdatesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		// Status codes other than DONE and ERROR_CONNECTING_TO_SERVER fall through with no
		// callback.
		switch (msg.what) {
		case MessageStatus.DONE:
			this.activity.onDone(msg.getData());
			break;
		case MessageStatus.ERROR_CONNECTING_TO_SERVER:
			this.activity.onErrorConnectingToServer();
			break;
		}

	}

}
