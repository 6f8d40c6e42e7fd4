// Stand-in for isoparser's FileTypeBox (obfuscated name j); hands on to com.coremedia.iso.boxes.
package com.b.a.a;

import com.coremedia.iso.boxes.FileTypeBox;

import java.util.List;

/**
 * The ftyp box.
 */
public final class j extends FileTypeBox {

    public j(String majorBrand, List<String> compatibleBrands) {
        super(majorBrand, 0, compatibleBrands);
    }
}
