// Stand-in for the support RenderScript runtime, which this host lacks: Allocation (obfuscated name a); never reached.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class a {

    /** The allocation's type. */
    public Type a() {
        return null;
    }

    /** Copies the allocation into a bitmap. */
    public void a(Bitmap bitmap) {
    }
}
