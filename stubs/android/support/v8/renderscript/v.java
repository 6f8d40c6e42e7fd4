// Stand-in for the support RenderScript runtime, which this host lacks: ScriptC, the base of compiled scripts (obfuscated name v); never reached.
package android.support.v8.renderscript;

import android.content.res.Resources;

public class v {

    protected v(RenderScript rs, Resources resources, int resourceId) {
    }

    /** Binds an allocation to a script variable slot. */
    public void a(int slot, a allocation) {
    }

    /** Runs kernel slot over ain, writing aout. */
    protected void a(int slot, a ain, a aout) {
    }
}
