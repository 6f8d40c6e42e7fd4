package com.welletor.android.timeshutter;

import android.content.res.Resources;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.a;
import android.support.v8.renderscript.e;
import android.support.v8.renderscript.g;
import android.support.v8.renderscript.v;

/**
 * Binding for the "blend" RenderScript kernel loaded from the raw resources.
 **/
public final class BlendScript extends v {

    private a inputAllocation;
    private a outputAllocation;

    private e allocationElement;
    public e rgbaElement;

    /**
     * Finds the "blend" raw resource by name at run time. getIdentifier returns 0 when no such
     * resource exists.
     */
    public BlendScript(RenderScript renderScript) {
        this(renderScript, renderScript.a.getResources(),
                renderScript.a.getResources()
                        .getIdentifier("blend", "raw", renderScript.a.getPackageName()));
    }

    private BlendScript(RenderScript renderScript, Resources resources, int resId) {
        super(renderScript, resources, resId);

        // Created only while still null, so every BlendScript built on the same RenderScript
        // shares one value.
        if (renderScript.m == null) {
            renderScript.m = e.a(renderScript, g.RS_ALLOCATION);
        }

        allocationElement = renderScript.m;
        rgbaElement = e.c(renderScript);
    }

    /**
     * Binds slot 0 and records the field under one lock, so the binding and the field stay in step
     * across threads.
     */
    public synchronized void setInputAllocation(a ain) {
        a(0, ain);
        inputAllocation = ain;
    }

    /**
     * Same as setInputAllocation, but for slot 1.
     */
    public synchronized void setOutputAllocation(a out) {
        a(1, out);
        outputAllocation = out;
    }

    /**
     * Launches the root kernel (slot 0) over every element of ain. The kernel writes into the
     * bound output allocation, so no output allocation is passed.
     */
    public void forEachRoot(a ain) {
        a(0, ain, null);
    }
}
