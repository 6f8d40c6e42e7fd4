// Stand-in for isoparser's DefaultMp4Builder (obfuscated name a); hands on to com.googlecode.mp4parser.authoring.builder.
package com.e.a.a.a;

import com.b.a.a.p;
import com.b.a.a.u;
import com.b.a.a.y;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.SampleTableBox;
import com.coremedia.iso.boxes.StaticChunkOffsetBox;
import com.e.a.a.b_2;
import com.e.a.a.c;
import com.e.a.a.e;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.builder.Fragmenter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Builds the boxes of an MP4 file from a movie, step by step: fill c_3 and d_3, get each track's
 * chunk sizes with a(track), the movie box with a(movie, chunks), then the media data box b.
 * The builder's own per-track tables are reached by reflection, as the library keeps them
 * package-private.
 */
public final class a extends DefaultMp4Builder {
    public static final Logger b_3 = Logger.getLogger(DefaultMp4Builder.class.getName());

    /** How tracks are cut into chunks; set before a(track). */
    public Fragmenter e;
    /** Each track's samples. */
    public final Map<e, List<c>> c_3 = field("track2Sample");
    /** Each track's sample sizes. */
    public final Map<e, long[]> d_3 = field("track2SampleSizes");
    /** The chunk offset boxes made so far; their offsets are relative to the media data. */
    public final Set<y> a_3 = new HashSet<>();

    /** The sum of the values. */
    public static long a(long[] values) {
        long sum = 0;
        for (long value : values) sum += value;
        return sum;
    }

    /** The number of samples in each of the track's chunks. */
    public int[] a(e track) {
        setFragmenter(e);
        try {
            Method method = DefaultMp4Builder.class.getDeclaredMethod("getChunkSizes", Track.class);
            method.setAccessible(true);
            return (int[]) method.invoke(this, track);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The movie box, from each track's chunk sizes. */
    public p a(b_2 movie, Map<e, int[]> chunks) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        Map<Track, int[]> trackChunks = (Map) chunks;
        p moov = new p();
        for (Box box : createMovieBox(movie, trackChunks).getBoxes()) moov.addBox(box);
        return moov;
    }

    @Override
    protected void createStsz(Track track, SampleTableBox stbl) {
        u stsz = new u();
        stsz.setSampleSizes(d_3.get(track));
        stbl.addBox(stsz);
    }

    @Override
    protected void createStco(Track track, Movie movie, Map<Track, int[]> chunks, SampleTableBox stbl) {
        super.createStco(track, movie, chunks, stbl);
        for (Box box : stbl.getBoxes()) {
            if (box instanceof StaticChunkOffsetBox) a_3.add(new y((StaticChunkOffsetBox) box));
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) {
        try {
            Field field = DefaultMp4Builder.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(this);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
