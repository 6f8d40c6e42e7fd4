// Stand-in for isoparser's DataSource (obfuscated name e); hands on to com.googlecode.mp4parser.
package com.e.a;

import com.googlecode.mp4parser.DataSource;

/**
 * Source of the bytes a track reads.
 */
public interface e extends DataSource {
}
