// Stand-in for the support RenderScript runtime, which this host lacks: Allocation; never reached.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * Memory that scripts work on.
 */
public class Allocation {
    public static final int USAGE_SCRIPT = 1;
    public static final int USAGE_GRAPHICS_TEXTURE = 2;
    public static final int USAGE_SHARED = 128;

    public enum MipmapControl {
        MIPMAP_NONE
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        // Gives null; the support library returns a new Allocation.
        return null;
    }

    /** The allocation's type. */
    public Type getType() {
        return null;
    }

    /** Copies the allocation into a bitmap. */
    public void copyTo(Bitmap bitmap) {
    }
}
