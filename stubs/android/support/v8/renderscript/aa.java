// Stand-in for the support RenderScript runtime, which this host lacks: a colour-matrix intrinsic (obfuscated name aa); never reached.
package android.support.v8.renderscript;

public class aa {

    public static aa a(RenderScript rs, e element) {
        return null;
    }

    /** Sets the grey-scale matrix. */
    public void c() {
    }

    /** Runs the script over ain into aout. */
    public void a(a ain, a aout) {
    }
}
