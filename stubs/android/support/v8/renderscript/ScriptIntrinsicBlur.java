// Stand-in for the support RenderScript runtime, which this host lacks: the blur intrinsic; never reached.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    public static ScriptIntrinsicBlur create(RenderScript rs, e element) {
        return null;
    }

    public void setRadius(float radius) {
    }

    /** Sets the input. */
    public void b(a input) {
    }

    /** Runs the blur into output. */
    public void c(a output) {
    }
}
