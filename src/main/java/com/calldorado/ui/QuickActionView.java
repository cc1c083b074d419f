/*
 * Builds a horizontal strip of equal-width icon buttons, one per QuickActionItem, and forwards
 * each button's click to a QuickActionListener. The constructor passes everything to init, which
 * sizes and colors the strip, copies the item list and calls addActionViews. Later, markAsSpam
 * switches the colors and rebuilds the buttons from the same list. Each item's type number picks
 * the button's icon, its listener method and its tint, and each built ImageView goes back to its
 * item through setView. The block button is also kept in blockImageView, and its opacity shows
 * whether the current caller's number is in the blocked list.
 */
package com.calldorado.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import helper.AlphaAnimator;
import helper.BlockedNumbers;
import helper.CallerInfoProvider;
import helper.IconProvider;
import helper.Logger;
import helper.QuickActionItem;
import helper.ViewUtils;

import com.calldorado.android.XMLAttributes;
import com.calldorado.data.Search;

import java.util.ArrayList;

public class QuickActionView extends LinearLayout {
    /**
     * The view's own list of items, filled in init and walked again on every rebuild. Because it
     * is a separate list, adding to or removing from the caller's list later does not change the
     * buttons.
     */
    private ArrayList<QuickActionItem> actionItems = new ArrayList<QuickActionItem>();
    /**
     * Holds the button being built in the loop; after addActionViews finishes it points at the
     * last button added.
     */
    private ImageView currentActionView;
    private QuickActionListener actionListener;
    /**
     * Chooses spam or normal colors. It is read only while buttons are built, so a change takes
     * effect only at the next rebuild.
     */
    private boolean isSpam = false;
    private Context context;
    /**
     * Button of the last item with type 4, or null when there is no such item. It is returned by
     * getBlockImageView and passed to onBlockClicked.
     */
    private ImageView blockImageView;
    /**
     * May be null; when present, it is used to derive the number that is looked up in the blocked
     * list.
     */
    private Search search;

    /**
     * Constructor, creates the view.
     *
     * @param context
     */
    public QuickActionView(Context context, ArrayList<QuickActionItem> actionItems, QuickActionListener actionListener, boolean isSpam, Search search) {
        super(context);
        init(context, actionItems, search, actionListener, isSpam);
    }


    /**
     * Initializes the view.
     *
     * @param context
     */
    private void init(Context context, ArrayList<QuickActionItem> actionItems, Search search, QuickActionListener actionListener, boolean isSpam) {

        this.context = context;
        this.actionListener = actionListener;
        this.isSpam = isSpam;

        this.search = search;

        // The strip is 2 dp taller than each button, since addActionViews gives buttons the plain
        // quick action height; for example, a height of 48 gives a 50 dp strip with 48 dp buttons.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(XMLAttributes.getInstance(context).getQuickActionHeight() + 2, context)));
        setOrientation(LinearLayout.HORIZONTAL);
        if (isSpam) {
            setBackgroundColor(XMLAttributes.getInstance(context).getSpamColor());
        } else {
            setBackgroundColor(XMLAttributes.getInstance(context).getQuickActionBackgroundColor());
        }
        // Clearing before copying makes the list hold exactly the given items.
        this.actionItems.clear();
        this.actionItems.addAll(actionItems);

        // Buttons are built only after isSpam and search are stored, because their colors and the
        // blocked lookup read those fields.
        addActionViews();
    }


    /**
     * Convenience method to set the isSpam boolean
     *
     * @param isSpam
     */
    public void setIsSpam(boolean isSpam) {
        // Only stores the flag: the background and the existing buttons keep their colors until
        // something rebuilds them, such as markAsSpam.
        this.isSpam = isSpam;
    }


    /**
     * Quick method to switch from spam to normal design.
     */
    public void markAsSpam() {
        isSpam = true;
        setBackgroundColor(XMLAttributes.getInstance(context).getSpamColor());

        // The old buttons must be removed first, or the rebuild would append a second set of
        // buttons after the first.
        removeAllViews();
        addActionViews();
    }


