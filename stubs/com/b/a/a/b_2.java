// Stand-in for isoparser's Box (obfuscated name b_2); hands on to com.coremedia.iso.boxes.
package com.b.a.a;

import com.coremedia.iso.boxes.Box;

/**
 * A box of an MP4 file.
 */
public interface b_2 extends Box {
}
