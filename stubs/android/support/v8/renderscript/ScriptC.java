// Stand-in for the support RenderScript runtime, which this host lacks: ScriptC, the base of compiled scripts; never reached.
package android.support.v8.renderscript;

import android.content.res.Resources;

/**
 * A compiled script loaded from a raw resource.
 */
public class ScriptC {

    protected ScriptC(RenderScript rs, Resources resources, int resourceID) {
    }

    /** Binds an allocation to a script variable slot. */
    public void setVar(int index, Allocation allocation) {
    }

    /** Runs kernel slot over ain, writing aout. */
    protected void forEach(int slot, Allocation ain, Allocation aout) {
    }
}
