/*
 * Backs the follow-up list with three row types: ad banners (BannerViewSimple), re-engagement rows
 * (ReEngagementItemView) and plain items (FollowUpListItemView). getItemViewType maps each item's
 * type code to a view type, and getView reuses or builds a row of that type, caching its children
 * in a shared ViewHolder. Binding resets visibility, colors and images on every call, so a
 * recycled row does not keep another item's state. Ad rows take the one ad view from the
 * CallerIdActivity's AdLoader.
 */
package com.calldorado.ui.FollowUpList;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.AdLoader;
import common.FollowUpItem;
import common.Logger;
import common.ViewUtils;

import com.calldorado.android.XMLAttributes;
import com.calldorado.ui.CallerIdActivity;

import java.util.ArrayList;

public class FollowUpListAdapter extends BaseAdapter {



	private Context context;
	private ArrayList<FollowUpItem> items;
	/**
	 * Taken once, at construction; later binds use that same instance for titles and the ad
	 * loader.
	 */
	private CallerIdActivity callerIdActivity = CallerIdActivity.getInstance();
	private FollowUpListItemCallback itemCallback;

	public FollowUpListAdapter(Context context, ArrayList<FollowUpItem> items) {
        // items is dereferenced here, so a null list fails when the adapter is created rather than
        // later.
        Logger.log("FollowUpListAdapter", "dataset.size = "+items.size());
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
		// Type 210 is a re-engagement row, type 200 an ad banner
		FollowUpItem item = items.get(pos);
		// Codes 210 and 200 map to view types 2 and 1; every other code, including 180 and 100,
		// becomes a plain row of type 0.
		if(item.getType() == 210){
			return 2;
		}
		else if(item.getType() == 200)
		{
			return 1;
		}
		else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Matches the three values 0, 1 and 2 from getItemViewType, which keeps recycled rows
		// paired with holders of the right shape.
		return 3;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		int type = getItemViewType(position);
		ViewHolder holder;
		if (view == null)
		{
			holder = new ViewHolder();
			if(type == 1) {
				view = new BannerViewSimple(context);
				holder.adContainer = ((BannerViewSimple)view).getAdviewContainer();
			}
			else if(type == 2) {
				view = new ReEngagementItemView(context);
				// getItemRow returns the ReEngagementItemView itself, so itemRow is the whole row.
				holder.itemRow = ((ReEngagementItemView)view).getItemRow();

				holder.reEngagementImage = ((ReEngagementItemView)view).getImageView();
				holder.reEngagementHeader = ((ReEngagementItemView)view).getTextHeaderView();
				holder.bannerImage = ((ReEngagementItemView)view).getBannerImageView();
			}
			else {
				view = new FollowUpListItemView(context);
				holder.icon = ((FollowUpListItemView)view).getImageView();
				holder.headerView = ((FollowUpListItemView)view).getTextHeaderView();
				holder.descriptionView = ((FollowUpListItemView)view).getTextDescriptionView();
			}
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder) view.getTag();
		}
		final FollowUpItem item = (FollowUpItem)getItem(position);
		if(type == 0) {
			// Type 180 rows act as section headers: the icon is hidden but keeps its space, and
			// the header colors replace the row background. Other rows restore a visible icon and
			// a selectable background, undoing a recycled header's look.
			if(item.getType() == 180){
				holder.icon.setVisibility(View.INVISIBLE);
				holder.headerView.setTextColor(XMLAttributes.getInstance(context).getSectionHeaderTextColor());
				view.setBackgroundColor(XMLAttributes.getInstance(context).getSectionHeaderBackgroundColor());
			}
			else{
				holder.icon.setVisibility(View.VISIBLE);
				ViewUtils.setSelectableBackground(context, view, false);
				holder.headerView.setTextColor(XMLAttributes.getInstance(context).getListItemTextColor());

			}
			// Clearing the drawable when there is no icon means the tint check below sees null and
			// skips tinting.
			if(item.getIcon() != null) {
				holder.icon.setImageBitmap(item.getIcon());
			}
			else {
				holder.icon.setImageDrawable(null);
			}

			// Tints the icon when this item has one; a recycled row's icon is cleared above.
			if(holder.icon.getDrawable() != null)
			{
				ViewUtils.tintImage(holder.icon, XMLAttributes.getInstance(context).getIconTintColor());
			}

			if(item.getTitle() != null && ! TextUtils.isEmpty(item.getTitle())) {
				// Type 100 rows show the activity's follow-up title 0 instead of the item's own
				// title, with null shown as empty text. The description is hidden whenever a title
				// exists, but keeps its earlier visibility when the title is empty.
				if(item.getType() == 100){

					holder.descriptionView.setVisibility(View.GONE);
					holder.headerView.setText(callerIdActivity.getFollowUpTitle(0) == null ? "" : callerIdActivity.getFollowUpTitle(0));
				}
				else{
					holder.descriptionView.setVisibility(View.GONE);
					holder.headerView.setText(item.getTitle());
				}
			}
			else {
				holder.headerView.setText("");
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(itemCallback != null){
					}
				}
			});
		}
		else if( type == 1){
			// Only one ad view exists. Binding a second ad row detaches it from the first one, so
			// the ad always appears in the last ad row bound.
			AdLoader adLoader = callerIdActivity.getAdLoader();
			if(adLoader != null)
			{
				ViewGroup adView = adLoader.getAdView();
				if(adView != null) {
					Logger.log("TEST", "adView different from null");
					if (callerIdActivity.isAdInList()) {
						Logger.log("TEST", "inlist");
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
		else if(type == 2){
			// Banner rows hide icon and header and show only the image; a null banner image clears
			// the previous bitmap.
			if(item.isBanner()){
				holder.reEngagementImage.setVisibility(View.GONE);
				holder.reEngagementHeader.setVisibility(View.GONE);
				holder.bannerImage.setVisibility(View.VISIBLE);
				if(item.getBannerImage() != null){
					holder.bannerImage.setImageBitmap(item.getBannerImage());
				}
				else {
					holder.bannerImage.setImageDrawable(null);
				}
			}
			else {
				// Only non-banner rows get a selectable background; banner rows keep whatever
				// background the row already has.
				ViewUtils.setSelectableBackground(context, holder.itemRow, false);
				holder.reEngagementImage.setVisibility(View.VISIBLE);
				holder.reEngagementHeader.setVisibility(View.VISIBLE);
				holder.bannerImage.setVisibility(View.GONE);
				if(item.getIcon() != null){
					holder.reEngagementImage.setImageBitmap(item.getIcon());
				}
				else {
					holder.reEngagementImage.setImageDrawable(null);
				}
				// Tinting runs only when an icon was set just above.
				if(holder.reEngagementImage.getDrawable() != null)
				{
					ViewUtils.tintImage(holder.reEngagementImage, XMLAttributes.getInstance(context).getIconTintColor());
				}
				// The text color is applied only with a non-empty title; empty titles just clear
				// the text.
				if(item.getTitle() != null && !TextUtils.isEmpty(item.getTitle())){
					holder.reEngagementHeader.setTextColor(XMLAttributes.getInstance(context).getListItemTextColor());
					holder.reEngagementHeader.setText(item.getTitle());
				}
				else {
					holder.reEngagementHeader.setText("");
				}
			}

		}

		return view;
	}

	/**
	 * One holder class serves all three row types. Fields for the other types stay null, so a
	 * holder is only safe with rows of the type it was built for.
	 */
	static final class ViewHolder {
		ImageView icon;
		TextView headerView;
		TextView descriptionView;
		LinearLayout adContainer;
		FrameLayout itemRow;
		ImageView reEngagementImage;
		TextView reEngagementHeader;
		ImageView bannerImage;
	}

}
