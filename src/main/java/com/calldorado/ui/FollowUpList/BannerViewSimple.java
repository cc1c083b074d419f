package com.calldorado.ui.FollowUpList;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import common.ViewUtils;

import com.calldorado.android.XMLAttributes;

/**
 * A list row that hosts an ad view, with a separator line at the bottom.
 */
public class BannerViewSimple extends FrameLayout {
	/**
	 * Holds a {@link LinearLayout} used to display the banner
	 */
	private LinearLayout adContainer;

	/**
	 * Filled by the adapter, which clears it before adding the shared ad view.
	 */
	public LinearLayout getAdviewContainer() {
		return adContainer;
	}

	/**
	 * Constructs a {@code BannerViewSimple} with an empty ad container.
	 *
	 * @param context a {@link Context}.
	 */
	public BannerViewSimple(Context context) {
		super(context);
		setupViews(context);
	}

	/**
	 * Creates child views with no data.
	 *
	 * @param context a {@link Context}.
	 */
	public void setupViews(Context context) {
		// Full width and content height, so the row grows to fit the ad once it is added.
		this.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		this.setBackgroundColor(XMLAttributes.getInstance(context).getBannerBackgroundColor());

		adContainer = new LinearLayout(context);
		adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams adContainerLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);

		// Drawn on top of the container at the bottom edge; its height comes from configuration in
		// dp and is converted to pixels.
		View separator = new View(getContext());
		LayoutParams separatorLp = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
						ViewUtils.dpToPx(
								XMLAttributes.getInstance(getContext()).getSeparatorHeight(),
								getContext())
				);
		separatorLp.gravity = Gravity.BOTTOM;
		separator.setLayoutParams(separatorLp);
		separator.setBackgroundColor(XMLAttributes.getInstance(getContext()).getSeparatorColor());

		// Added after the container so the separator stays visible over the ad.
		addView(adContainer, adContainerLp);
		addView(separator, separatorLp);
	}
}
