// Stand-in for the support RenderScript runtime, which this host lacks: the colour-matrix intrinsic; never reached.
package android.support.v8.renderscript;

/**
 * Multiplies every pixel by a colour matrix.
 */
public class ScriptIntrinsicColorMatrix {

    public static ScriptIntrinsicColorMatrix create(RenderScript rs, Element element) {
        return null;
    }

    /** Sets the grey-scale matrix. */
    public void setGreyscale() {
    }

    /** Runs the script over ain into aout. */
    public void forEach(Allocation ain, Allocation aout) {
    }
}
