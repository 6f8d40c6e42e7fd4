// Stand-in for isoparser's H264TrackImpl (obfuscated name a); hands on to com.googlecode.mp4parser.authoring.tracks.h264.
package com.e.a.a.b;

import com.e.a.a.c;
import com.e.a.a.e;
import com.e.a.a.f;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * A video track read from a raw H.264 Annex-B stream.
 */
public final class a extends H264TrackImpl implements e {

    /** Reads the stream, whose frames are shown at framesPerSecond. */
    public a(com.e.a.e dataSource, String language, int framesPerSecond) throws IOException {
        super(dataSource, language, framesPerSecond * 1000L, 1000);
        trackMetaData = new f(trackMetaData);
    }

    @Override
    public f g() {
        return (f) trackMetaData;
    }

    @Override
    public List<c> i() {
        List<c> samples = new ArrayList<>();
        for (final Sample sample : getSamples()) {
            samples.add(new c() {
                @Override
                public void writeTo(WritableByteChannel channel) throws IOException {
                    sample.writeTo(channel);
                }

                @Override
                public long getSize() {
                    return sample.getSize();
                }

                @Override
                public ByteBuffer asByteBuffer() {
                    return sample.asByteBuffer();
                }
            });
        }
        return samples;
    }
}
