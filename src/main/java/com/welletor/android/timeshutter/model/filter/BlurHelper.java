/*
 * Blurs a bitmap on RenderScript into a new bitmap of the same size and config. Setup or native
 * failures come back as null, not as an exception.
 */
package com.welletor.android.timeshutter.model.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.c.a.d;

public final class BlurHelper {

    public static Bitmap blur(final Context context, final Bitmap source) {

        final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());

        try {

            RenderScript rs = RenderScript.create(context);
            Allocation inAlloc = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_GRAPHICS_TEXTURE | Allocation.USAGE_SHARED);
            Allocation outAlloc = Allocation.createFromBitmap(rs, output, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);

            // The blur intrinsic works on four-byte RGBA pixels. The radius of 20 is fixed, so
            // every caller gets the same strength.
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blurScript.setRadius(20F);
            blurScript.setInput(inAlloc);
            blurScript.forEach(outAlloc);
            // The result is written into output only here, and output is what the method returns
            // on success.
            outAlloc.copyTo(output);

        } catch (UnsatisfiedLinkError e) {
            d.a(e);
            // A null return means RenderScript could not load or run here, so every caller must
            // handle null.
            return null;
        } catch (RSRuntimeException e) {
            d.a(e);
            return null;
        }
        return output;
    }
}
