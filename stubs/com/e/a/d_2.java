// Stand-in for isoparser's BasicContainer (obfuscated name d_2); hands on to com.googlecode.mp4parser.
package com.e.a;

import com.coremedia.iso.boxes.Box;
import com.googlecode.mp4parser.BasicContainer;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

/**
 * The top-level boxes of a file.
 */
public final class d_2 extends BasicContainer {

    /** Appends a box. */
    public void a(Box box) {
        addBox(box);
    }

    /** Writes all boxes. */
    public void b(WritableByteChannel channel) throws IOException {
        writeContainer(channel);
    }
}
