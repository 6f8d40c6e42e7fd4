// Stand-in for the support RenderScript runtime, which this host lacks: an allocation's Type; never reached.
package android.support.v8.renderscript;

/**
 * An allocation's shape and element.
 */
public class Type {

    /** The element. */
    public Element getElement() {
        return null;
    }
}
