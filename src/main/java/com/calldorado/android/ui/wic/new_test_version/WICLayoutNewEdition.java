package com.calldorado.android.ui.wic.new_test_version;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import helper.Config;
import helper.Logger;
import helper.ViewVisibility;

import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.wic.DialogLayout;
import com.calldorado.android.ui.wic.WIContactView;
import com.calldorado.data.Search;
import com.calldorado.ui.QuickActionView;

/**
 * Caller information overlay that toggles between a collapsed and an expanded state, with a round
 * toggle button.
 */
public class WICLayoutNewEdition extends FrameLayout {
	static final String TAG = WICLayoutNewEdition.class.getSimpleName();
	Context context;
	boolean expanded;
	WICLayoutNewEdition wicView;
	public int expandedHeight;
	String phoneNumber;
	FrameLayout backgroundLayout;
	ImageView imageView;
	// Set through setFadeAnimationOnCallerName, false by default
	private boolean fadeAnimationOnCallerName;

	private String callerName;
	private String callerDescription;
	Search search;
	private Bitmap contactImage;
	private WIContactView contactView;
	private QuickActionView quickActionView;
	private DialogLayout smsDialog;
	private DialogLayout reminderDialog;
	private WindowManager smsWindowManager;
	private WindowManager reminderWindowManager;

	private void setBackgroundImgOrColor(Context context) {
		ApplicationInfo applicationInfo = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			String packageName = context.getPackageName();
			applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reads the optional "com.calldorado.bgprofile" manifest entry naming a drawable used as
		// the background image; a failed lookup or missing meta-data counts as no entry.
		String backgroundName = applicationInfo != null && applicationInfo.metaData != null ? applicationInfo.metaData.getString("com.calldorado.bgprofile") : null;
		// Without that entry the configured background colour is used instead.
		if (backgroundName != null) {
			ImageView profileImageView = new ImageView(context);
			profileImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			// The drawable is looked up by name in this app's package.
			profileImageView.setImageResource(getResources().getIdentifier(backgroundName, "drawable", context.getPackageName()));
			profileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			backgroundLayout.addView(profileImageView);
		} else {
			backgroundLayout.setBackgroundColor(XMLAttributes.getInstance(context).getBackgroundColor());
		}
	}

	/**
	 * IllegalStateException from removeView is caught and logged, so a dialog that is not attached
	 * does not crash the caller.
	 */
	final void removeSmsDialog() {
		try {
			if (smsWindowManager != null && smsDialog != null) {
				smsWindowManager.removeView(smsDialog);
			}
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		}
	}

	final void removeReminderDialog() {
		try {
			if (reminderWindowManager != null && reminderDialog != null) {
				reminderWindowManager.removeView(reminderDialog);
			}
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		}
	}

	/**
	 * Only the expanded branch resizes the view; collapsing leaves the current width and height
	 * unchanged.
	 */
	final void setExpandedState(boolean state) {
		if (state) {
			// Stretch the container view to full width and the expanded height
			ViewGroup.LayoutParams params = getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			// expandedHeight must be set beforehand, or the view gets its default of 0.
			params.height = expandedHeight;
			setLayoutParams(params);
			invalidate();
			contactView.setWicContactView(true);

			quickActionView.setVisibility(VISIBLE);
			ViewVisibility.setVisible(imageView, true);
		} else {
			contactView.setWicContactView(false);
			quickActionView.setVisibility(GONE);
			ViewVisibility.setVisible(imageView, true);
		}

	}

	/**
	 * Stores and logs the given caller description and shows the current caller name on the contact
	 * view.
	 *
	 * @param description The caller description.
	 */


	public void setCallerDescription(String description) {
		callerDescription = description;
		Logger.debug(TAG, "setCallerDescription " + description);
		if (contactView != null) {
			contactView.setName(callerName);
		}
	}

	/**
	 * The listener runs once after the next layout pass and then removes itself, so the expansion
	 * happens after the view has been measured.
	 */
	private void addExpandOnLayoutListener() {
		if (expanded == false) {

			backgroundLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Layout has been rendered

					expanded = true;
					imageView.setVisibility(VISIBLE);
					setExpandedState(true);

					invalidate();
					backgroundLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
	}


	/**
	 * Stores whether a fade animation should be used on the caller name.
	 *
	 * @param fadeAnimation Specifies whether to enable the fade animation
	 */
	public void setFadeAnimationOnCallerName(boolean fadeAnimation) {
		fadeAnimationOnCallerName = fadeAnimation;
	}

	/**
	 * Stores the contact image.
	 *
	 * @param bitmap The contact image.
	 */
	public void setContactImage(Bitmap bitmap) {
		contactImage = bitmap;
	}

	/**
	 * Sets the caller name that will be displayed on the contact view.
	 *
	 * @param name the name to set for this instance of the caller id view.
	 */
	public void setCallerName(final String name) {
		callerName = name;
		if (contactView != null) {
			contactView.setName(name);
		}
		// Auto-expansion is skipped while the name equals the configured unknown-caller name; name
		// must be non-null here.
		if (!Config.getInstance().unknownCallerName.equals(name)) {
			addExpandOnLayoutListener();
			if (contactView != null) {
				contactView.refresh();
			}
		}
		Logger.debug(TAG, "setCallerName " + name);
	}

	/**
	 * @return Returns the current caller name
	 */
	public String getCallerName() {
		return callerName;
	}

	/**
	 * @return Returns the current caller description
	 */
	public String getCallerDescription() {
		return callerDescription;
	}

	/**
	 * Sets the search response of the current call and passes its first item to the contact view.
	 *
	 * @param search The search response of the current call.
	 */
	public void setSearch(Search search) {
		this.search = search;
		// Only the first search item is used; spam recolours both the toggle button and the
		// background.
		if (contactView != null && search != null && Search.hasItems(search)) {
			boolean isBusiness = search.getItems().get(0).isBusiness();
			boolean isSpam = search.getItems().get(0).isSpam();
			if (isSpam) {
				GradientDrawable gradientDrawable = new GradientDrawable();
				gradientDrawable.setShape(GradientDrawable.OVAL);
				gradientDrawable.setColor(XMLAttributes.getInstance(context).getSpamColor());
				imageView.setBackgroundDrawable(gradientDrawable);
				backgroundLayout.setBackgroundColor(XMLAttributes.getInstance(context).getSpamColor());

				Logger.debug(TAG, "Image spam");
			}
			// Assumes the first item has at least one phone; its number is shown as the name.
			String name = search.getItems().get(0).getPhones().get(0).getNumber();
			Logger.debug(TAG, "setSearch isBusiness " + isBusiness + ", isSpam " + isSpam + ", number " + name);
			contactView.setSearchResult(isSpam, isBusiness, name);
		}
		return;
	}

	/**
	 * Sets the caller phone number.
	 *
	 * @param phoneNumber
	 */
	public void setCallerPhoneNumber(final String phoneNumber) {
		this.phoneNumber = phoneNumber;
		Logger.debug(TAG, "setCallerPhoneNumber " + phoneNumber);

	}

	/**
	 * Sets the caller address that will be displayed on the contact view.
	 *
	 */
	public void setCallerAddress(final String address) {
		Logger.debug(TAG, "setCallerAddress " + address);
		if (contactView != null) {
			contactView.setAddress(address);
		}
	}

	protected WICLayoutNewEdition(Context context) {
		super(context);
		this.context = context;
	}
}
