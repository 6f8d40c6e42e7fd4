// Stand-in for the analytics screen-view hit builder (obfuscated name com.google.android.gms.a.g).
package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a screen-view hit.
 */
public class g {

    /** The hit's parameters. */
    public Map<String, String> a() {
        final Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "screenview");
        return hit;
    }
}
