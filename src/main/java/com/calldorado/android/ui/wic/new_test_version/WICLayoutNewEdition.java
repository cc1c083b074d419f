/*
 * Shows caller information during a call in a frame that switches between a collapsed and an
 * expanded state. Setters store the caller's name, description, number and search result, and push
 * them onto the contact view when one exists. A known caller name registers a one-shot layout
 * listener that expands the view once it has been laid out. A round toggle button, built after
 * first layout, flips the state on each tap. The nested static listeners and callbacks reach this
 * view through their layout field, which must be set before they fire. They close the SMS and
 * reminder dialog windows, restore visibility and, on send or set, update stats and send the SMS
 * or schedule the reminder.
 */
package com.calldorado.android.ui.wic.new_test_version;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import helper.AlphaAnimator;
import helper.CallerInfoProvider;
import helper.Config;
import helper.IconProvider;
import helper.Logger;
import helper.ReminderTask;
import helper.ViewUtils;
import helper.ViewVisibility;

import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.wic.DialogLayout;
import com.calldorado.android.ui.wic.WIContactView;
import com.calldorado.data.Search;
import com.calldorado.ui.Dialogs.DialogHandler;
import com.calldorado.ui.QuickActionView;

public class WICLayoutNewEdition extends FrameLayout {
	static final String TAG = WICLayoutNewEdition.class.getSimpleName();
	Context context;
	/**
	 * True while expanded; set by the expand-on-layout listener and flipped by the toggle button's
	 * click handler.
	 */
	boolean expanded;
	/**
	 * The toggle-button listener unregisters itself from this view's tree observer, so it must be
	 * the view that listener was added to.
	 */
	WICLayoutNewEdition wicView;
	/**
	 * Height in pixels applied to the layout params when expanding; width becomes MATCH_PARENT.
	 */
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

