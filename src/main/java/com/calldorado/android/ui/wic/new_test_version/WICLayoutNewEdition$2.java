package com.calldorado.android.ui.wic.new_test_version;

import android.view.View;

import helper.CallerInfoProvider;
import helper.ViewUtils;

import com.calldorado.ui.Dialogs.DialogHandler;

/**
 * Once the SMS dialog finishes, the overlay is shown again and the dialog is removed from its
 * window.
 */
final class WICLayoutNewEdition$2 implements DialogHandler.SMSCallback {
    WICLayoutNewEdition layout;

    @Override // com.calldorado.ui.Dialogs.DialogHandler.SMSCallback
    public void onSmsSent(String message) {
        layout.setVisibility(View.VISIBLE);
        layout.removeSmsDialog();
        // Stats are updated before the message is sent to the stored caller number.
        CallerInfoProvider.getInstance(layout.context).getStatsHandler().update(layout.context.getApplicationContext());
        ViewUtils.sendSms(layout.context, layout.phoneNumber, message);
    }

    @Override
    public void onSmsCancelled() {
        layout.setVisibility(View.VISIBLE);
        layout.removeSmsDialog();
    }
}
