// Stand-in for isoparser's RequiresParseDetailAspect (obfuscated name g); hands on to com.googlecode.mp4parser.
package com.e.a;

import com.googlecode.mp4parser.RequiresParseDetailAspect;

import org.a.a.a_2;

/**
 * Makes sure a box has parsed its details before they are read.
 */
public final class g {

    private g() {
    }

    public static RequiresParseDetailAspect a() {
        return RequiresParseDetailAspect.aspectOf();
    }

    /** Parses the join point's target box if it has not been parsed yet. */
    public static void a(a_2 joinPoint) {
        a().before(joinPoint.joinPoint);
    }
}
