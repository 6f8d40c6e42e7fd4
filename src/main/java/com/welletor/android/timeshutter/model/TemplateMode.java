package com.welletor.android.timeshutter.model;

/**
 * How an album picks its template photo. The int value is what the template_mode column and the
 * album parcel carry.
 */
public enum TemplateMode {
    /**
     * The first photo added to the album becomes its template.
     */
    FIRST(0);

    /**
     * Persisted in template_mode and in the album parcel. Changing an existing value changes how
     * stored albums read back.
     */
    public final int value;

    TemplateMode(int value) {
        this.value = value;
    }

    /**
     * A value no mode has falls back to FIRST, the albums' default.
     */
    public static TemplateMode fromValue(int value) {
        for (TemplateMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return FIRST;
    }
}
