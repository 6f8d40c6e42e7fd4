// Stand-in for isoparser's Sample (obfuscated name c); hands on to com.googlecode.mp4parser.authoring.
package com.e.a.a;

import com.googlecode.mp4parser.authoring.Sample;

/**
 * One sample (frame) of a track.
 */
public interface c extends Sample {

    /** Its size in bytes. */
    default long a() {
        return getSize();
    }
}
