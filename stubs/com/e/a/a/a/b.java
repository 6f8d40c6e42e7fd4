// Stand-in for isoparser's DefaultMp4Builder.InterleaveChunkMdat (obfuscated name b); hands on to com.googlecode.mp4parser.authoring.builder.
package com.e.a.a.a;

import com.coremedia.iso.BoxParser;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.e.a.a.b_2;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.Map;

/**
 * The media data box: the builder's samples, chunk by chunk, tracks interleaved. The library's box
 * is private to its builder and is made by reflection.
 */
public final class b implements Box {
    private final Box mdat;
    private Container parent;

    public b(a builder, b_2 movie, Map<?, int[]> chunks, long contentSize, byte unused) {
        try {
            Constructor<?> constructor = Class.forName(DefaultMp4Builder.class.getName() + "$InterleaveChunkMdat")
                    .getDeclaredConstructor(DefaultMp4Builder.class, Movie.class, Map.class, long.class);
            constructor.setAccessible(true);
            mdat = (Box) constructor.newInstance(builder, movie, chunks, contentSize);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Where the sample data starts in the file: after the boxes before this one and its header. */
    public long d() {
        long offset = 16;
        Object box = this;
        while (box instanceof Box) {
            for (Box sibling : ((Box) box).getParent().getBoxes()) {
                if (sibling == box) break;
                offset += sibling.getSize();
            }
            box = ((Box) box).getParent();
        }
        return offset;
    }

    @Override
    public Container getParent() {
        return parent;
    }

    @Override
    public void setParent(Container parent) {
        this.parent = parent;
        mdat.setParent(parent);
    }

    @Override
    public long getSize() {
        return mdat.getSize();
    }

    @Override
    public long getOffset() {
        return mdat.getOffset();
    }

    @Override
    public String getType() {
        return mdat.getType();
    }

    @Override
    public void getBox(WritableByteChannel channel) throws IOException {
        mdat.getBox(channel);
    }

    @Override
    public void parse(DataSource dataSource, ByteBuffer header, long contentSize, BoxParser boxParser) throws IOException {
        mdat.parse(dataSource, header, contentSize, boxParser);
    }
}
