// Stand-in for isoparser's Track (obfuscated name e); hands on to com.googlecode.mp4parser.authoring.
package com.e.a.a;

import com.googlecode.mp4parser.authoring.Track;

import java.util.List;

/**
 * A track of a movie.
 */
public interface e extends Track {

    /** Its metadata. */
    f g();

    /** Its samples. */
    List<c> i();
}
