/*
 * Saves encoded H.264 to a raw file at outputPath, then in finish wraps it in an MP4 at destPath
 * with mp4parser and deletes the raw file. open must precede writeBuffer. Progress runs from 0 to
 * 0.85 while encoding, holds at 0.85 during the wrap and reaches 1.0 once the MP4 is written. On
 * cancel, finish only closes the stream and cleanup deletes both files.
 */
package com.welletor.android.timeshutter.model.encoder;

import android.media.MediaCodec;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.FileTypeBox;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public final class RawStreamWriter extends BaseEncoder {
    private String outputPath;
    private FileOutputStream outputStream;

    public RawStreamWriter(List<String> mediaPaths, String encodeState, String outputPath, int width, int height, int icount) {
        super(mediaPaths, encodeState, width, height, icount);
        this.outputPath = outputPath;
    }

    @Override
    public final void open() throws FileNotFoundException {
        // Creates or truncates the raw file.
        outputStream = new FileOutputStream(outputPath);
    }

    @Override
    public final void cleanup() {
        if (cancelled) {
            File file = new File(destPath);
            if (file.exists()) file.delete();
            // The raw stream is only an intermediate; finish deletes it after a successful build.
            new File(outputPath).delete();
        }
    }
    @Override
    public final void onFormatChanged(MediaCodec codec){}

    @Override
    protected final void finish() throws IOException {
        if (outputStream != null) outputStream.close();
        if (!cancelled) {
            if (listener != null) listener.onProgress(0.85f);
            DataSource dataSource = new FileDataSourceImpl(outputPath);
            // Timescale frameRate*1000 with 1000 ticks per sample makes each frame last
            // 1/frameRate s, e.g. 30000 and 1000 at 30 fps.
            Track track = new H264TrackImpl(dataSource, "eng", frameRate * 1000L, 1000);
            Movie movie = new Movie();
            // A track whose id the movie already has gets one more than its largest id.
            movie.addTrack(track);
            // The library's default ftyp names iso6 as the major brand; this file keeps isom.
            DefaultMp4Builder builder = new DefaultMp4Builder() {
                @Override
                protected FileTypeBox createFileTypeBox(Movie movie) {
                    List<String> brands = new LinkedList<>();
                    brands.add("isom");
                    brands.add("iso2");
                    brands.add("avc1");
                    // Arguments are the major brand, minor version 0 and the compatible brands.
                    return new FileTypeBox("isom", 0, brands);
                }
            };
            // build also moves the chunk offsets past the boxes before the media data.
            Container container = builder.build(movie);

            FileOutputStream fos = new FileOutputStream(new File(destPath));
            // The output file and the raw source are closed even if writing fails.
            try {
                container.writeContainer(fos.getChannel());
            } finally {
                fos.close();
                dataSource.close();
            }
            File file = new File(outputPath);
            if (file.exists()) file.delete();
            if (listener != null) listener.onProgress(1.0f);
        }
    }

    @Override
    public final void writeBuffer(ByteBuffer encodedBuffer, MediaCodec.BufferInfo bufferInfo) throws IOException {
        if (bufferInfo.size != 0) {
            encodedBuffer.position(bufferInfo.offset);
            encodedBuffer.limit(bufferInfo.offset + bufferInfo.size);
            final byte[] dst = new byte[bufferInfo.size];
            encodedBuffer.get(dst);
            // Restore the position to the offset after copying.
            encodedBuffer.position(bufferInfo.offset);
            outputStream.write(dst);
            if (listener != null) {
                // E.g. 60 of 120 frames gives 0.425.
                float progress =  (float)encodedFrames / totalFrames * 0.85f;
                if (progress > 0.85f) progress = 0.85f;
                listener.onProgress(progress);
            }
        }
    }
}
