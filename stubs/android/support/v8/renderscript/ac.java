// Stand-in for the support RenderScript runtime, which this host lacks: a convolution intrinsic (obfuscated name ac); never reached.
package android.support.v8.renderscript;

public class ac {

    public static ac a(RenderScript rs, e element) {
        return null;
    }

    /** Sets the weights. */
    public void a(float[] weights) {
    }

    /** Sets the input. */
    public void b(a input) {
    }

    /** Runs the script into output. */
    public void c(a output) {
    }
}
