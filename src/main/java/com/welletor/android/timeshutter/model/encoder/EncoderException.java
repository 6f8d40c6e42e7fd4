package com.welletor.android.timeshutter.model.encoder;

/**
 * Thrown when the encoder or the muxer gets into a state the export cannot continue from.
 */
public class EncoderException extends Exception {
    /**
     * export catches this, logs the message and returns false.
     */
    public EncoderException(String message) {
        super(message);
    }
}
