package biz.talronix.android.common;

import android.app.Activity;
import android.view.View;

/**
 * Reusable utility class to simplify {@link Activity} creation.
 */
public class ViewInflater {
	
	/**
	 * Inflates a {@link View} using the provided layout resource.
	 * 
	 * @param activity
	 *            Currently active {@link Activity}.
	 * @param resourceId
	 *            Layout resource to inflate.
	 * @return
	 *            Inflated {@link View}.
	 */
	protected static View inflateLayout(Activity activity, int resourceId) {
		return activity.getLayoutInflater().inflate(resourceId, null);
	}

}
