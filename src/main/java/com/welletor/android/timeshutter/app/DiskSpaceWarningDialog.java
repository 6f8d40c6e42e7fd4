package com.welletor.android.timeshutter.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.welletor.icv.android.ourtimes.R;

/**
 * Tells the user that the storage is too full to take or save more photos.
 */
public class DiskSpaceWarningDialog extends DialogFragment {

    /**
     * Takes no arguments: the text comes from fixed resources, so recreation needs nothing saved.
     */
    public static DiskSpaceWarningDialog newInstance() {
        return new DiskSpaceWarningDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has a null listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.disk_space_warning_title)
                .setMessage(R.string.disk_space_warning_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
