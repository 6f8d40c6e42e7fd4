/*
 * Writes codec output into an MPEG-4 file at destPath through MediaMuxer and reports progress. The
 * calls must come in order: open creates the muxer, onFormatChanged adds the single track and
 * starts it, and writeBuffer only writes samples after that. cleanup stops a started muxer and
 * then releases it.
 */
package com.welletor.android.timeshutter.model.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * MediaMuxer needs API level 18.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class MuxerWriter extends BaseEncoder {
    private MediaMuxer muxer = null;
    private boolean started = false;
    private int trackIndex = -1;
    private float lastProgress = 0f;

    @Override
    public final void open() throws IOException {
        muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        lastProgress = 0f;
    }

    @Override
    public final void cleanup() {
        if (muxer != null) {
            // A muxer that never got its output format was never started, and cannot be stopped.
            if (started) muxer.stop();
            muxer.release();
        }
    }

    @Override
    public final void onFormatChanged(MediaCodec codec) throws EncoderException {
        MediaFormat format = codec.getOutputFormat();
        // One track only; a started muxer accepts no further tracks.
        if (started) throw new EncoderException("format changed twice");
        trackIndex = muxer.addTrack(format);
        muxer.start();
        started = true;
    }

    @Override
    protected final void finish() {
        if (!cancelled && listener != null) listener.onProgress(1f);
    }

    @Override
    public final void writeBuffer(ByteBuffer encodedBuffer, MediaCodec.BufferInfo bufferInfo) throws EncoderException {
        // Codec config data is dropped by zeroing its size; the muxer takes it from the format
        // given to addTrack.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            bufferInfo.size = 0;
        }
        if (bufferInfo.size != 0) {
            if (!started) throw new EncoderException("muxer hasn't started");
            encodedBuffer.position(bufferInfo.offset);
            encodedBuffer.limit(bufferInfo.offset + bufferInfo.size);
            muxer.writeSampleData(trackIndex, encodedBuffer, bufferInfo);
            if (listener != null) {
                // E.g. 30 of 120 frames gives 0.25; the cap at 0.99 leaves 1 to finish, and
                // unchanged values are not reported again.
                float f = (float)encodedFrames / totalFrames;
                if (f > 0.99f) f = 0.99f;
                if (lastProgress != f) {
                    lastProgress = f;
                    listener.onProgress(lastProgress);
                }
            }
        }
    }

    public MuxerWriter(List<String> mediaPaths, String encodeState, int width, int height, int icount) {
        super(mediaPaths, encodeState, width, height, icount);
    }
}
