/*
 * Builds a 48dp-high horizontal header bar with, from left to right, an optional leading image, a
 * title that fills the remaining width, a settings button and an optional close button. The
 * constructor flags pick the leading image: iconMode tints a caller-supplied ImageView, ciaMode
 * loads a drawable named in manifest meta-data, and otherwise XMLAttributes chooses between a
 * named custom logo and stored app-icon bytes. Tapping settings either sends a broadcast to the
 * host package (ciaMode) or starts SettingsActivity, while tapping the title increments a static
 * counter on SettingsActivity. In the layout editor nothing is added. refreshTitle can later hide
 * the buttons and append a separate title view.
 */
package com.calldorado.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import helper.Config;
import helper.IconProvider;
import helper.CallerInfoProvider;
import helper.Logger;
import helper.ViewUtils;

import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.SettingsActivity;
import com.calldorado.ui.views.HeaderViewAttr;

public class HeaderView extends LinearLayout {

    /**
     * Created only when the close button is enabled in the attributes.
     */
    LayoutParams closeParams;
    private TextView titleView;
    private ImageView settingsIcon;
    private ImageView closeButton;
    /**
     * Supplies the title text style and size. The title built in the constructor reads it once,
     * while refreshTitle reads it again at call time, so changes made through getHeaderViewAttr
     * affect only the refreshed title.
     */
    private HeaderViewAttr attr = new HeaderViewAttr();
    /**
     * Both mode flags stay false for the three-argument constructor.
     */
    private boolean ciaMode = false;
    private boolean iconMode = false;
    private static final String LOG_TAG = HeaderView.class.getSimpleName();
    /**
     * Forwarded as an extra when SettingsActivity is started.
     */
    private boolean isUnknownCaller = false;
    /**
     * Kept for the click handlers, which start activities, send broadcasts or finish the activity
     * through it.
     */
    Context context;

    /**
     * No icon or cia mode here; the fresh ImageView is used only if the attributes ask for a logo
     * or the app icon.
     */
    public HeaderView(Context context, AttributeSet attrs,
                      boolean showTitle) {
        super(context, attrs);
        this.context = context;
        buildHeader(context, showTitle, new ImageView(this.context));
    }

    public HeaderView(Context context, AttributeSet attrs,
                      boolean showTitle, boolean ciaMode, boolean iconMode, ImageView iconImageView, boolean isUnknownCaller) {
        super(context, attrs);
        this.context = context;
        // The flags are assigned before buildHeader because it reads them while building.
        this.ciaMode = ciaMode;
        this.iconMode = iconMode;
        this.isUnknownCaller = isUnknownCaller;
        buildHeader(context, showTitle, iconImageView);
    }

