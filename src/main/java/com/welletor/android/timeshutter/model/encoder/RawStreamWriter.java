package com.welletor.android.timeshutter.model.encoder;

import android.media.MediaCodec;

import com.b.a.a.p;
import com.b.a.a.u;
import com.b.a.a.y;
import com.e.a.a.b_2;
import com.e.a.d_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.a.a.a_2;

/**
 * Writes the raw encoded stream to outputPath, then finish wraps it in an MP4 at destPath and
 * deletes the raw file.
 */
public final class RawStreamWriter extends BaseEncoder {
    private String outputPath;
    private FileOutputStream outputStream;

    public RawStreamWriter(List<String> mediaPaths, String encodeState, String outputPath, int width, int height, int icount) {
        super(mediaPaths, encodeState, width, height, icount);
        this.outputPath = outputPath;
    }

    @Override
    public final void open() throws FileNotFoundException {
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
        // The stream is closed first so the raw file is complete before it is read back as a data
        // source.
        if (outputStream != null) outputStream.close();
        if (!cancelled) {
            if (listener != null) listener.onProgress(0.85f);
            com.e.a.e dataSource = new com.e.a.f(outputPath);
            com.e.a.a.e track = new com.e.a.a.b.a(dataSource, "eng", frameRate);
            b_2 movie = new b_2();
            long trackid = track.g().i_2;
            Object oldTrack = null;
            Iterator<com.e.a.a.e> i = movie.b.iterator();

            while (i.hasNext()) {
                com.e.a.a.e newTrack = i.next();
                // If a track with the same i_2 is already present, the new track gets one more
                // than the largest i_2 in the movie.
                if (newTrack.g().i_2 == trackid) {
                    oldTrack = newTrack;
                    break;
                }
            }

            if (oldTrack != null) {
                com.e.a.a.f trackMetaData = track.g();
                long nextNumebr = 0L;
                Iterator<com.e.a.a.e> otherTracks = movie.b.iterator();

                while (otherTracks.hasNext()) {
                    com.e.a.a.e track2 = otherTracks.next();
                    nextNumebr = nextNumebr < track2.g().i_2 ? track2.g().i_2 : nextNumebr;
                }

                trackMetaData.i_2 = nextNumebr + 1L;
            }
            movie.b.add(track);
            com.e.a.a.a.a builder = new com.e.a.a.a.a();
            if (builder.e == null) builder.e = new com.e.a.a.a.d(movie);

            com.e.a.a.a.a.b_3.fine("Creating movie " + movie);
            Iterator<com.e.a.a.e> tracks = movie.b.iterator();

            while (tracks.hasNext()) {
                com.e.a.a.e track1 = tracks.next();
                List<com.e.a.a.c> samples = track1.i();
                builder.c_3.put(track1, samples);
                long[] sizes = new long[samples.size()];

                for (int sampleIndex = 0; sampleIndex < sizes.length; ++sampleIndex) {
                    sizes[sampleIndex] = samples.get(sampleIndex).a();
                }

                builder.d_3.put(track1, sizes);
            }
            d_2 container = new d_2();
            List<String> brands = new LinkedList<>();
            brands.add("isom");
            brands.add("iso2");
            brands.add("avc1");
            container.a(new com.b.a.a.j("isom", brands));
            Map chunkSizes = new HashMap<>();
            Iterator<com.e.a.a.e> trackIterator = movie.b.iterator();

            while (trackIterator.hasNext()) {
                com.e.a.a.e track3 = trackIterator.next();
                chunkSizes.put(track3, builder.a(track3));
            }
            p _moov = builder.a(movie, chunkSizes);
            container.a(_moov);
            long dataSize = 0L;

            for (com.b.a.a.b_2 _stsz : com.e.a.d.j.a(_moov, "trak/mdia/minf/stbl/stsz")) {
                u sampleSizeBox = (u) _stsz;
                a_2 joinPoint = org.a.b.b.b.a(u.c, sampleSizeBox, sampleSizeBox);
                com.e.a.g.a();
                com.e.a.g.a(joinPoint);
                dataSize += com.e.a.a.a.a.a(sampleSizeBox.a);
            }
            com.e.a.a.a.b mdat = new com.e.a.a.a.b(builder, movie, chunkSizes, dataSize, (byte) 0);
            container.a(mdat);
            // Chunk offsets are computed relative to the media data. Shifting them by mdat.d()
            // makes them absolute, so this must happen after mdat is added and before the
            // container is written.
            long offset = mdat.d();
            for (y chunkOffsets : builder.a_3) {
                long[] offsets = chunkOffsets.d();

                for (int j = 0; j < offsets.length; ++j) {
                    offsets[j] += offset;
                }
            }

            // Nothing is written to destPath when cancelled; cleanup then deletes any destPath
            // file left behind.
            FileOutputStream fos = new FileOutputStream(new File(destPath));
            try {
                container.b(fos.getChannel());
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
        // Empty buffers are skipped and do not report progress.
        if (bufferInfo.size != 0) {
            encodedBuffer.position(bufferInfo.offset);
            encodedBuffer.limit(bufferInfo.offset + bufferInfo.size);
            final byte[] dst = new byte[bufferInfo.size];
            encodedBuffer.get(dst);
            // Restores the position to offset after the copy.
            encodedBuffer.position(bufferInfo.offset);
            outputStream.write(dst);
            if (listener != null) {
                // Capped at 0.85, leaving 0.85 to 1.0 for the MP4 build in finish.
                float progress =  (float)encodedFrames / totalFrames * 0.85f;
                if (progress > 0.85f) progress = 0.85f;
                listener.onProgress(progress);
            }
        }
    }
}
