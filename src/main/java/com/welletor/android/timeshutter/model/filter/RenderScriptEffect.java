/*
 * Turns an image into a filtered copy in four RenderScript passes. First greyscale, then a 3x3
 * convolution with the subclass's horizontal weights, then one with its vertical weights, then a
 * blend against the original input. Subclasses supply only the two weight sets; apply fixes the
 * order of the passes. The intermediate bitmap is kept between calls and replaced on each call.
 * Each call also creates a new output bitmap and hands it to the caller.
 */
package com.welletor.android.timeshutter.model.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicColorMatrix;
import android.support.v8.renderscript.ScriptIntrinsicConvolve3x3;

import com.c.a.d;
import com.welletor.android.timeshutter.BlendScript;

public abstract class RenderScriptEffect implements BitmapFilter {
    protected RenderScript renderScript;
    protected Bitmap intermediate, input, output;
    /**
     * Multiplier applied to every weight before a convolution. The constructor sets it to 2.
     */
    protected float strength;

    public RenderScriptEffect(Context context) throws RenderScriptException {
        try {
            renderScript = RenderScript.create(context);
        } catch (UnsatisfiedLinkError e) {
            d.a(e);
            // Both native link errors and RenderScript runtime errors become one checked
            // exception, so no instance exists without a working context.
            throw new RenderScriptException();
        } catch (RSRuntimeException e) {
            d.a(e);
            throw new RenderScriptException();
        }
        strength = 2;
    }

    @Override
    public final Bitmap apply(Bitmap input) {
        // Stored so the blend pass can read the untouched original after intermediate and output
        // have been overwritten.
        this.input = input;

        // Destroy the intermediate buffer if necessary
        if (this.intermediate != null && !this.intermediate.isRecycled()) {
            this.intermediate.recycle();
            this.intermediate = null;
        }
        // ... and recreate it
        this.intermediate = Bitmap.createBitmap(
                input.getWidth(), input.getHeight(), input.getConfig());
        // Create output
        this.output = Bitmap.createBitmap(
                input.getWidth(), input.getHeight(), input.getConfig());

        // Allocations are built from the bitmaps the pass reads and writes. After each pass,
        // copyTo writes the result back into the bitmap the next pass reads.
        Allocation scratchIn = Allocation.createFromBitmap(this.renderScript, input, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
        Allocation scratchOut = Allocation.createFromBitmap(this.renderScript, this.intermediate, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);

        // first pass
        ScriptIntrinsicColorMatrix fpconv = ScriptIntrinsicColorMatrix.create(renderScript, Element.U8_4(renderScript));
        fpconv.setGreyscale();
        fpconv.forEach(scratchIn, scratchOut);
        scratchOut.copyTo(intermediate);

        // horizontal pass
        Allocation hPassIn = Allocation.createFromBitmap(renderScript, intermediate, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
        Allocation hPassOut = Allocation.createFromBitmap(renderScript, output, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
        ScriptIntrinsicConvolve3x3 hConvolve = ScriptIntrinsicConvolve3x3.create(renderScript, Element.U8_4(renderScript));
        // setCoefficients takes nine values, so each weight array must hold nine floats. Scaling
        // happens here: with the default strength of 2, a weight of 0.5 becomes 1.0.
        hConvolve.setCoefficients(scaleArray(getHorizontalWeights()));
        hConvolve.setInput(hPassIn);
        hConvolve.forEach(hPassOut);

        hPassOut.copyTo(output);

        // vertical pass
        Allocation vPassIn = Allocation.createFromBitmap(renderScript, output, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
        // The buffers swap roles. Output, which holds the horizontal result, is read here, and the
        // vertical result goes back into intermediate.
        Allocation vPassOut = Allocation.createFromBitmap(renderScript, intermediate, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
        ScriptIntrinsicConvolve3x3 vConvolve = ScriptIntrinsicConvolve3x3.create(renderScript, Element.U8_4(renderScript));
        vConvolve.setCoefficients(scaleArray(getVerticalWeights()));
        vConvolve.setInput(vPassIn);
        vConvolve.forEach(vPassOut);

        vPassOut.copyTo(intermediate);

        // blend
        scratchIn = Allocation.createFromBitmap(renderScript, intermediate, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
        scratchOut = Allocation.createFromBitmap(renderScript, output, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
        Allocation oldIn = Allocation.createFromBitmap(renderScript, this.input, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
        BlendScript blendScript = new BlendScript(renderScript);
        blendScript.setInputAllocation(scratchIn);
        blendScript.setOutputAllocation(scratchOut);
        // The blend pass needs the original image to hold four-byte RGBA pixels. Any other bitmap
        // config makes apply throw.
        if (!oldIn.getType().getElement().isCompatible(blendScript.rgbaElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        blendScript.forEachRoot(oldIn);
        // The bitmap returned to the caller is whatever the blend leaves in the original image's
        // allocation, copied over the horizontal-pass result held in output.
        oldIn.copyTo(output);

        return output;
    }

    /**
     * Returns a new array, so the subclass's weight arrays are never changed and strength is
     * applied again on every call.
     */
    private float[] scaleArray(float[] array) {
        float[] result = new float[array.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = array[i] * strength;
        }
        return result;
    }

    /**
     * Get the horizontal weights to apply to this filter.
     *
     * Inputs should not be scaled, scaling is performed later based on
     * the value of the "strength" field
     */
    abstract float[] getHorizontalWeights();

    /**
     * Get the vertical weights to apply to this filter.
     *
     * Inputs should not be scaled, scaling is performed later based on
     * the value of the "strength" field
     */
    abstract float[] getVerticalWeights();

}
