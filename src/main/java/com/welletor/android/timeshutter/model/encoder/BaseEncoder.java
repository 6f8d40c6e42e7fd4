/*
 * Turns a list of JPEG paths into one H.264 stream and hands every output buffer to a subclass.
 * export calls open, picks a colour format, then configures and starts the codec. encode then
 * loops, feeding one decoded and converted frame per free input buffer and draining one output per
 * pass until end of stream or cancel. After that come stop, finish, and cleanup in finally, with
 * destPath deleted unless everything succeeded. encodedFrames and the volatile cancelled flag are
 * shared state: encode updates the first, and cancel may set the second from another thread, which
 * encode checks every pass.
 */
package com.welletor.android.timeshutter.model.encoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Encodes the input JPEGs, one frame each, to H.264 with a MediaCodec encoder through the
 * pre-API-21 buffer arrays. Subclasses decide where the encoded stream goes: open, onFormatChanged,
 * writeBuffer, finish and cleanup.
 */
public abstract class BaseEncoder implements Exporter {
    private static final String TAG = BaseEncoder.class.getSimpleName();
    private static final String MIME_TYPE = "video/avc";
    /** Bits per second for each pixel of the frame, e.g. 320 x 320 gives 409,600 bit/s. */
    private static final int BITS_PER_PIXEL = 4;
    private static final int I_FRAME_INTERVAL = 1;
    /**
     * Each dequeue waits at most 10 ms, so the loop returns to check cancelled even while the
     * codec has nothing ready.
     */
    private static final long TIMEOUT_US = 10000L;

    protected final String destPath;
    protected volatile boolean cancelled;
    protected ProgressListener listener;
    /** Frames that have come out of the encoder, counted before each is handed to writeBuffer. */
    protected int encodedFrames;
    /**
     * Fixed when the encoder is built; encode sends end of stream once this many frames are queued
     * and never counts more encoded frames than this.
     */
    protected final int totalFrames;
    protected final int frameRate;

    private final List<String> inputs;
    private final int width;
    private final int height;

    protected BaseEncoder(List<String> inputs, String destPath, int width, int height, int frameRate) {
        this.inputs = inputs;
        this.destPath = destPath;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.totalFrames = inputs.size();
    }

    protected abstract void open() throws IOException;

    protected abstract void onFormatChanged(MediaCodec codec) throws EncoderException;

    protected abstract void writeBuffer(ByteBuffer encodedBuffer, MediaCodec.BufferInfo bufferInfo)
            throws IOException, EncoderException;

    /** Runs after the encoder has stopped, also when cancelled. */
    protected abstract void finish() throws IOException;

    /** Runs last, whatever happened; destPath is then deleted unless the export succeeded. */
    protected abstract void cleanup();

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public long estimateSize() {
        // Worked example: 320 x 320 gives 409,600 bit/s, or 51,200 bytes/s; 60 frames at 30 fps
        // then gives 102,400 bytes. The cast makes the multiplication by totalFrames run in long.
        return (long) bitRate() / 8 * totalFrames / frameRate;
    }

    @Override
    public boolean export() {
        boolean result = false;
        MediaCodec codec = null;
        try {
            // The subclass output is opened before the codec exists, so it is ready when
            // onFormatChanged and writeBuffer are first called.
            open();
            int colorFormat = selectColorFormat();
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate());
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // The chosen format also fixes the byte layout toYuv420 writes: NV12 for semi-planar,
            // I420 otherwise.
            encode(codec, colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            codec.stop();
            finish();
            // A cancel breaks encode early but still reaches stop and finish; the result is then
            // false, so the partial file is deleted below.
            result = !cancelled;
        } catch (IOException | EncoderException | RuntimeException e) {
            Log.e(TAG, "export to " + destPath + " failed", e);
        } finally {
            // The codec is released on every path, including when configure or start threw.
            if (codec != null) codec.release();
            try {
                cleanup();
            } catch (RuntimeException e) {
                Log.e(TAG, "cleanup failed", e);
                // A failed cleanup turns even a completed export into a failure, which deletes the
                // file.
                result = false;
            }
            // A cut-short file would later be taken for a finished export.
            if (!result) new File(destPath).delete();
        }
        return result;
    }

