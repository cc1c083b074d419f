/*
 * Builds one contact row as a FrameLayout with three parts: an optional share button pinned right,
 * a horizontal row holding a round avatar beside a column of name, number and optional star
 * rating, and a time badge in the bottom-right corner. The constructor stores every input and
 * builds the whole view tree once through initLayout. The avatar is chosen in priority order: the
 * highlight icon, the rating icon when no contact photo exists, the contact photo, an initials
 * tile from the name, then a fallback icon. Colors, sizes and paddings come from the XMLAttributes
 * singleton, and the highlighted flag swaps text colors and replaces the displayed name.
 */
package com.calldorado.ui;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import helper.LetterTileBuilder;
import helper.Config;
import helper.IconProvider;
import helper.CallerInfoProvider;
import helper.Logger;
import helper.ViewUtils;

import com.calldorado.android.XMLAttributes;
import com.calldorado.android.contact.Contact;
import com.calldorado.android.contact.ContactApi;
import com.calldorado.data.Search;
import com.calldorado.ui.views.CircleImageView;
import com.calldorado.ui.views.CustomRatingBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ContactView extends FrameLayout {

    private static final String LOG_TAG = ContactView.class.getSimpleName();
    private Context context;
    private ShareListener shareListener;
    /**
     * Used twice: to look up a device contact for its photo, and as input to the number line's
     * text.
     */
    private String number;
    /**
     * Mutated by buildContent, which appends the call time when this is non-empty.
     */
    private String subtitle;
    /**
     * Replaced by the configured highlighted name when the row is highlighted, before the name
     * label reads it.
     */
    private String name;
    private boolean showRating, showShareIcon;
    /**
     * Assigned only by createRatingBar, so it stays null unless showRating is true.
     */
    private CustomRatingBar ratingBar;
    private int maxWidth;
    private boolean highlighted;
    private boolean hideTime;
    /**
     * Passed through to ViewUtils.getNumberText when the number line is formatted.
     */
    private Search search;

    public ContactView(Context context, String subtitle, String name, String number, boolean showRating, boolean showShareIcon, int maxWidth,
                       boolean highlight, boolean hideTime, Search search, ShareListener shareListener) {
        super(context);
        this.context = context;
        this.shareListener = shareListener;
        this.subtitle = subtitle;
        this.name = name;
        this.number = number;
        this.showRating = showRating;
        this.showShareIcon = showShareIcon;
        this.maxWidth = maxWidth;
        this.highlighted = highlight;
        this.hideTime = hideTime;
        this.search = search;
        // Runs last so every field above is already set when buildContent reads it.
        initLayout();
    }

    private void initLayout() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setMinimumHeight(ViewUtils.dpToPx(XMLAttributes.getInstance(context).getContactMinHeight(), context));
        // Left and right get the horizontal padding and top and bottom get the vertical padding,
        // each converted from dp to pixels.
        setPadding(ViewUtils.dpToPx(XMLAttributes.getInstance(
                context).getHorizontalPadding(), context), ViewUtils.dpToPx(XMLAttributes.getInstance(
                context).getVerticalPadding(), context), ViewUtils.dpToPx(XMLAttributes.getInstance(
                context).getHorizontalPadding(), context), ViewUtils.dpToPx(XMLAttributes.getInstance(
                context).getVerticalPadding(), context));

        buildContent();
    }

    private void buildContent() {
        // The share button is added before the row and the time badge, so those later children are
        // drawn above it in the FrameLayout.
        if (showShareIcon) {
            ImageView shareBtn = new ImageView(context);
            shareBtn.setClickable(true);
            ViewUtils.applyClickEffect(context, shareBtn);
            shareBtn.setImageBitmap(IconProvider.getIcon(context, 31));
            shareBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null listener is allowed; the tap then does nothing.
                    if (shareListener != null) {
                        shareListener.onShare();
                    }
                }
            });
            LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp1.gravity = Gravity.RIGHT;

            // One specific host package gets a plain white tint; every other host takes the share
            // icon color from the attributes.
            if (context.getApplicationContext().getPackageName().equals("com.adaffix.publisher.tr.android")) {
                Logger.d(LOG_TAG, " coloring share icon");
                shareBtn.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            } else {
                shareBtn.setColorFilter(new PorterDuffColorFilter(XMLAttributes.getInstance(context).getShareIconColor(), PorterDuff.Mode.SRC_ATOP));
            }
            addView(shareBtn, lp1);
        }


        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        // The 20dp right margin keeps the row's content away from the right edge.
        lp.setMargins(0, 0, ViewUtils.dpToPx(20, context), 0);



        // The 70dp square also sets the letter tile's width and height, so the initials fill the
        // avatar circle.
        int size = ViewUtils.dpToPx(70, context);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(size, size);
        llp.setMargins(0, 0, ViewUtils.dpToPx(14, context), 0);
        llp.gravity = Gravity.CENTER_VERTICAL;

        CircleImageView avatarView = new CircleImageView(context);
        Bitmap contactImageBitmap = null;

        // Returns null when no device contact matches the number, which leaves contactImageBitmap
        // null.
        Contact contact = ContactApi.getInstance().getContactByNumber(context, number);

        if (contact != null) {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId());

            if (uri != null) {
                // When the contact has no photo the stream is null and decodeStream returns null,
                // so the later branches treat it as a missing photo.
                contactImageBitmap = BitmapFactory.decodeStream(
                        ContactsContract.Contacts.openContactPhotoInputStream(
                                context.getContentResolver(), uri));
            }
        }

        LinearLayout vll = new LinearLayout(context);
        vll.setOrientation(LinearLayout.VERTICAL);
        vll.setGravity(android.view.Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        vlp.gravity = Gravity.CENTER_VERTICAL;

        // Branches are checked in order and only the first match applies, so highlighting wins
        // even when a photo exists.
        if(highlighted) {
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setImageBitmap(IconProvider.getIcon(context, 44));
            avatarView.setFillColor(XMLAttributes.getInstance(context).getHighlightFillColor());
            name = Config.getInstance().highlightedName;
        } else if (showRating && contactImageBitmap == null) {
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setFillColor(XMLAttributes.getInstance(context).getRatingIconFillColor());

            avatarView.setImageBitmap(IconProvider.getIcon(context, 35));



        } else if (contactImageBitmap != null) {
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setImageBitmap(contactImageBitmap);
        } else if (!TextUtils.isEmpty(name) && TextUtils.getTrimmedLength(name) != 0
                && !name.equalsIgnoreCase(Config.getInstance().unknownName)
                && !name.equalsIgnoreCase(Config.getInstance().hiddenNumberName)) {

            avatarView.setFillColor(Color.TRANSPARENT);
            avatarView.setBorderColor(Color.WHITE);
            avatarView.setBorderWidth(ViewUtils.dpToPx(3, context));

            String lastname= "";
            String firstname="";
            if (!TextUtils.isEmpty(name)) {

                // Splits on single spaces and keeps the first and last tokens, dropping middle
                // ones: "Anna Maria Berg" gives "A" plus "B" = "AB", and "Anna" gives "A". A
                // leading space yields an empty first token, so " Anna" builds from the last token
                // alone: "A".
                String[] splitArray= name.split(" ");
                for(int i=0; i< splitArray.length; i++)
                {
                    if(splitArray.length==1)
                    {
                        firstname=splitArray[0];
                    }
                    else
                    {
                        firstname=splitArray[0];
                        lastname=splitArray[splitArray.length-1];
                    }
                }
                Logger.d(LOG_TAG,"Firstname: "+firstname);
                Logger.d(LOG_TAG,"Lastname: "+lastname);
                //if there is a name, letters come as firstletterfirstname+firstletterlastname
                Drawable drawable =LetterTileBuilder.builder().beginConfig()
                        .width(ViewUtils.dpToPx(70, context))
                        .height(ViewUtils.dpToPx(70, context))
                        .color(XMLAttributes.getInstance(context).getInitialsColor())
                        .fontSize(ViewUtils.dpToPx(16, context)).endConfig()
                        .round()
                        .build((!TextUtils.isEmpty(firstname) ? firstname.substring(0, 1) :"")
                                + (!TextUtils.isEmpty(lastname) ?lastname.substring(0, 1) :""));

                avatarView.setImageDrawable(drawable);




            }

        } else {
            // Reached for an empty, blank, unknown or hidden name with no photo and no highlight
            // or rating icon.
            Logger.d(LOG_TAG, "Image else name empty");
            avatarView.setImageBitmap(IconProvider.getIcon(context, 69));

        }
        // Applied after every branch, so all avatars end with a white 3dp border whatever the
        // branch set.
        avatarView.setBorderColor(Color.WHITE);
        avatarView.setBorderWidth(ViewUtils.dpToPx(3, context));
        ll.addView(avatarView, llp);
        LinearLayout.LayoutParams lpd1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView contactName = new TextView(context);
        // Long names wrap to at most three lines and are cut with an ellipsis at the end.
        contactName.setMaxLines(3);
        contactName.setEllipsize(TextUtils.TruncateAt.END);
        if(highlighted) {
            contactName.setTextColor(XMLAttributes.getInstance(context).getHighlightTextColor());
        }
        else{
            contactName.setTextColor(XMLAttributes.getInstance(context).getContactTextColor());
        }
        contactName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getNameTextSize());
        contactName.setTypeface(contactName.getTypeface(), Typeface.BOLD);

        vll.addView(contactName, lpd1);
        // Set after the avatar branch so a highlighted row shows the replacement name.
        contactName.setText(name);
        TextView contactNumber = new TextView(context);
        if(highlighted) {
            contactNumber.setTextColor(XMLAttributes.getInstance(context).getHighlightTextColor());
        }
        else{
            contactNumber.setTextColor(XMLAttributes.getInstance(context).getContactTextColor());
        }
        contactNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getNumberTextSize());
        contactNumber.setTypeface(contactNumber.getTypeface(), Typeface.NORMAL);
        contactNumber.setText(ViewUtils.getNumberText(context, number, search));
        vll.addView(contactNumber, lpd1);

        // The rating bar sits below the number line and is created only when ratings are shown.
        if (showRating) {
            vll.addView(createRatingBar());
        }

        ll.addView(vll, vlp);

        this.addView(ll, lp);



        LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The badge is anchored bottom-right of the whole FrameLayout, not inside the row.
        lp2.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        TextView timeBadge = new TextView(context);

        if(highlighted) {
            timeBadge.setTextColor(XMLAttributes.getInstance(context).getHighlightTextColor());
        }
        else{
            timeBadge.setTextColor(XMLAttributes.getInstance(context).getTimeTextColor());
        }

        timeBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getTimeTextSize());
        // Uses the number label's typeface in italic style.
        timeBadge.setTypeface(contactNumber.getTypeface(), Typeface.ITALIC);
        // A non-empty subtitle gets the call time appended in 24-hour form with the default time
        // zone, so a subtitle "X" for a call at 14:05 becomes "X 14:05". A null or empty subtitle
        // gets no time.
        if (subtitle != null && !subtitle.equals("")) {
            Date date = new Date(CallerInfoProvider.getInstance(context).getCallInfo().getCallTime());
            DateFormat timeFormat = new SimpleDateFormat("HH:mm");
            subtitle = subtitle + " " + timeFormat.format(date);
        }
        // With hideTime set, the badge is still added but keeps no text.
        if (!hideTime) {
            timeBadge.setText(subtitle);
        }
        addView(timeBadge, lp2);
    }

    /**
     * Builds a display-only bar whose on and off stars use the same icon and differ only by color
     * filter. The score comes from the hosting activity, so the context must be a
     * CallerIdActivity. intValue drops any fraction, so a rating of 3.7 shows three stars, which
     * fits the disabled half stars.
     */
    private CustomRatingBar createRatingBar() {
        ratingBar = new CustomRatingBar(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, ViewUtils.dpToPx(3, context), 0, 0);
        ratingBar.setLayoutParams(lp);
        // The negative 1dp left padding pulls the stars 1dp left.
        ratingBar.setPadding(ViewUtils.dpToPx(-1, context), 0, 0, 0);
        ratingBar.setStarPadding(ViewUtils.dpToPx(1, context));
        ratingBar.setStarOnResource(ViewUtils.toDrawable(context,
                IconProvider.getIcon(context, 25)));
        ratingBar.getStarOnResource().setColorFilter(XMLAttributes.getInstance(context).getStarOnColor(),
                PorterDuff.Mode.SRC_ATOP);

        ratingBar.setStarOffResource(ViewUtils.toDrawable(context,
                IconProvider.getIcon(context, 25)));
        ratingBar.getStarOffResource().setColorFilter(XMLAttributes.getInstance(context).getStarOffColor(),
                PorterDuff.Mode.SRC_ATOP);

        ratingBar.setOnlyForDisplay(true);
        ratingBar.setHalfStars(false);
        ratingBar.refresh();
        ratingBar.setScore(((CallerIdActivity) context).getRating(0).intValue());
        return ratingBar;
    }

    /**
     * Callback for the share button, which exists only when showShareIcon was true.
     */
    public interface ShareListener {
        void onShare();
    }

}
