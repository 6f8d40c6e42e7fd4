// Stand-in for the support RenderScript runtime, which this host lacks: create() refuses, as on a phone without the runtime, so the callers' fallbacks run.
package android.support.v8.renderscript;

import android.content.Context;

/**
 * RenderScript context; none can be created here.
 */
public class RenderScript {
    private RenderScript() {
    }

    /** The application context. */
    public final Context getApplicationContext() {
        return null;
    }

    public static RenderScript create(Context context) {
        throw new RSRuntimeException("RenderScript is not available on this device");
    }
}
