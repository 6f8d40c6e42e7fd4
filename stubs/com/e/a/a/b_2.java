// Stand-in for isoparser's Movie (obfuscated name b_2); hands on to com.googlecode.mp4parser.authoring.
package com.e.a.a;

import com.googlecode.mp4parser.authoring.Movie;

import java.util.List;

/**
 * A movie: its tracks.
 */
public final class b_2 extends Movie {
    /** The movie's own track list. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final List<e> b = (List) getTracks();
}
