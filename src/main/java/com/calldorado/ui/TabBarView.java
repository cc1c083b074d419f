/*
 * Builds a two-tab bar: two equal-width tabs, each with a centered bold label and a colored
 * indicator line at its bottom. The only state is isLeftSelected; updateTabState maps it onto the
 * label colors and indicator visibility. The tab click listeners flip it, redraw, and then notify
 * an optional OnTabBarClickCallback. The left tab starts selected, and clicking the tab that is
 * already selected changes nothing and fires no callback.
 */
package com.calldorado.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import helper.Config;
import helper.ViewUtils;

import com.calldorado.android.XMLAttributes;

public class TabBarView extends LinearLayout {
    /**
     * True while the left tab is selected; it starts true, so the bar opens on the left tab.
     */
    private boolean isLeftSelected = true;
    private View leftIndicator;
    private View rightIndicator;
    private TextView leftLabel;
    private TextView rightLabel;
    /**
     * Null until setOnTabBarClickCallback is called; clicks before then still switch tabs but
     * notify no one.
     */
    private OnTabBarClickCallback tabBarClickCallback;

    /**
     * Constructor for the TabBarView, immediately builds the layout.
     *
     * @param context
     */
    public TabBarView(Context context) {
        super(context);
        buildLayout(context);
    }

    /**
     * Builds the layout for the view.
     *
     * @param context
     */
    private void buildLayout(final Context context) {
        // The height is the quick action height minus 2 dp plus the indicator height.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(XMLAttributes.getInstance(context).getQuickActionHeight() - 2 + XMLAttributes.getInstance(context).getTabIndicatorHeight(), context)));
        // With a quick action height of 48 and an indicator height of 4, the bar is 48 - 2 + 4 =
        // 50 dp tall.
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(XMLAttributes.getInstance(context).getTabBarBackgroundColor());

        // Create the left tab button --------------------------------
        RelativeLayout leftTab = new RelativeLayout(context);
        // Width 0 with weight 1 on both tabs splits the bar in half, whatever the label lengths.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        ll.weight = 1;
        leftTab.setLayoutParams(ll);
        leftTab.setClickable(true);
        ViewUtils.applyClickBackground(context, leftTab);

        leftLabel = new TextView(context);
        RelativeLayout.LayoutParams rlLabel = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlLabel.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        leftLabel.setLayoutParams(rlLabel);
        leftLabel.setGravity(Gravity.CENTER);
        leftLabel.setTypeface(null, Typeface.BOLD);
        // The label text comes from the shared Config instance rather than from a constructor
        // argument.
        leftLabel.setText(Config.getInstance().leftTabText);

        leftLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, XMLAttributes.getInstance(context).getTabTextSize());



        leftTab.addView(leftLabel);
        leftIndicator = new View(context);
        // The indicator spans the full tab width, is as tall as the tab indicator height, and is
        // pinned to the tab's bottom edge.
        RelativeLayout.LayoutParams rlIndicator = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(XMLAttributes.getInstance(context).getTabIndicatorHeight(), context));
        rlIndicator.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        leftIndicator.setLayoutParams(rlIndicator);
        leftIndicator.setBackgroundColor(XMLAttributes.getInstance(context).getTabIndicatorColor());
        leftTab.addView(leftIndicator);

        // Create the right tab button -------------------------------
        RelativeLayout rightTab = new RelativeLayout(context);
        ll = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        ll.weight = 1;
        rightTab.setLayoutParams(ll);
        rightTab.setClickable(true);
        ViewUtils.applyClickBackground(context, rightTab);

        rightLabel = new TextView(context);
        rlLabel = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlLabel.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rightLabel.setLayoutParams(rlLabel);

        rightLabel.setGravity(Gravity.CENTER);
        rightLabel.setText(Config.getInstance().rightTabText);
        rightLabel.setTypeface(null, Typeface.BOLD);
        rightLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, XMLAttributes.getInstance(context).getTabTextSize());
        rightTab.addView(rightLabel);
        rightIndicator = new View(context);
        rlIndicator = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(XMLAttributes.getInstance(context).getTabIndicatorHeight(), context));
        rlIndicator.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rightIndicator.setLayoutParams(rlIndicator);
        rightIndicator.setBackgroundColor(XMLAttributes.getInstance(context).getTabIndicatorColor());
        rightTab.addView(rightIndicator);

        addView(leftTab);
        addView(rightTab);

        // Must run after both labels and indicators exist, since it sets their colors and
        // visibility; here it draws the initial left selection.
        updateTabState(context);

        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard means a click on the already selected tab neither redraws nor fires
                // the callback.
                if (!isLeftSelected) {
                    isLeftSelected = true;
                    updateTabState(context);

                    // The state is redrawn before the callback runs, so the callback sees the new
                    // selection already shown.
                    if (tabBarClickCallback != null) {
                        tabBarClickCallback.onLeftTabClicked();
                    }
                }
            }
        });

        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLeftSelected) {
                    isLeftSelected = false;
                    updateTabState(context);

                    if (tabBarClickCallback != null) {
                        tabBarClickCallback.onRightTabClicked();
                    }
                }
            }
        });

        ViewUtils.applyRippleEffect(context, leftTab, true);
        ViewUtils.applyRippleEffect(context, rightTab, true);
    }

    /**
     * The selected tab gets the selected text color and a visible indicator. The other tab gets
     * the unselected color and an INVISIBLE indicator, which keeps its space so the labels do not
     * shift.
     */
    private void updateTabState(Context c) {
        if (isLeftSelected) {
            leftLabel.setTextColor(XMLAttributes.getInstance(c).getTabSelectedTextColor());
            rightLabel.setTextColor(XMLAttributes.getInstance(c).getTabUnselectedTextColor());
            leftIndicator.setVisibility(VISIBLE);
            rightIndicator.setVisibility(INVISIBLE);
        } else {
            leftLabel.setTextColor(XMLAttributes.getInstance(c).getTabUnselectedTextColor());
            rightLabel.setTextColor(XMLAttributes.getInstance(c).getTabSelectedTextColor());
            leftIndicator.setVisibility(INVISIBLE);
            rightIndicator.setVisibility(VISIBLE);
        }
    }


    /**
     * Setter to set the callback for this view.
     *
     * @param callback
     */
    public void setOnTabBarClickCallback(OnTabBarClickCallback callback) {
        this.tabBarClickCallback = callback;
    }

    /**
     * Fired only on an actual change of tab, never during the initial build.
     */
    public interface OnTabBarClickCallback {
        /**
         * This callback gets fired when the left-side button gets clicked.
         */
        void onLeftTabClicked();

        /**
         * This callback gets fired when the right-side button gets clicked.
         */
        void onRightTabClicked();
    }
}
