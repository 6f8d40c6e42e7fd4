// Stand-in for the support RenderScript runtime, which this host lacks: Allocation under its public name; never reached.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation extends a {

    public enum MipmapControl {
        MIPMAP_NONE
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        return null;
    }
}
