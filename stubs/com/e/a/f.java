// Stand-in for isoparser's FileDataSourceImpl (obfuscated name f); hands on to com.googlecode.mp4parser.
package com.e.a;

import com.googlecode.mp4parser.FileDataSourceImpl;

import java.io.FileNotFoundException;

/**
 * A file as a data source.
 */
public final class f extends FileDataSourceImpl implements e {

    public f(String path) throws FileNotFoundException {
        super(path);
    }
}
