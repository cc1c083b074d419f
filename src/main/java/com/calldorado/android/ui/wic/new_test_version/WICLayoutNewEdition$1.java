package com.calldorado.android.ui.wic.new_test_version;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * One-shot layout listener that collapses the overlay and hides the toggle button, then detaches
 * itself.
 */
final class WICLayoutNewEdition$1 implements ViewTreeObserver.OnGlobalLayoutListener {
    WICLayoutNewEdition layout;

    @Override
    public void onGlobalLayout() {
        layout.invalidate();
        layout.setExpandedState(false);
        layout.imageView.setVisibility(View.GONE);
        layout.backgroundLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
