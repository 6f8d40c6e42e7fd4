// Stand-in for isoparser's two-second fragmenter (obfuscated name d); hands on to com.googlecode.mp4parser.authoring.builder.
package com.e.a.a.a;

import com.e.a.a.b_2;
import com.googlecode.mp4parser.authoring.builder.BetterFragmenter;

/**
 * Cuts the movie's tracks into chunks of about two seconds.
 */
public final class d extends BetterFragmenter {

    public d(b_2 movie) {
        super(2.0);
    }
}