    /**
     * <p>
     * "Header" layout which hold Title + Settings icon
     * </p>
     */
    @SuppressWarnings("deprecation")
    private void buildHeader(Context context, boolean showTitle, ImageView iconImageView) {
        setTag(LOG_TAG);

        // Each dp size is converted to pixels and rounded up: at density 2.625, 48dp gives 126px
        // and 30dp gives 78.75, rounded to 79px.
        int headerHeight = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                48, context.getResources().getDisplayMetrics()));
        int iconContactSize = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                30, context.getResources().getDisplayMetrics()));
        int iconContactTextPadding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                14, context.getResources().getDisplayMetrics()));
        int iconContactLeftPadding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, context.getResources().getDisplayMetrics()));

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                headerHeight));

        // In the layout editor the bar stays empty, because every child and the background are set
        // only inside this block.
        if (!isInEditMode()) {
            setBackgroundColor(XMLAttributes.getInstance(context).getHeaderBackgroundColor());

            XMLAttributes config = XMLAttributes.getInstance(getContext());

            // If iconMode is in use, add icon
            if (this.iconMode) {
                // The supplied ImageView is made clickable, but no click listener is attached
                // here.
                iconImageView.setImageBitmap(IconProvider.getIcon( getContext(),12));

                iconImageView.setClickable(true);

                LayoutParams iconParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                iconParams.gravity = Gravity.CENTER_VERTICAL;

                int iconMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        15, context.getResources().getDisplayMetrics()));
                iconParams.setMargins(iconMargin,0,iconMargin,0);

                int iconPadding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        5, context.getResources().getDisplayMetrics()));

                Logger.d(LOG_TAG,"iconpadding " + iconPadding);

                iconImageView.setPadding(iconPadding,iconPadding,iconPadding,iconPadding);


                // SRC_IN replaces the icon's colors with the header icon color while keeping its
                // alpha, so only the shape shows.
                iconImageView.setColorFilter(new PorterDuffColorFilter(
                        XMLAttributes.getInstance(context).getHeaderIconColor(),
                        PorterDuff.Mode.SRC_IN));
                addView(iconImageView,iconParams);
            } else if (ciaMode) { // Add Cia icon
                Logger.d(LOG_TAG, "isCia ");

                ApplicationInfo app = null;
                try {
                    app = context.getPackageManager().getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // If the lookup above failed, or the manifest has no meta-data or no such key, no
                // cia logo is added.
                String icontopbarcia = app != null && app.metaData != null ? app.metaData.getString("com.calldorado.icontopbarcia") : null;
                if(icontopbarcia != null) {
                    ImageView ciaLogoView = new ImageView(context);
                    LayoutParams logoParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    logoParams.gravity = Gravity.CENTER_VERTICAL;
                    int logoWidthPadding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            XMLAttributes.getInstance(context).getHorizontalPadding(), context.getResources().getDisplayMetrics()));
                    int logoHeightPadding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            XMLAttributes.getInstance(context).getVerticalPadding(), context.getResources().getDisplayMetrics()));
                    // Margins use the horizontal padding on the left and the vertical padding top
                    // and bottom; the 14dp right padding on the view spaces the logo from the
                    // title.
                    logoParams.setMargins(logoWidthPadding, logoHeightPadding, 0, logoHeightPadding);
                    ciaLogoView.setPadding(0, 0, iconContactTextPadding, 0);
                    ciaLogoView.setImageResource(getResources().getIdentifier(
                            icontopbarcia
                            , "drawable", context.getPackageName()));
                    addView(ciaLogoView, logoParams);
                }
            } else if (config.isUseLogo()) { // Add icon from drawable
                Logger.d(LOG_TAG, "xml.isUseLogo() ");
                if (config.isUseCustomLogo()) {
                    // The logo is looked up by name among drawables; a zero id means no such
                    // drawable, and then nothing is added.
                    int resourceId = getResources().getIdentifier(config.getLogoName(), "drawable", getContext().getPackageName());
                    if (resourceId != 0) {
                        iconImageView.setImageResource(resourceId);
                        LayoutParams logoParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        logoParams.gravity = Gravity.CENTER_VERTICAL;
                        int logoWidthPadding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                XMLAttributes.getInstance(context).getHorizontalPadding(), context.getResources().getDisplayMetrics()));
                        int logoHeightPadding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                XMLAttributes.getInstance(context).getVerticalPadding(), context.getResources().getDisplayMetrics()));
                        logoParams.setMargins(logoWidthPadding, logoHeightPadding, 0, logoHeightPadding);
                        addView(iconImageView, logoParams);
                    }
                } else { // If no custom logo, use the app icon
                    try {
                        Logger.e(LOG_TAG, "use app icon");
                        // Null bytes throw on the length read and are caught below, so no icon is
                        // added; an empty array passes decoding, but the length check stops it
                        // from being added.
                        byte[] decodedAppIcon = XMLAttributes.getInstance(context).getAppIconBytes();
                        iconImageView.setImageBitmap(BitmapFactory.decodeByteArray(decodedAppIcon, 0, decodedAppIcon.length));
                        // The app icon is forced into a 30dp square with FIT_XY, with a 10dp left
                        // margin and a 14dp gap before the title.
                        LayoutParams appIconParams = new LinearLayout.LayoutParams(
                                iconContactSize,
                                iconContactSize);
                        appIconParams.gravity = Gravity.CENTER_VERTICAL;
                        appIconParams.setMargins(iconContactLeftPadding,
                                0,
                                iconContactTextPadding, 0);
                        iconImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (decodedAppIcon.length > 0) {
                            addView(iconImageView, appIconParams);
                        }
                    } catch (NullPointerException npe) {
                        Logger.e(LOG_TAG, "app_icon bitmap is missing!");
                    }
                }
            }

            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The computed dpi and density are only logged.
            int dpi = (int) (DisplayMetrics.DENSITY_DEFAULT *
                    metrics.density);
            Logger.d(LOG_TAG, "densityDpi " + dpi);
            Logger.d(LOG_TAG, "metrics.density " + metrics.density);
            final TextView textView = new TextView(context);

            if (!iconMode) {
                textView.setText(XMLAttributes.getInstance(getContext()).getHeaderTitle());
            } else {
                textView.setText(Config.getInstance().iconModeTitle);
            }

            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setSingleLine();
            textView.setTextColor(XMLAttributes.getInstance(context).getHeaderTextColor());
            textView.setTypeface(null, attr.getTextStyle());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    attr.getTextSize());

            textView.setPadding(0, 0, 0, 0);
            // Zero width with weight 1 makes the title take all the space left between the leading
            // image and the trailing buttons; long titles stay on one line with an ellipsis.
            LayoutParams params = new LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are counted only while SettingsActivity has counting switched on.
                    if (SettingsActivity.countTitleClicks) {
                        SettingsActivity.titleClickCount += 1;
                    }
                }
            });

            addView(textView, params);



            settingsIcon = new ImageView(context);
            settingsIcon.setClickable(true);
            int topPadding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    XMLAttributes.getInstance(context).getVerticalPadding(), context.getResources().getDisplayMetrics()));
            LayoutParams lpd = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // The settings button gets the vertical padding above and below and a 10dp right
            // margin.
            lpd.setMargins(0, topPadding, iconContactLeftPadding, topPadding);
            lpd.gravity = Gravity.CENTER;

            if (showTitle) {

                // Id 8000 is set on a view that is not added here; it is added later only by
                // refreshTitle.
                titleView = new TextView(getContext());
                titleView.setId(8000);
            }

            if (titleView != null) {
                if (!showTitle) {
                    titleView.setVisibility(View.GONE);
                }
            }
            // The same attribute is checked again before the listener is set and before the button
            // is added, so closeButton exists at both points.
            if(XMLAttributes.getInstance(context).isShowCloseButton()){
                closeButton = new ImageView(context);
                closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                closeParams.gravity = Gravity.CENTER;
            }

            // Both branches use the same icon and color; the first sets the filter on the
            // ImageView, the second on its drawable.
            if (XMLAttributes.getInstance(context).isFilterSettingsIconView()) {
                settingsIcon.setImageBitmap(IconProvider.getIcon( getContext(),30));

                PorterDuffColorFilter filter = new PorterDuffColorFilter(
                        XMLAttributes.getInstance(context).getSettingsIconColor(),
                        PorterDuff.Mode.SRC_IN);
                settingsIcon.setColorFilter(filter);
            } else {

                settingsIcon.setImageBitmap(IconProvider.getIcon( getContext(),30));

                PorterDuffColorFilter filter = null;
                filter = new PorterDuffColorFilter(
                        XMLAttributes.getInstance(context)
                                .getSettingsIconColor(),
                        PorterDuff.Mode.SRC_IN);
                settingsIcon.getDrawable().setColorFilter(filter);


            }

            //opens the SettingsActivity
            int iconPadding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    3, context.getResources().getDisplayMetrics()));
            settingsIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            settingsIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {


                    Logger.d(LOG_TAG, "Settings is activated.");
                    if (ciaMode) { // if cia send a broadcast to open settings
                        Intent settingsBroadcast = new Intent("com.ciamedia.caller.id.OPEN_SETTINGS_FROM_CALLDORADO");
                        // The broadcast is limited to the host package from the client config and
                        // carries a boolean extra marking where it came from.
                        settingsBroadcast.setPackage(CallerInfoProvider.getInstance(HeaderView.this.context).getClientConfig().getHostPackageName());
                        settingsBroadcast.putExtra("fromCalldorado", true);
                        HeaderView.this.context.sendBroadcast(settingsBroadcast);
                    } else {
                        Intent settingsIntent = new Intent(HeaderView.this.context, SettingsActivity.class);
                        settingsIntent.putExtra("package_name", CallerInfoProvider.getInstance(HeaderView.this.context).getClientConfig().getHostPackageName());
                        // NEW_TASK lets the activity start from a non-Activity context, CLEAR_TOP
                        // reuses an existing SettingsActivity in the task, and the screen is kept
                        // out of recents.
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        settingsIntent.putExtra("ShowCurrentScreen", true);
                        settingsIntent.putExtra("isUnknownCaller", isUnknownCaller);
                        HeaderView.this.context.startActivity(settingsIntent);
                    }
                }
            });

            // In ciaMode the settings button is still added but hidden; in iconMode it is never
            // added.
            if (ciaMode) {
                settingsIcon.setVisibility(View.GONE);
            }

            ViewUtils.applyIconClickEffect(context, settingsIcon, true);

            if(XMLAttributes.getInstance(context).isShowCloseButton()) {
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d(LOG_TAG, "Close is choosen...");
                        ((Activity) HeaderView.this.context).finish();
                    }
                });

                closeButton.setBackgroundDrawable(ViewUtils.createStateDrawable("#D4D4D4", "#00000000"));
                int rightPaddingCloseButton = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        XMLAttributes.getInstance(context).getHorizontalPadding(), context.getResources().getDisplayMetrics()));
                closeButton.setPadding(0, 0, rightPaddingCloseButton, 0);
            }
            // The add order here fixes the left-to-right order: leading image, title, settings,
            // then close.
            if (!iconMode) {
                addView(settingsIcon, lpd);
            }
            if(XMLAttributes.getInstance(context).isShowCloseButton()) {
                addView(closeButton, closeParams);
            }
        }

    }

    /**
     * Returns the live instance, not a copy.
     */
    public HeaderViewAttr getHeaderViewAttr() {
        return attr;
    }

    /**
     * Hides the header icons and shows the title view.
     */
    public void refreshTitle() {
        // Call at most once, and only on a header built with showTitle true: titleView exists only
        // then, and a view that already has a parent cannot be added again.
        if (settingsIcon != null) {
            settingsIcon.setVisibility(View.GONE);
        }

        if (XMLAttributes.getInstance(getContext()).isShowCloseButton()) {
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
        }

        titleView.setText(Config.getInstance().refreshedTitle);

        titleView.setTextColor(XMLAttributes.getInstance(context).getHeaderTextColor());
        titleView.setTypeface(null, attr.getTextStyle());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                attr.getTextSize());

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // The title is appended after the close button, so it lands at the end of the bar, after
        // the weighted title built earlier.
        addView(titleView, params);

    }


}
