// Small working replacement for TwoWayView's OnScrollListener (obfuscated name k), written from its callers.
package org.lucasr.twowayview;

/**
 * Scroll callbacks of a {@link TwoWayView}.
 */
public interface k {

    /** Scroll state changed: 1 touch scroll, 2 fling, 0 idle. */
    void a(int scrollState);

    /** The list moved or was laid out; the count of items shown (0 when empty). */
    void b(int visibleCount);
}
