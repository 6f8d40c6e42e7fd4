// Small working replacement for the date-time picker library's OnTimeSetListener (obfuscated name k), written from its callers.
package com.android.datetimepicker.time;

/**
 * Receives the time picked in {@link h}.
 */
public interface k {

    void a(int hour, int minute);
}