	/**
	 * Fills backgroundLayout either with a center-cropped image named in the app's manifest
	 * meta-data or, when no name is present, with the configured background color.
	 */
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
		if (backgroundName != null) {
			ImageView profileImageView = new ImageView(context);
			profileImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			// The name is resolved among this package's drawables, so "bg_profile" would load the
			// drawable of that name.
			profileImageView.setImageResource(getResources().getIdentifier(backgroundName, "drawable", context.getPackageName()));
			profileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			backgroundLayout.addView(profileImageView);
		} else {
			backgroundLayout.setBackgroundColor(XMLAttributes.getInstance(context).getBackgroundColor());
		}
	}

	/**
	 * Removes the SMS dialog window only when both it and its window manager exist; only
	 * IllegalStateException is caught and printed, so other exceptions from removeView propagate.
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

	/**
	 * Same guard as removeSmsDialog, applied to the reminder dialog window.
	 */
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
	 * Requires layout params to be present, since the expanded branch writes into them. Collapsing
	 * hides the quick-action view but leaves the toggle visible in both branches;
	 * CollapseOnLayoutListener hides the toggle separately.
	 */
	final void setExpandedState(boolean state) {
		if (state) {
			// Stretch the container view to full width and the expanded height
			ViewGroup.LayoutParams params = getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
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

	private void addExpandOnLayoutListener() {
		// Skips registration once expanded. Two calls before a layout pass register two listeners,
		// and each of them expands once and then removes itself.
		if (expanded == false) {

			backgroundLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Layout has been rendered

					expanded = true;
					imageView.setVisibility(VISIBLE);
					setExpandedState(true);

					invalidate();
					// Without removal, every later layout pass would expand again and undo a
					// collapse made with the toggle button.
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
		// Only a name other than the unknown-caller placeholder expands the view and refreshes the
		// contact view; the placeholder leaves the collapsed state untouched.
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
		// Only the first search item is used. A spam item paints the toggle's oval and the
		// background with the spam color, so imageView must already exist by then.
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
			// Reads the first phone of the first item, so that item needs at least one phone entry
			// or the list access throws.
			String number = search.getItems().get(0).getPhones().get(0).getNumber();
			Logger.debug(TAG, "setSearch isBusiness " + isBusiness + ", isSpam " + isSpam + ", number " + number);
			contactView.setSearchResult(isSpam, isBusiness, number);
		}
	}

	/**
	 * Sets the caller phone number.
	 *
	 * @param phoneNumber
	 */
	public void setCallerPhoneNumber(final String phoneNumber) {
		// Stored for the SMS and reminder callbacks, which send to and schedule for this number.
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

	/**
	 * One-shot layout listener that collapses the view and hides the toggle; it unregisters from
	 * backgroundLayout's observer, so it must be registered there.
	 */
	static final class CollapseOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		WICLayoutNewEdition layout;

		@Override
		public void onGlobalLayout() {
			layout.invalidate();
			layout.setExpandedState(false);
			layout.imageView.setVisibility(View.GONE);
			layout.backgroundLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}

	/**
	 * Both outcomes make the layout visible again and close the dialog window. A sent message also
	 * updates the stats and then sends the text to the stored phone number.
	 */
	static final class SmsDialogCallback implements DialogHandler.SMSCallback {
		WICLayoutNewEdition layout;

		@Override // com.calldorado.ui.Dialogs.DialogHandler.SMSCallback
		public void onSmsSent(String message) {
			layout.setVisibility(View.VISIBLE);
			layout.removeSmsDialog();
			CallerInfoProvider.getInstance(layout.context).getStatsHandler().update(layout.context.getApplicationContext());
			ViewUtils.sendSms(layout.context, layout.phoneNumber, message);
		}

		@Override
		public void onSmsCancelled() {
			layout.setVisibility(View.VISIBLE);
			layout.removeSmsDialog();
		}
	}

	/**
	 * Closes the SMS dialog window only; the layout's visibility is left as it is.
	 */
	static final class DismissSmsDialogListener implements View.OnClickListener {
		WICLayoutNewEdition layout;

		@Override
		public void onClick(View view) {
			layout.removeSmsDialog();
		}
	}

	/**
	 * A set reminder starts a ReminderTask with the stored number, the chosen time and the current
	 * search before restoring the layout and updating stats; cancelling just restores and closes.
	 */
	static final class ReminderDialogCallback implements DialogHandler.ReminderCallback {
		WICLayoutNewEdition layout;

		@Override // com.calldorado.ui.Dialogs.DialogHandler.ReminderCallback
		public void onReminderSet(long time) {
			new ReminderTask(layout.context, layout.phoneNumber, time, layout.search).execute();
			layout.setVisibility(View.VISIBLE);
			layout.removeReminderDialog();
			CallerInfoProvider.getInstance(layout.context).getStatsHandler().update(layout.context.getApplicationContext());
		}

		@Override
		public void onReminderCancelled() {
			layout.setVisibility(View.VISIBLE);
			layout.removeReminderDialog();
		}
	}

	/**
	 * Closes the reminder dialog window only, without touching the layout's visibility.
	 */
	static final class DismissReminderDialogListener implements View.OnClickListener {
		WICLayoutNewEdition layout;

		@Override
		public void onClick(View view) {
			layout.removeReminderDialog();
		}
	}

	/**
	 * One-shot layout listener that, once the view has a size, creates the round toggle button
	 * near the bottom and wires its click to flip the expanded state.
	 */
	static final class PlaceToggleButtonOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		WICLayoutNewEdition layout;

		@Override
		public void onGlobalLayout() {
			int imageViewRadius = ViewUtils.dpToPx(20, layout.context);

			// x and y are only logged; the button's position comes from the translations below.
			int x = layout.getWidth() / 2;
			int y = layout.getHeight() - imageViewRadius;
			Logger.debug(WICLayoutNewEdition.TAG, "X: " + x + ", Y:" + y);
			final int imageViewPadding = ViewUtils.dpToPx(14, layout.context);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

			// Replaces whatever imageView held, so a spam color set on an earlier image view by
			// setSearch is not carried over to this button.
			layout.imageView = new ImageView(layout.context);
			layout.imageView.setImageBitmap(IconProvider.getIcon(layout.context, 11));
			layout.imageView.setPadding(imageViewPadding, imageViewPadding, imageViewPadding, imageViewPadding);
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setShape(GradientDrawable.OVAL);
			gradientDrawable.setColor(XMLAttributes.getInstance(layout.context).getBackgroundColor());
			layout.imageView.setBackgroundDrawable(gradientDrawable);

			layout.addView(layout.imageView, layoutParams);

			// The new button has not been laid out yet, so this width is normally 0.
			Logger.debug(WICLayoutNewEdition.TAG, "imv.getWidth()/2 " + layout.imageView.getWidth() / 2);
			// Translation goes through the proxy where the platform needs it
			// Shifts the button left of centre by 20 dp; for a 400 px wide layout at density 2 this is
			// 200 - 40 = 160 px.
			float translationX = layout.getWidth() / 2 - ViewUtils.dpToPx(20, layout.context);
			if (AlphaAnimator.needsProxy) {
				AlphaAnimator.wrap(layout.imageView).setTranslationX(translationX);
			} else {
				layout.imageView.setTranslationX(translationX);
			}
			// Places the button 40 dp above the bottom edge; for a 300 px tall layout at density 2
			// this is 300 - 80 = 220 px.
			float translationY = layout.getHeight() - ViewUtils.dpToPx(40, layout.context);
			if (AlphaAnimator.needsProxy) {
				AlphaAnimator.wrap(layout.imageView).setTranslationY(translationY);
			} else {
				layout.imageView.setTranslationY(translationY);
			}
			ViewUtils.applyStyle(layout.imageView);
			layout.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is updated after the state change, mirroring what the new state
					// shows.
					if (layout.expanded) {
						layout.setExpandedState(false);
						layout.expanded = false;
					} else {
						layout.setExpandedState(true);
						layout.expanded = true;
					}
				}
			});


			// Without removal, each layout pass would add another toggle button.
			layout.wicView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}
}
