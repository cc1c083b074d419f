package com.calldorado.android.ui.wic.new_test_version;

import android.view.View;

import helper.ReminderTask;
import helper.CallerInfoProvider;

import com.calldorado.ui.Dialogs.DialogHandler;

/**
 * Once the reminder dialog finishes, the overlay is shown again and the dialog is removed from its
 * window.
 */
final class WICLayoutNewEdition$4 implements DialogHandler.ReminderCallback {
    WICLayoutNewEdition layout;

    @Override // com.calldorado.ui.Dialogs.DialogHandler.ReminderCallback
    public void onReminderSet(long time) {
        // The reminder carries the current number and search so it can describe the caller later.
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
