/*
 * Builds, in code, a plain follow-up row: an icon and a column of header and description text sit
 * in a padded horizontal row, with a separator line over the bottom edge. The constructor runs
 * buildLayout once. After that, the getters hand the icon and both text views to the adapter,
 * which fills and shows or hides them on each bind.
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

/**
 * A list row with an icon, a header, a description and a bottom separator.
 */
public class FollowUpListItemView extends FrameLayout {

	private ImageView imageView;

	private TextView headerView;
	private TextView descriptionView;

	public FollowUpListItemView(Context context) {
		super(context);
		buildLayout();
	}

	private void buildLayout() {
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

        // Gives the row an item background and makes it clickable; the adapter may later replace
        // this background with a header color or a selectable one.
        ViewUtils.setItemBackground(getContext(), this);
		setClickable(true);

		LinearLayout itemRow = new LinearLayout(getContext());
		itemRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		itemRow.setOrientation(LinearLayout.HORIZONTAL);
		itemRow.setGravity(Gravity.CENTER_VERTICAL);

		// 15 dp on all four sides, converted to pixels with the application context.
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

		// A 30 dp left margin keeps the text column clear of the icon.
		textContainerLp.setMargins(ViewUtils.dpToPx(30, getContext()), 0, 0, 0);
		textContainer.setLayoutParams(textContainerLp);
		textContainer.setOrientation(LinearLayout.VERTICAL);

		headerView = new TextView(getContext());
		headerView.setTextColor(XMLAttributes.getInstance(getContext()).getItemHeaderTextColor());
		// The header is fixed at 16 sp. The description size below comes from XMLAttributes
		// through setTextSize(float), which Android reads as sp.
		headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		headerView.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams headerViewLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		headerView.setLayoutParams(headerViewLp);

		textContainer.addView(headerView);

		descriptionView = new TextView(getContext());
		descriptionView.setTextColor(XMLAttributes.getInstance(getContext()).getItemDescriptionTextColor());
		descriptionView.setTextSize(XMLAttributes.getInstance(getContext()).getItemDescriptionTextSize());
		descriptionView.setGravity(Gravity.LEFT);
		// The description reuses the header's LayoutParams object, so a change to one set of
		// params affects both views.
		descriptionView.setLayoutParams(headerViewLp);

		textContainer.addView(descriptionView);

		itemRow.addView(textContainer);

		View separator = new View(getContext());
		LayoutParams separatorLp = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewUtils.dpToPx(
								XMLAttributes.getInstance(getContext()).getSeparatorHeight(),
						getContext())
		);
		// In a FrameLayout, bottom gravity lays the separator over the bottom edge of the row
		// instead of below it.
		separatorLp.gravity = Gravity.BOTTOM;
		separator.setLayoutParams(separatorLp);
		separator.setBackgroundColor(XMLAttributes.getInstance(getContext()).getSeparatorColor());

		// The separator is added after the row, so it draws on top of the row's bottom edge.
		addView(itemRow);
		addView(separator);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public TextView getTextHeaderView() {
		return headerView;
	}

	public TextView getTextDescriptionView() {
		return descriptionView;
	}
}
