// Small working replacement for the date-time picker library's TimePickerDialog fragment, written from its callers; shows the platform's TimePickerDialog.
package com.android.datetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TimePicker;

/**
 * A dialog fragment picking a time of day. The start time and clock style live in the arguments,
 * so a recreated dialog shows them again; the listener is not kept across recreation.
 */
public class TimePickerDialog extends DialogFragment implements android.app.TimePickerDialog.OnTimeSetListener {
    private OnTimeSetListener listener;

    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hour, int minute, boolean is24) {
        TimePickerDialog dialog = new TimePickerDialog();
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
        return new android.app.TimePickerDialog(getActivity(), this, args.getInt("hour"),
                args.getInt("minute"), args.getBoolean("is24"));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (listener != null) {
            listener.onTimeSet(hourOfDay, minute);
        }
    }

    /**
     * Receives the time picked.
     */
    public interface OnTimeSetListener {

        void onTimeSet(int hour, int minute);
    }
}
