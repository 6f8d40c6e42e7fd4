package com.welletor.android.timeshutter.app;

import android.widget.ToggleButton;

import com.welletor.android.timeshutter.model.encoder.ExportFormat;
import com.welletor.android.timeshutter.model.encoder.ExportSize;

/**
 * The callback of various export events.
 */
public interface ExportConfigListener {

    /**
     * Called when user presses start/cancel button.
     * @param startStopButton currently clicked ToggleButton
     * @param format {@link ExportFormat} of the export
     * @param size {@link ExportSize} of the export
     * @param fps FPS of the export
     */
    public void onStartExport(ToggleButton startStopButton, ExportFormat format,
                              ExportSize size, int fps);

    /**
     * Called when Export has finished.
     * @param exportPath the absolute path of the generated export
     * @param format {@link ExportFormat} of the export
     */
    public void onExportFinished(String exportPath, ExportFormat format);
}
