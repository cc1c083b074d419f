package com.calldorado.android.ui.wic.new_test_version;

import android.view.View;

/**
 * Click handler that dismisses the SMS dialog.
 */
final class WICLayoutNewEdition$3 implements View.OnClickListener {
    WICLayoutNewEdition layout;

    @Override
    public void onClick(View view) {
        layout.removeSmsDialog();
    }
}
