// Stand-in for the analytics hit builders (com.google.android.gms.analytics).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of hits.
 */
public class HitBuilders {

    /**
     * Builds a screen-view hit.
     */
    public static class ScreenViewBuilder {

        /** The hit's parameters. */
        public Map<String, String> build() {
            final Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
