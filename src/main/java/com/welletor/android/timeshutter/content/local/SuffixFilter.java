/*
 * Accepts file names ending with a suffix; only the name is lower-cased, so "IMG.GIF" matches
 * ".gif" but never ".GIF".
 */
package com.welletor.android.timeshutter.content.local;

import java.io.File;
import java.io.FilenameFilter;

final class SuffixFilter implements FilenameFilter {
    final String suffix;

    SuffixFilter(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public final boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(suffix);
    }
}
