package com.welletor.android.timeshutter.model;

/**
 * Thrown when image bytes cannot be decoded into a bitmap.
 */
public final class ImageDecodeException extends Exception {
    /**
     * A checked exception, so callers must handle an undecodable image explicitly.
     */
    public ImageDecodeException(String message) {
        super(message);
    }
}
