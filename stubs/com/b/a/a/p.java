// Stand-in for isoparser's MovieBox (obfuscated name p); hands on to com.coremedia.iso.boxes.
package com.b.a.a;

import com.coremedia.iso.boxes.MovieBox;

/**
 * The moov box.
 */
public final class p extends MovieBox implements b_2 {
}
