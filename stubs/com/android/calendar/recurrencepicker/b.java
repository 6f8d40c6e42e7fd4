// Small working replacement for the recurrence picker's OnRecurrenceSetListener (obfuscated name b), written from its callers.
package com.android.calendar.recurrencepicker;

/**
 * Receives the rule picked in {@link RecurrencePickerDialog}: an RRULE body, or null for no repeat.
 */
public interface b {

    void a(String rrule);
}
