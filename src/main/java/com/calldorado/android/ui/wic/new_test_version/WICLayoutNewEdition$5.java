package com.calldorado.android.ui.wic.new_test_version;

import android.view.View;

/**
 * Click handler that dismisses the reminder dialog.
 */
final class WICLayoutNewEdition$5 implements View.OnClickListener {
    WICLayoutNewEdition layout;

    @Override
    public void onClick(View view) {
        layout.removeReminderDialog();
    }
}
