/*
 * Builds, in code, a re-engagement row with two layouts stacked in one FrameLayout. One is a
 * padded icon-and-header row; the other is a centered banner image. A separator line runs over the
 * bottom edge. The adapter shows either the row or the banner by toggling visibility through the
 * getters, and it sets the backgrounds.
 */
package com.calldorado.ui.FollowUpList;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.ViewUtils;

import com.calldorado.android.XMLAttributes;

public class ReEngagementItemView extends FrameLayout{

	private ImageView imageView;
	private TextView headerView;
	private ImageView bannerImageView;

	public ReEngagementItemView(Context context) {
		super(context);
		buildLayout();
	}

	/**
	 * Unlike FollowUpListItemView, this layout sets no item background and no clickable flag; the
	 * adapter supplies a selectable background for non-banner rows.
	 */
	private void buildLayout() {
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout itemRow = new LinearLayout(getContext());
		itemRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		itemRow.setOrientation(LinearLayout.HORIZONTAL);
		itemRow.setGravity(Gravity.CENTER_VERTICAL);

		// 15 dp of padding on all sides, matching the plain follow-up row.
		int padding = ViewUtils.dpToPx(15, getContext().getApplicationContext());

		itemRow.setPadding(padding, padding, padding, padding);

		imageView = new ImageView(getContext());
		LinearLayout.LayoutParams imageViewLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		imageView.setLayoutParams(imageViewLp);

		itemRow.addView(imageView);
		LinearLayout textContainer = new LinearLayout(getContext());
		LinearLayout.LayoutParams textContainerLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);

		textContainerLp.setMargins(ViewUtils.dpToPx(30, getContext()), 0, 0, 0);
		textContainer.setLayoutParams(textContainerLp);
		textContainer.setOrientation(LinearLayout.VERTICAL);

		headerView = new TextView(getContext());
		headerView.setTextColor(XMLAttributes.getInstance(getContext()).getItemHeaderTextColor());
		headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		headerView.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams headerViewLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		headerView.setLayoutParams(headerViewLp);



		textContainer.addView(headerView);



		itemRow.addView(textContainer);

		// The banner and itemRow share the FrameLayout and overlap, centered in the row. Only one
		// is meant to be visible at a time, as the adapter sets.
		bannerImageView = new ImageView(getContext());
		LayoutParams bannerLp = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);

		bannerLp.gravity = Gravity.CENTER;

		bannerImageView.setLayoutParams(bannerLp);

		View separator = new View(getContext());
		LayoutParams separatorLp = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewUtils.dpToPx(
								XMLAttributes.getInstance(getContext()).getSeparatorHeight(),
						getContext())
		);
		// Bottom gravity lays the separator over the row's bottom edge instead of adding height.
		separatorLp.gravity = Gravity.BOTTOM;
		separator.setLayoutParams(separatorLp);
		separator.setBackgroundColor(XMLAttributes.getInstance(getContext()).getSeparatorColor());

		// Order sets drawing order: the row first, then the banner, and the separator last, on top
		// of both.
		addView(itemRow);
		addView(bannerImageView);
		addView(separator);
	}


	/**
	 * Returns the row itself, so a background set through this getter covers the whole item,
	 * banner included.
	 */
	public FrameLayout getItemRow() {
		return this;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public TextView getTextHeaderView() {
		return headerView;
	}


	public ImageView getBannerImageView() {
		return bannerImageView;
	}
}
