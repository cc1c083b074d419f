/*
 * Declares a FrameLayout row type that exposes getters for an image, title, description, rating
 * bar, install button and sponsored label. Its protected constructor only passes the context to
 * FrameLayout and adds no child views.
 */
package com.calldorado.ui.FollowUpList;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calldorado.ui.views.CustomRatingBar;

public class BannerView extends FrameLayout {
	private ImageView imageView;
	private TextView titleView;
	private TextView descriptionView;
	private CustomRatingBar ratingBar;
	private Button installButton;
	private TextView sponsoredView;

	/**
	 * Each getter returns the field exactly as held; nothing here creates or assigns it.
	 */
	public ImageView getBannerImageView() {
		return imageView;
	}

	public TextView getBannerTitleTextView() {
		return titleView;
	}

	public TextView getBannerDescriptionTextView() {
		return descriptionView;
	}

	public CustomRatingBar getBannerRatingBar() {
		return ratingBar;
	}

	public Button getBannerInstallButton() {
		return installButton;
	}

	public TextView getBannerSponsoredTextView() {
		return sponsoredView;
	}

	/**
	 * Passes the given context on to FrameLayout.
	 */
	protected BannerView(Context context) {
		super(context);
	}
}
