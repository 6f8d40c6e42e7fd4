// Stand-in for the support RenderScript runtime, which this host lacks: the 3x3 convolution intrinsic; never reached.
package android.support.v8.renderscript;

/**
 * Convolves the input with a 3x3 kernel.
 */
public class ScriptIntrinsicConvolve3x3 {

    public static ScriptIntrinsicConvolve3x3 create(RenderScript rs, Element element) {
        return null;
    }

    /** Sets the nine weights. */
    public void setCoefficients(float[] weights) {
    }

    /** Sets the input. */
    public void setInput(Allocation input) {
    }

    /** Runs the script into output. */
    public void forEach(Allocation output) {
    }
}
