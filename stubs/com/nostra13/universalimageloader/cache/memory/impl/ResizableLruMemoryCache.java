// Stand-in for the Universal Image Loader's LRU memory cache that can be resized, which the served library lacks (its LruMemoryCache keeps a fixed size); the loader hands it its bitmaps.
package com.nostra13.universalimageloader.cache.memory.impl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory cache holding at most a maximum number of bitmap bytes; the least recently used go first.
 */
public final class ResizableLruMemoryCache implements MemoryCache {
    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<>(0, 0.75f, true);
    private int maxBytes;
    private int bytes;

    public ResizableLruMemoryCache(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    /** Sets a new maximum, evicting down to it. */
    public synchronized void resize(int maxBytes) {
        this.maxBytes = maxBytes;
        trim();
    }

    @Override
    public synchronized boolean put(String key, Bitmap value) {
        bytes += sizeOf(value);
        Bitmap old = map.put(key, value);
        if (old != null) bytes -= sizeOf(old);
        trim();
        return true;
    }

    @Override
    public synchronized Bitmap get(String key) {
        // A null key gives null here, unlike Universal Image Loader's LruMemoryCache, which
        // throws.
        return map.get(key);
    }

    @Override
    public synchronized Bitmap remove(String key) {
        Bitmap old = map.remove(key);
        if (old != null) bytes -= sizeOf(old);
        return old;
    }

    @Override
    public synchronized Collection<String> keys() {
        return new HashSet<>(map.keySet());
    }

    @Override
    public synchronized void clear() {
        map.clear();
        bytes = 0;
    }

    private void trim() {
        Iterator<Map.Entry<String, Bitmap>> it = map.entrySet().iterator();
        while (bytes > maxBytes && it.hasNext()) {
            bytes -= sizeOf(it.next().getValue());
            it.remove();
        }
    }

    private static int sizeOf(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
