package com.welletor.android.timeshutter.content.local;

import android.os.StatFs;

public final class AvailableSpaceStatFs extends StatFs {

    public AvailableSpaceStatFs(String path) {
        super(path);
    }

    @Override
    public final long getAvailableBytes() {
        // Widening to long first keeps the product from overflowing int, for example 1,000,000 ×
        // 4096.
        // Blocks reserved for the system are left out, since the app cannot write to them.
        return ((long) getAvailableBlocks() * getBlockSize());
    }
}
