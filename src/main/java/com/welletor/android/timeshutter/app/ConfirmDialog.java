package com.welletor.android.timeshutter.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * OK / Cancel question. The pressed button goes to the selection callback of the hosting screen,
 * looked up when the button is pressed, so it still arrives after the screen is recreated.
 */
public class ConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * A null title shows the message alone.
     */
    public static ConfirmDialog newInstance(String title, String message) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        // Kept as arguments so the dialog can be rebuilt from them after recreation.
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK and Cancel both reach the listener, which tells them apart by which.
        getListener().onDeleteConfirmed(which);
    }

    /**
     * The screens that show this dialog keep their ConfirmationListener in selectionCallback.
     */
    private ConfirmationListener getListener() {
        // Any host other than PhotoGridActivity is taken to be AlbumCollectionActivity. Any other
        // host makes the cast throw ClassCastException.
        Activity activity = getActivity();
        if (activity instanceof PhotoGridActivity) {
            return ((PhotoGridActivity) activity).selectionCallback;
        }
        return ((AlbumCollectionActivity) activity).selectionCallback;
    }
}
