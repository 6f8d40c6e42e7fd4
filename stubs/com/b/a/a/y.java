// Stand-in for isoparser's StaticChunkOffsetBox (obfuscated name y); hands on to com.coremedia.iso.boxes.
package com.b.a.a;

import com.coremedia.iso.boxes.StaticChunkOffsetBox;

/**
 * An stco box of the movie being built.
 */
public final class y {
    private final StaticChunkOffsetBox box;

    public y(StaticChunkOffsetBox box) {
        this.box = box;
    }

    /** The chunk offsets, as the box holds them (changes go into the box). */
    public long[] d() {
        return box.getChunkOffsets();
    }
}
