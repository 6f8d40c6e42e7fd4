// Stand-in for the support RenderScript runtime, which this host lacks: the blur intrinsic; never reached.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return null;
    }

    public void setRadius(float radius) {
    }

    /** Sets the input. */
    public void setInput(Allocation input) {
    }

    /** Runs the blur into output. */
    public void forEach(Allocation output) {
    }
}
