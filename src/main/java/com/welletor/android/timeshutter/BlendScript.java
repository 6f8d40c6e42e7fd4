package com.welletor.android.timeshutter;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Binding for the "blend" RenderScript kernel loaded from the raw resources.
 **/
public final class BlendScript extends ScriptC {

    private Allocation inputAllocation;
    private Allocation outputAllocation;

    private Element allocationElement;
    public Element rgbaElement;

    /**
     * Finds the "blend" raw resource by name at run time. getIdentifier returns 0 when no such
     * resource exists.
     */
    public BlendScript(RenderScript renderScript) {
        this(renderScript, renderScript.getApplicationContext().getResources(),
                renderScript.getApplicationContext().getResources()
                        .getIdentifier("blend", "raw", renderScript.getApplicationContext().getPackageName()));
    }

    private BlendScript(RenderScript renderScript, Resources resources, int resId) {
        super(renderScript, resources, resId);

        allocationElement = Element.ALLOCATION(renderScript);
        rgbaElement = Element.U8_4(renderScript);
    }

    /**
     * Binds slot 0 and records the field under one lock, so the binding and the field stay in step
     * across threads.
     */
    public synchronized void setInputAllocation(Allocation ain) {
        setVar(0, ain);
        inputAllocation = ain;
    }

    /**
     * Same as setInputAllocation, but for slot 1.
     */
    public synchronized void setOutputAllocation(Allocation out) {
        setVar(1, out);
        outputAllocation = out;
    }

    /**
     * Launches the root kernel (slot 0) over every element of ain. The kernel writes into the
     * bound output allocation, so no output allocation is passed.
     */
    public void forEachRoot(Allocation ain) {
        forEach(0, ain, null);
    }
}
