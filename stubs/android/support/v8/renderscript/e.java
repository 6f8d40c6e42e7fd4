// Stand-in for the support RenderScript runtime, which this host lacks: Element (obfuscated name e); never reached.
package android.support.v8.renderscript;

public class e {

    /** Element of a data type. */
    public static e a(RenderScript rs, g dataType) {
        return null;
    }

    /** The RGBA 8888 element. */
    public static e c(RenderScript rs) {
        return null;
    }

    /** Whether this element is compatible with another. */
    public boolean a(e other) {
        return false;
    }
}
