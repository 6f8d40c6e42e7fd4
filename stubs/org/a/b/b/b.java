// Stand-in for AspectJ's runtime Factory (obfuscated name b); hands on to the AspectJ runtime inside isoparser (org.mp4parser.aspectj).
package org.a.b.b;

import org.a.a.a_2;
import org.mp4parser.aspectj.lang.JoinPoint;
import org.mp4parser.aspectj.runtime.reflect.Factory;

/**
 * Makes join points.
 */
public final class b {

    private b() {
    }

    /** The join point of the static part on target, called from self. */
    public static a_2 a(JoinPoint.StaticPart staticPart, Object self, Object target) {
        return new a_2(Factory.makeJP(staticPart, self, target));
    }
}
