/*
 * Backs a list of AbEntry items, drawing ad rows as BannerViewSimple and all other rows as
 * ABEntryView. getItemViewType sorts each position into one of two view types, and getView builds
 * or reuses a row of that type, caching its child views in a ViewHolder stored as the view's tag.
 * Ordinary rows are filled from the entry: icon, category color, title, description, rating and a
 * call button. Ad rows take the single ad view from the CallerIdActivity's AdLoader. That ad view
 * moves to whichever ad row was bound last.
 */
package com.calldorado.ui.FollowUpList;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.AbEntry;
import common.AdLoader;
import common.CallHelper;
import common.IconProvider;
import common.Logger;
import common.ViewUtils;

import com.calldorado.android.XMLAttributes;
import com.calldorado.ui.CallerIdActivity;
import com.calldorado.ui.ab.ABEntryView;
import com.calldorado.ui.views.CircleImageView;
import com.calldorado.ui.views.CustomRatingBar;

import java.util.ArrayList;

public class ABListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AbEntry> items;
	/**
	 * Captured once, when the adapter is created, so every later bind uses the activity instance
	 * that existed at that moment.
	 */
	private CallerIdActivity callerIdActivity = CallerIdActivity.getInstance();

	public ABListAdapter(Context context, ArrayList<AbEntry> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getItemViewType(int pos) {
		// Type 200 entries are ad banners
		if(items.get(pos).getType() == 200)
		{
			return 1;
		}
		else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the values getItemViewType returns (0 and 1), so the list only hands back
		// recycled views of the same type.
		return 2;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		int type = getItemViewType(position);
		ViewHolder holder;
		// A fresh row is built only when there is no recycled view; otherwise the holder from the
		// tag is reused, since its type already matches this position.
		if (view == null)
		{
			holder = new ViewHolder();
			if(type == 1)
			{
				view = new BannerViewSimple(context);

				holder.adContainer = ((BannerViewSimple)view).getAdviewContainer();
			}
			else
			{
				view = new ABEntryView(context);

				// Only the ABEntryView fields are set for type 0 rows; adContainer stays null in
				// these holders.
				holder.imageFrame = ((ABEntryView)view).getAbImageFrame();
				holder.imageView = ((ABEntryView)view).getAbImageView();
				holder.titleView = ((ABEntryView)view).getAbTitleView();
				holder.descriptionView = ((ABEntryView)view).getAbDescriptionView();
				holder.ratingBar = ((ABEntryView)view).getAbRatingBar();
				holder.callButton = ((ABEntryView)view).getAbCallButton();
			}

			view.setTag(holder);
		}
		else {
			holder = (ViewHolder) view.getTag();
		}

		final AbEntry entry = (AbEntry)getItem(position);

		if(type == 0){

			holder.imageView.setImageBitmap(IconProvider.getIconBitmap(context, 36));
			// The frame's background must be a GradientDrawable, or this cast throws; its color is
			// changed in place for each bind.
			final GradientDrawable gradientDrawable = (GradientDrawable) holder.imageFrame.getBackground();

			// Category 1, 2 or 3 picks its own color; any other value, such as 0 or 7, falls back
			// to the category-one color.
			switch (entry.getCategory()){
				case 1:
					gradientDrawable.setColor(XMLAttributes.getInstance(context).getAbCategoryOneColor());
					break;
				case 2:
					gradientDrawable.setColor(XMLAttributes.getInstance(context).getAbCategoryTwoColor());
					break;
				case 3:
					gradientDrawable.setColor(XMLAttributes.getInstance(context).getAbCategoryThreeColor());
					break;
				default :
					gradientDrawable.setColor(XMLAttributes.getInstance(context).getAbCategoryOneColor());
			}

			// A null or empty title or description clears the text left by a recycled row.
			if(entry.getTitle() != null && !TextUtils.isEmpty(entry.getTitle())){
				holder.titleView.setText(entry.getTitle());
				holder.titleView.setTextColor(XMLAttributes.getInstance(context).getAbTitleTextColor());
			}
			else {
				holder.titleView.setText("");
			}

			if(entry.getDescription() != null && !TextUtils.isEmpty(entry.getDescription())){
				holder.descriptionView.setText(entry.getDescription());
				holder.descriptionView.setTextColor(XMLAttributes.getInstance(context).getAbDescriptionTextColor());
			}
			else {
				holder.descriptionView.setText("");
			}

			// A rating of zero or below hides the bar, so a recycled row does not keep showing an
			// earlier entry's score.
			if(entry.getRating() > 0) {
				holder.ratingBar.setScore(entry.getRating());
				holder.ratingBar.setVisibility(View.VISIBLE);
			}
			else {
				holder.ratingBar.setVisibility(View.GONE);
			}

			// A new listener replaces the old one on each bind, so a recycled button dials the
			// number of the entry shown now; a null or empty number does nothing.
			holder.callButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(entry.getPhoneNumber() != null && !TextUtils.isEmpty(entry.getPhoneNumber())){
						Logger.log("ABListAdapter", "Item phone number: "+entry.getPhoneNumber());
						CallHelper.call(context, entry.getPhoneNumber());
					}
				}
			});

			ViewUtils.setSelectableBackground(context, holder.callButton, true);


		}
		else if( type == 1){
			// If there is no loader or no ad view, or the ad is not meant to be in the list, the
			// container is left as it was.
			AdLoader adLoader = callerIdActivity.getAdLoader();
			if(adLoader != null)
			{
				ViewGroup adView = adLoader.getAdView();
				if(adView != null) {
					Logger.log("TEST", "adView different from null");
					if (callerIdActivity.isAdInList()) {
						Logger.log("TEST", "inlist");
						// Android refuses to add a view that already has a parent, so the ad is
						// first detached from any row that showed it before.
						ViewGroup parent = (ViewGroup) adView.getParent();
						if(parent != null)
						{
							parent.removeView(adView);
						}
						holder.adContainer.removeAllViews();
						holder.adContainer.addView(adView);
					}
				}
			}
		}

		return view;
	}

	/**
	 * Caches child views so binding does not search the row each time; only the fields for the
	 * row's own type are filled.
	 */
	static final class ViewHolder {
		FrameLayout imageFrame;
		CircleImageView imageView;
		TextView titleView;
		TextView descriptionView;
		CustomRatingBar ratingBar;
		ImageButton callButton;
		LinearLayout adContainer;
	}

}
