// Stand-in for isoparser's Path (obfuscated name j); hands on to com.googlecode.mp4parser.util.
package com.e.a.d;

import com.b.a.a.b_2;
import com.coremedia.iso.boxes.Box;
import com.googlecode.mp4parser.util.Path;

import java.util.List;

/**
 * Finds boxes by path.
 */
public final class j {

    private j() {
    }

    /** The boxes under box at the path, e.g. "trak/mdia/minf/stbl/stsz". */
    public static List<b_2> a(Box box, String path) {
        return Path.getPaths(box, path);
    }
}
