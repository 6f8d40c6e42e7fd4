// Stand-in for AspectJ's JoinPoint (obfuscated name a_2); hands on to the AspectJ runtime inside isoparser (org.mp4parser.aspectj).
package org.a.a;

import org.mp4parser.aspectj.lang.JoinPoint;

/**
 * A join point: a method call on a target.
 */
public final class a_2 {
    public final JoinPoint joinPoint;

    public a_2(JoinPoint joinPoint) {
        this.joinPoint = joinPoint;
    }
}
