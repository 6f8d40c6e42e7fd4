// Stand-in for the support RenderScript runtime, which this host lacks: Element; never reached.
package android.support.v8.renderscript;

/**
 * The type of one item of an allocation.
 */
public class Element {

    /** The element of a script's allocation variables. */
    public static Element ALLOCATION(RenderScript rs) {
        return null;
    }

    /** The element of four unsigned 8-bit values (RGBA). */
    public static Element U8_4(RenderScript rs) {
        return null;
    }

    /** Whether this element is compatible with another. */
    public boolean isCompatible(Element other) {
        return false;
    }
}
