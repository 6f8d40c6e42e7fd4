package com.welletor.android.timeshutter.model.filter;

/**
 * A simple exception class indicating that an unrecoverable RenderScript
 * issue was encountered and that it should not be used.
 */
public final class RenderScriptException extends Exception {
}