    /**
     * Cycles through all quick action items and creates the corresponding views.
     */
    private void addActionViews() {
        for (QuickActionItem ai : actionItems) {
            // A fresh ImageView for each item; any view the item received in an earlier build is
            // replaced through setView below.
            currentActionView = new ImageView(context);
            // Width 0 with weight 1 gives every button an equal share of the strip; for example, 4
            // items in a 360 px wide strip get 90 px each.
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, ViewUtils.dpToPx(XMLAttributes.getInstance(context).getQuickActionHeight(), context), 1);
            currentActionView.setLayoutParams(ll);

            // Add padding
            int padding = ViewUtils.dpToPx(14, context);
            currentActionView.setPadding(padding, padding, padding, padding);
            currentActionView.setScaleType(ImageView.ScaleType.CENTER);
            currentActionView.setClickable(true);

            currentActionView.setTag(Integer.valueOf(ai.getType()));


            if (isSpam) {
                // The button background is the strip color passed through adjustColor with factor
                // 0.8. This holds in both modes, so the buttons follow the spam or normal strip
                // color.
                ViewUtils.setViewBackground(currentActionView, ViewUtils.createBackground(ViewUtils.adjustColor(XMLAttributes.getInstance(context).getSpamColor(), 0.8f), 0));
            } else {
                ViewUtils.setViewBackground(currentActionView, ViewUtils.createBackground(ViewUtils.adjustColor(XMLAttributes.getInstance(context).getQuickActionBackgroundColor(), 0.8f), 0));
            }

            Logger.debug("QAV", "setView()     isSpam = " + isSpam);

            // Types 0 to 8 each set an icon, a click target and a tint, and types 1 and 5 both use
            // icon 32 and onCallClicked. Any other type gets no icon and no listener, but is still
            // added as an empty button with background and ripple.
            switch (ai.getType()) {
                case 0:
                    currentActionView.setImageBitmap(IconProvider.getIcon(context, 39));
                    currentActionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each listener is checked for null at click time, so with no listener
                            // the button does nothing.
                            if (actionListener != null) {
                                actionListener.onCallNoteClicked();
                            }
                        }
                    });

                    if (isSpam) {
                        // The two literals differ, so this test is false and spam mode takes the
                        // spam icon color branch. The same test is repeated in the cases below.
                        if ("appvendor".equalsIgnoreCase("partnerapp")) {
                            ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getIconColor());
                        } else {
                            ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getSpamIconColor());
                        }
                    } else {
                        ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getIconColor());
                    }


                    break;
                case 1:
                    currentActionView.setImageBitmap(IconProvider.getIcon(context, 32));
                    currentActionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionListener != null) {
                                actionListener.onCallClicked();
                            }
                        }
                    });

                    if (isSpam) {
                        if ("appvendor".equalsIgnoreCase("partnerapp")) {
                            ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getIconColor());
                        } else {
                            ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getSpamIconColor());
                        }
                    } else {
                        ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getIconColor());
                    }
                    break;
                case 2:
                    currentActionView.setImageBitmap(IconProvider.getIcon(context, 29));
                    currentActionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionListener != null) {
                                actionListener.onMessageClicked();
                            }
                        }
                    });

                    if (isSpam) {
                        if ("appvendor".equalsIgnoreCase("partnerapp")) {
                            ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getIconColor());
                        } else {
                            ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getSpamIconColor());
                        }
                    } else {
                        ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getIconColor());
                    }

                    break;
                case 3:
                    currentActionView.setImageBitmap(IconProvider.getIcon(context, 16));
                    currentActionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionListener != null) {
                                actionListener.onEmailClicked();
                            }
                        }
                    });


                    if (isSpam) {
                        if ("appvendor".equalsIgnoreCase("partnerapp")) {
                            ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getIconColor());
                        } else {
                            ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getSpamIconColor());
                        }
                    } else {
                        ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getIconColor());
                    }

                    break;
                case 4:
                {
                    // Stored in the field so that getBlockImageView and the click handler can
                    // reach this button; with several type 4 items, the last one built wins.
                    blockImageView = currentActionView;
                    currentActionView.setImageBitmap(IconProvider.getIcon(context, 14));
                    currentActionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The handler reads the field at click time and hands that view over,
                            // so the listener can change the button's look.
                            if (actionListener != null && blockImageView != null) {
                                actionListener.onBlockClicked(blockImageView);
                            }
                        }
                    });

                    // Gives the same result as the other cases: the spam icon color in spam mode,
                    // the normal icon color otherwise.
                    if (isSpam && !"appvendor".equalsIgnoreCase("partnerapp")) {
                        ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getSpamIconColor());
                    } else {
                        ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getIconColor());
                    }

                    BlockedNumbers blockedNumbers = CallerInfoProvider.getInstance(context).getBlockedNumbers();
                    boolean isBlocked = false;
                    // With a search, the phone number is mapped through getNumberForSearch before
                    // the lookup. Without one, the raw number from the call info is used as the
                    // key into the blocked numbers map.
                    if (search != null) {
                        isBlocked = blockedNumbers.getNumbers().containsKey(ViewUtils.getNumberForSearch(context, CallerInfoProvider.getInstance(context).getCallInfo().getPhoneNumber(), search));
                    } else {
                        isBlocked = blockedNumbers.getNumbers().containsKey(CallerInfoProvider.getInstance(context).getCallInfo().getPhoneNumber());

                    }
                    Logger.debug("QuickActionView", "isBlocked = " + isBlocked + ",        phoneNo = " + CallerInfoProvider.getInstance(context).getCallInfo().getPhoneNumber());
                    // Dim the block icon when the number is already blocked
                    if(isBlocked)
                    {
                        // When AlphaAnimator.needsProxy is set, alpha goes through
                        // AlphaAnimator.wrap instead of the view's own setAlpha; a blocked number
                        // gives 0.5, any other 1.0.
                        if (AlphaAnimator.needsProxy) {
                            AlphaAnimator.wrap(currentActionView).setAlpha(0.5f);
                        } else {
                            currentActionView.setAlpha(0.5f);
                        }
                    } else
                    {
                        if (AlphaAnimator.needsProxy) {
                            AlphaAnimator.wrap(currentActionView).setAlpha(1.0f);
                        } else {
                            currentActionView.setAlpha(1.0f);
                        }
                    }
                    break;
                }
                case 5:
                    currentActionView.setImageBitmap(IconProvider.getIcon(context, 32));
                    currentActionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionListener != null) {
                                actionListener.onCallClicked();
                            }
                        }
                    });
                    if (isSpam) {
                        if ("appvendor".equalsIgnoreCase("partnerapp")) {
                            ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getIconColor());
                        } else {
                            ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getSpamIconColor());
                        }
                    } else {
                        ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getIconColor());
                    }
                    break;
                case 6:
                    currentActionView.setImageBitmap(IconProvider.getIcon(context, 20));
                    currentActionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionListener != null) {
                                actionListener.onThumbsUpClicked();
                            }
                        }
                    });
                    if (isSpam) {
                        if ("appvendor".equalsIgnoreCase("partnerapp")) {
                            ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getIconColor());
                        } else {
                            ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getSpamIconColor());
                        }
                    } else {
                        ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getIconColor());
                    }
                    break;
                case 7:
                    currentActionView.setImageBitmap(IconProvider.getIcon(context, 40));
                    currentActionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionListener != null) {
                                actionListener.onThumbsDownClicked();
                            }
                        }
                    });
                    if (isSpam) {
                        if ("appvendor".equalsIgnoreCase("partnerapp")) {
                            ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getIconColor());
                        } else {
                            ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getSpamIconColor());
                        }
                    } else {
                        ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getIconColor());
                    }
                    break;
                case 8:
                    currentActionView.setImageBitmap(IconProvider.getIcon(context, 37));
                    currentActionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionListener != null) {
                                actionListener.onSettingsClicked();
                            }
                        }
                    });
                    // Settings ignores spam mode and always takes its own settings icon color.
                    ViewUtils.setIconColor(currentActionView, XMLAttributes.getInstance(context).getSettingsIconColor());
                    break;
            }

            // Each item receives the view built for it, replacing any view from an earlier build.
            ai.setView(currentActionView);

            ViewUtils.applyRippleEffect(context, currentActionView, true);

            // Buttons are appended in list order, so the order of the items sets the left-to-right
            // order.
            addView(currentActionView);
        }
    }


    /**
     * Returns the block button from the latest build, or null if no item had type 4.
     */
    public ImageView getBlockImageView() {
        return blockImageView;
    }



    /**
     * Click callbacks for the buttons. Each one fires only through a click listener set in
     * addActionViews, and only when a non-null listener was passed in.
     */
    public interface QuickActionListener {
        /**
         * This callback fires when the user clicks the call action.
         */
        void onCallClicked();

        /**
         * This callback fires when the user clicks the thumbs up action.
         */
        void onThumbsUpClicked();

        /**
         * This callback fires when the user clicks the thumbs down action.
         */
        void onThumbsDownClicked();

        /**
         * This callback fires when the user clicks the settings action.
         */
        void onSettingsClicked();

        /**
         * This callback fires when the user clicks the call note action.
         */
        void onCallNoteClicked();

        /**
         * This callback fires when the user clicks the MESSAGE action.
         */
        void onMessageClicked();

        /**
         * This callback fires when the user clicks the EMAIL action.
         */
        void onEmailClicked();

        /**
         * This callback fires when the user clicks the Block action.
         */
        void onBlockClicked(ImageView blockView);
    }
}
