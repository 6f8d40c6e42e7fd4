// Small working replacement for the date-time picker library's TimePickerDialog fragment (obfuscated name h), written from its callers; shows the platform's TimePickerDialog.
package com.android.datetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

/**
 * A dialog fragment picking a time of day. The start time and clock style live in the arguments,
 * so a recreated dialog shows them again; the listener is not kept across recreation.
 */
public class h extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private k listener;

    public h() {
    }

    public static h a(k listener, int hour, int minute, boolean is24) {
        h dialog = new h();
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putInt("hour", hour);
        args.putInt("minute", minute);
        args.putBoolean("is24", is24);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new TimePickerDialog(getActivity(), this, args.getInt("hour"),
                args.getInt("minute"), args.getBoolean("is24"));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (listener != null) {
            listener.a(hourOfDay, minute);
        }
    }
}
