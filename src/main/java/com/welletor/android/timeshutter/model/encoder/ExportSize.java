package com.welletor.android.timeshutter.model.encoder;

/**
 * Export resolution. forVideo and forGif give the square frame side for a format from the shorter
 * screen side; the chosen size's scale is then applied. Both give multiples of 64, so every scaled
 * side stays a multiple of 16 as H.264 encoders want.
 */
public enum ExportSize {
    SMALL(0.5f),
    /**
     * Scales stay on the 16 grid: 704 x 0.75 = 528 = 33 x 16, and 64 x 0.5 = 32.
     */
    MEDIUM(0.75f),
    LARGE(1.0f);

    /** Largest frame side before the scale: 1024 for video, 512 for GIF (GIF frames are heavier). */
    private static final int MAX_VIDEO_SIDE = 1024;
    private static final int MAX_GIF_SIDE = 512;
    private static final int STEP = 64;

    public final float scale;

    ExportSize(float scale) {
        this.scale = scale;
    }

    public static int forVideo(int shorterScreenSide) {
        // A 1080 px shorter side is capped at 1024, which gives 512 at SMALL.
        return roundDown(Math.min(shorterScreenSide, MAX_VIDEO_SIDE));
    }

    public static int forGif(int shorterScreenSide) {
        return roundDown(Math.min(shorterScreenSide, MAX_GIF_SIDE));
    }

    /** Rounds down to a multiple of 64, at least 64; for example 720 gives 704. */
    private static int roundDown(int side) {
        return Math.max(STEP, side / STEP * STEP);
    }
}
