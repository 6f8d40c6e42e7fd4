// Stand-in for isoparser's SampleSizeBox (obfuscated name u); hands on to com.coremedia.iso.boxes.
package com.b.a.a;

import com.coremedia.iso.boxes.SampleSizeBox;

import org.mp4parser.aspectj.lang.JoinPoint;
import org.mp4parser.aspectj.runtime.reflect.Factory;

/**
 * The stsz box; a is its sample sizes, read after the box has parsed its details (join point c).
 */
public final class u extends SampleSizeBox implements b_2 {
    /** The join point of reading the sample sizes. */
    public static final JoinPoint.StaticPart c;

    static {
        Factory factory = new Factory("SampleSizeBox.java", SampleSizeBox.class);
        c = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSampleSizes",
                SampleSizeBox.class.getName(), "", "", "", "[J"), 0);
    }

    public long[] a;

    @Override
    public void setSampleSizes(long[] sampleSizes) {
        super.setSampleSizes(sampleSizes);
        a = sampleSizes;
    }
}