    /**
     * Feeds every frame and then the end of stream, draining the output as it goes, until the
     * end of stream comes out or the export is cancelled.
     */
    private void encode(MediaCodec codec, boolean semiPlanar) throws IOException, EncoderException {
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int[] argb = new int[width * height];
        byte[] yuv = new byte[width * height * 3 / 2];
        int frame = 0;
        boolean inputDone = false;
        while (!cancelled) {
            if (!inputDone) {
                int index = codec.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    // Frames are spaced evenly; at 30 fps, frame 45 gets 1,500,000 µs. The
                    // end-of-stream buffer takes the slot after the last frame.
                    long presentationTimeUs = frame * 1000000L / frameRate;
                    // With no inputs, the first free buffer carries only the end of stream.
                    if (frame == totalFrames) {
                        codec.queueInputBuffer(index, 0, 0, presentationTimeUs,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        // Decoding at exactly width x height lets getPixels fill the whole argb
                        // array, which is then reused for every frame.
                        Bitmap bitmap = decodeScaled(inputs.get(frame), width, height);
                        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
                        bitmap.recycle();
                        toYuv420(argb, yuv, width, height, semiPlanar);
                        ByteBuffer buffer = inputBuffers[index];
                        // Input buffers are reused, so clear resets position and limit before the
                        // frame is copied in.
                        buffer.clear();
                        buffer.put(yuv);
                        codec.queueInputBuffer(index, 0, yuv.length, presentationTimeUs, 0);
                        frame++;
                    }
                }
            }

            // Output is drained on every pass, even while input is still being fed, so the codec
            // never stalls waiting for free output buffers.
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            // Before API 21 the buffer array can be replaced, and old indices would then point
            // into the stale array.
            if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                onFormatChanged(codec);
            } else if (index >= 0) {
                // Codec config and empty buffers carry no frame, so they are not counted; the cap
                // keeps encodedFrames at or below totalFrames.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size != 0
                        && encodedFrames < totalFrames) {
                    encodedFrames++;
                }
                // Every buffer is passed on, including config and end-of-stream ones; the subclass
                // decides what to keep from info.
                writeBuffer(outputBuffers[index], info);
                codec.releaseOutputBuffer(index, false);
                // The buffer is released before the loop ends, so the codec still gets it back on
                // the final pass.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
        }
    }

    private int bitRate() {
        return width * height * BITS_PER_PIXEL;
    }

    /**
     * The first planar or semi-planar YUV 4:2:0 format that a listed H.264 encoder reports;
     * semi-planar when none is listed.
     */
    private static int selectColorFormat() {
        // Encoders are checked in MediaCodecList order, and the first matching YUV format found is
        // used.
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(MIME_TYPE)) continue;
                for (int format : info.getCapabilitiesForType(MIME_TYPE).colorFormats) {
                    if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                            || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                        return format;
                    }
                }
            }
        }
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }

    /**
     * BT.601 conversion: the Y plane, then U and V sampled at even rows and columns, either as two
     * planes (I420) or interleaved U, V (NV12).
     */
    static void toYuv420(int[] argb, byte[] yuv, int width, int height, boolean semiPlanar) {
        // Worked example for a 4 x 2 frame: frameSize is 8 and chromaSize is 2. Planar puts U at 8
        // and 9 and V at 10 and 11; semi-planar puts U at 8 and 10 and V at 9 and 11.
        int frameSize = width * height;
        int chromaSize = frameSize / 4;
        int uIndex = frameSize;
        int vIndex = semiPlanar ? frameSize + 1 : frameSize + chromaSize;
        int chromaStep = semiPlanar ? 2 : 1;
        int i = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++, i++) {
                int r = (argb[i] >> 16) & 0xff;
                int g = (argb[i] >> 8) & 0xff;
                int b = argb[i] & 0xff;
                // Integer studio-range luma: white (255, 255, 255) gives 56,228 >> 8 = 219, plus
                // 16 = 235, and black gives 16.
                yuv[i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes only from the top-left pixel of each 2 x 2 block, with no
                // averaging.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    // Grey pixels give a zero sum here, so white lands on the neutral 128 for both
                    // U and V.
                    yuv[uIndex] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[vIndex] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    uIndex += chromaStep;
                    vIndex += chromaStep;
                }
            }
        }
    }

    /**
     * Decodes a JPEG with a power-of-two sample size that keeps it at least width x height, then
     * scales it to exactly that.
     */
    static Bitmap decodeScaled(String path, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass reads only the header and returns no bitmap; it just sets outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        decodeStream(path, options);
        int sampleSize = 1;
        // Worked example: a 2000 x 1500 JPEG for 320 x 320 accepts 2 (1000 x 750) and 4 (500 x
        // 375), then stops at 8 because 250 < 320. It is decoded at sample size 4 and then
        // stretched to 320 x 320 without keeping its aspect.
        while (options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        // New options clear inJustDecodeBounds, so this pass actually decodes the pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap decoded = decodeStream(path, options);
        if (decoded == null) throw new IOException("cannot decode " + path);
        if (decoded.getWidth() == width && decoded.getHeight() == height) return decoded;
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        decoded.recycle();
        return scaled;
    }

    private static Bitmap decodeStream(String path, BitmapFactory.Options options) throws IOException {
        // Each of the two passes opens the file again, and try-with-resources closes it even when
        // decoding throws.
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
