package com.welletor.android.timeshutter.model.encoder;

/**
 * The GIF writer's state for the frame being written: its size, delay and loop count, the frame's
 * RGB bytes, their colour indices and the colour table ColorQuantizer builds for them.
 */
final class EncoderSettings {
    final int width;
    final int height;
    /** Frame delay in hundredths of a second. */
    final int delay;
    /** NETSCAPE2.0 loop count; 0 loops forever. */
    final int repeat = 0;
    /** R, G, B bytes of each pixel. */
    final byte[] pixels;
    /** Colour number of each pixel. */
    final byte[] indexedPixels;
    /** 256 R, G, B entries. */
    byte[] colorTab;

    EncoderSettings(int width, int height, int delay) {
        this.width = width;
        this.height = height;
        this.delay = delay;
        // Three bytes per pixel, 786,432 for 512 x 512. One instance serves every frame of an
        // export.
        pixels = new byte[width * height * 3];
        indexedPixels = new byte[width * height];
    }
}
