// Stand-in for the ad SDK's banner view: a plain banner-sized placeholder, no ad is fetched.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, String placementId, AdSize size) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (size.getHeight() * context.getResources().getDisplayMetrics().density)));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 224, 130));
		setTextColor(Color.BLACK);
		setText("Ad");
	}

	public void loadAd() {
	}

	public void destroy() {
	}
}
