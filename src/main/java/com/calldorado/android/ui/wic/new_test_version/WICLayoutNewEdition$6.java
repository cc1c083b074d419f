package com.calldorado.android.ui.wic.new_test_version;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import helper.AlphaAnimator;
import helper.IconProvider;
import helper.Logger;
import helper.ViewUtils;

import com.calldorado.android.XMLAttributes;

/**
 * Runs after the first layout to place the round toggle button at the bottom centre, because width
 * and height are only known then.
 */
final class WICLayoutNewEdition$6 implements ViewTreeObserver.OnGlobalLayoutListener {
    WICLayoutNewEdition layout;

    @Override
    public void onGlobalLayout() {
        // 20 dp is half of the 40 dp footprint assumed below for the button.
        int imageViewDiameter = ViewUtils.dpToPx(20, layout.context);

        int x = layout.getWidth() / 2;
        int y = layout.getHeight() - imageViewDiameter;
        Logger.debug(WICLayoutNewEdition.TAG, "X: " + x + ", Y:" + y);
        final int imageViewPadding = ViewUtils.dpToPx(14, layout.context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        layout.imageView = new ImageView(layout.context);
        layout.imageView.setImageBitmap(IconProvider.getIcon(layout.context, 11));
        layout.imageView.setPadding(imageViewPadding, imageViewPadding, imageViewPadding, imageViewPadding);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(XMLAttributes.getInstance(layout.context).getBackgroundColor());
        layout.imageView.setBackgroundDrawable(gradientDrawable);

        // The view has not been laid out yet, so the width logged next is 0.
        layout.addView(layout.imageView, layoutParams);

        Logger.debug(WICLayoutNewEdition.TAG, "imv.getWidth()/2 " + layout.imageView.getWidth() / 2);
        // Translation goes through the proxy where the platform needs it
        View viewX = layout.imageView;
        // Shifts the button left of centre by 20 dp; for a 400 px wide layout at density 2 this is
        // 200 - 40 = 160 px.
        float translationX = layout.getWidth() / 2 - ViewUtils.dpToPx(20, layout.context);
        // Some platforms need the AlphaAnimator proxy to apply translation, so both axes check
        // needsProxy.
        if (AlphaAnimator.needsProxy) {
            AlphaAnimator.wrap(viewX).setTranslationX(translationX);
        } else {
            viewX.setTranslationX(translationX);
        }
        View viewY = layout.imageView;
        // Leaves 40 dp at the bottom edge for the button.
        float translationY = layout.getHeight() - ViewUtils.dpToPx(40, layout.context);
        if (AlphaAnimator.needsProxy) {
            AlphaAnimator.wrap(viewY).setTranslationY(translationY);
        } else {
            viewY.setTranslationY(translationY);
        }
        ViewUtils.applyStyle(layout.imageView);
        layout.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click toggles the state, updating the flag after the layout change.
                if (layout.expanded) {
                    layout.setExpandedState(false);
                    layout.expanded = false;
                } else {
                    layout.setExpandedState(true);
                    layout.expanded = true;
                }
            }
        });


        // Detached from wicView, so this listener must have been registered on that same observer
        // to run only once.
        layout.wicView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
