/*
 * Lets the user choose an export format, size and frame rate for an album, starts or stops the
 * export through the host activity, and shows the export's progress. Settings arrive as fragment
 * arguments and are then changed by the spinners and the seek bar. A shared static Handler
 * receives progress messages and changes the `ongoing` flag and the progress views. Two cursor
 * loaders run against the photo provider: one counts the album's photos for the duration label,
 * and one picks a random on-disk photo whose blurred thumbnail becomes the background. The host
 * activity must implement ExportConfigListener, which receives the start/stop click and the path
 * of the finished file.
 */
package com.welletor.android.timeshutter.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welletor.android.timeshutter.ImageConfig;
import com.welletor.android.timeshutter.content.Album;
import com.welletor.android.timeshutter.content.Photo;
import com.welletor.android.timeshutter.content.PhotoContract;
import com.welletor.android.timeshutter.content.local.LocalContentDao;
import com.welletor.android.timeshutter.content.local.LocalPathManager;
import com.welletor.android.timeshutter.content.local.MediaFiles;
import com.welletor.android.timeshutter.model.filter.BlurHelper;
import com.welletor.android.timeshutter.model.encoder.ExportFormat;
import com.welletor.android.timeshutter.model.encoder.ExportSize;
import com.welletor.icv.android.ourtimes.R;

import java.io.File;
import java.util.Locale;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormat;
import org.joda.time.format.PeriodFormatter;

/**
 * UI for configuring and generating various export formats (i.e. video and GIF).
 */
public class ExportConfigFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
        AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Log tag.
     */
    public static final String TAG = ExportConfigFragment.class.getSimpleName();

    /**
     * The handler for updating UI for export progress.
     */
    private static Handler handler;

    /**
     * The Album which will be used to generate photos.
     */
    private Album album;

    /**
     * Default export format.
     */
    public static ExportFormat defaultFormat = ExportFormat.VIDEO;

    /**
     * Default export size.
     */
    public static ExportSize defaultSize = ExportSize.MEDIUM;

    /**
     * Default export FPS.
     */
    public static int defaultFps = 4;

    /**
     * The export format to use.
     */
    ExportFormat format;

    /**
     * The size of the export.
     */
    private ExportSize size;

    /**
     * The FPS of the export.
     */
    private int fps;

    /**
     * Whether the export process is ongoing.
     */
    boolean ongoing;

    /**
     * The callback of various export events.
     */
    ExportConfigListener mListener;

    /**
     * UI controls.
     */
    // 编码的进度条
    ProgressBar progressBar;
    private ToggleButton startStopButton;
    private SeekBar fpsSeekBar;
    private Spinner formatSpinner;
    private Spinner resolutionSpinner;
    private TextView fpsTextView;
    private TextView durationTextView;
    // 背景图片
    ImageView backgroundView;
    // 加载/编码的进度条
    private MenuItem progressMenuItem;
    TextView progressPercentageView;

    /**
     * The number of Photos in the Album; used for calculating duration.
     */
    private int photoCount = -1;

    /**
     * Formatter for duration.
     */
    private PeriodFormatter formatter;

    /**
     * Creates a GIF/Video export and configuration UI.
     *
     * @param album the Album to export.
     * @param format GIF or video
     * @param size export size (affects resolution and file size)
     * @param fps export FPS
     * @param ongoing whether the export has started
     * @return the Fragment
     */
    public static ExportConfigFragment newInstance(Album album,
                                                   ExportFormat format, ExportSize size, int fps, boolean ongoing) {
        // The argument keys written here are read back with the same strings in onCreate. The
        // album must be non-null, because both loaders read `album.uid`.
        ExportConfigFragment f = new ExportConfigFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.example.android.timeshutter.extra.album", album);
        args.putSerializable("com.example.android.timeshutter.extra.export_format", format);
        args.putSerializable("com.example.android.timeshutter.extra.export_size", size);
        args.putInt("com.example.android.timeshutter.extra.export_fps", fps);
        args.putBoolean("com.example.android.timeshutter.extra.export_ongoing", ongoing);
        f.setArguments(args);
        return f;
    }

    /**
     * Each construction replaces the static handler with one bound to this instance. getHandler
     * therefore returns the handler of the most recently constructed fragment, and messages sent
     * to it change that fragment's fields and views.
     */
    public ExportConfigFragment() {

        // 编码进度更新的handler
        handler = new Handler() {

            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Started and cancelled (4) only change ongoing, done may report a result, and
                // progress carries a percentage in arg1. Unknown codes are ignored without a UI
                // update.
                switch (msg.what) {
                    // 正在编码
                    case ExportService.MSG_EXPORT_STARTED:
                        ongoing = true;
                        break;
                    // 完成编码
                    case ExportService.MSG_EXPORT_DONE:
                        ongoing = false;

                        if (msg.arg1 == 1) {
                            // obj is read as an Album only when arg1 is 1. The result file is
                            // chosen by the format field as it is when the message arrives. This
                            // path returns before updateProgressUi runs.
                            Album album = (Album) msg.obj;
                            // 获取文件引用
                            File resultFile = (format == ExportFormat.VIDEO) ?
                                    MediaFiles.getVideoFile(album) : MediaFiles.getGifFile(album);
                            // 回调
                            if (resultFile != null && resultFile.exists() && mListener != null) {
                                mListener.onExportFinished(resultFile.getAbsolutePath(), format);
                            }

                            return;
                        }
                        break;
                    // 更新进度
                    case ExportService.MSG_EXPORT_PROGRESS:
                        // arg1 is shown as given: 42 sets the bar to 42 and the text to "42%".
                        progressBar.setProgress(msg.arg1);
                        progressPercentageView.setText(msg.arg1 + "%");
                        return;
                    // 编码失败
                    case 4:
                        ongoing = false;
                        break;
                    default:
                        return;
                }
                // Reached only by the started, failed-done and code-4 cases, so the views follow
                // the new `ongoing` value.
                updateProgressUi();
            }
        };
    }

    /**
     * Returns null until the first fragment is constructed.
     */
    public static Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, album, format and size stay null, fps stays 0 and ongoing stays
        // false.
        Bundle args = getArguments();
        if (args != null) {
            album = args.getParcelable("com.example.android.timeshutter.extra.album");
            format = (ExportFormat) args.getSerializable("com.example.android.timeshutter.extra.export_format");
            size = (ExportSize) args.getSerializable("com.example.android.timeshutter.extra.export_size");
            fps = args.getInt("com.example.android.timeshutter.extra.export_fps");
            ongoing = args.getBoolean("com.example.android.timeshutter.extra.export_ongoing");
        }

        // A saved flag wins over the argument, so an `ongoing` value changed by handler messages
        // survives recreation instead of reverting to the value the fragment was created with.
        if (savedInstanceState != null) {
            ongoing = savedInstanceState.getBoolean("com.example.android.timeshutter.extra.export_ongoing");
        }

        // 带有选项的menu
        setHasOptionsMenu(true);

        // 配置Locale信息
        Locale currentLoc = Locale.getDefault();
        String lang = currentLoc.getLanguage();
        if (null != lang) {
            // These languages use a word-based period formatter in the device's own locale. The
            // early returns skip the English fallback at the end.
            if (lang.equals("en") ||
                    lang.equals("da")     || // đan mạch
                    lang.equals("nl")     || // hà lan
                    lang.equals("fr")     || // pháp
                    lang.equals("de")     || // đức
                    lang.equals("ja")     || // nhật
                    lang.equals("pt")     || // bồ đào nha
                    lang.equals("es")) {     // tây ban nha
                // 语系也会改变默认显示格式如小时、分钟、秒……
                formatter = PeriodFormat.wordBased(currentLoc);
                return;
            }
            if (lang.equals("zh")) {
                // Chinese devices get the Japanese word-based formatter, not a Chinese one.
                formatter = PeriodFormat.wordBased(Locale.JAPANESE);
                return;
            }
        }
        // Reached for every other language, and also when the language is null.
        formatter = PeriodFormat.wordBased(Locale.ENGLISH);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the current export state so onCreate can restore it.
        outState.putBoolean("com.example.android.timeshutter.extra.export_ongoing", ongoing);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the standard action bar: home icon, up arrow and title.
        getActivity().getActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        View v = inflater.inflate(R.layout.fragment_export_config, container, false);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        fpsSeekBar = (SeekBar) v.findViewById(R.id.seek_bar_fps);
        startStopButton = (ToggleButton) v.findViewById(R.id.button_start_stop);
        formatSpinner = (Spinner) v.findViewById(R.id.file_format_spinner);
        resolutionSpinner = (Spinner) v.findViewById(R.id.resolution_spinner);

        fpsTextView = (TextView) v.findViewById(R.id.fps_text_view);
        durationTextView = (TextView) v.findViewById(R.id.duration_text_view);
        backgroundView = (ImageView) v.findViewById(R.id.export_background);
        progressPercentageView = (TextView) v.findViewById(R.id.export_progress_percentage_view);

        // 监听各Spinner的Item被选中事件
        formatSpinner.setOnItemSelectedListener(this);
        resolutionSpinner.setOnItemSelectedListener(this);
        // These defaults apply only on first creation. The format and size switches below select
        // from the field values in every case.
        if (savedInstanceState == null) {
            formatSpinner.setSelection(0);
            resolutionSpinner.setSelection(1);
        }

        // 初始化SeekBar（7档FPS）
        fpsSeekBar.setMax(6);
        fpsSeekBar.setOnSeekBarChangeListener(this);
        // The seek bar starts at 0, so this change fires onProgressChanged: fps becomes 4 and the
        // FPS label is written. photoCount is still -1 here, so the duration label is left alone.
        fpsSeekBar.setProgress(2);

        startStopButton.setOnClickListener(this);

        // Spinner positions are VIDEO 0 and GIF 1. The selection later reaches onItemSelected,
        // which sets format again from the position.
        switch (format) {
            case VIDEO: formatSpinner.setSelection(0); break;
            case GIF: formatSpinner.setSelection(1); break;
        }

        // Resolution positions are SMALL 0, MEDIUM 1 and LARGE 2, the reverse of the mapping in
        // onItemSelected.
        switch (size) {
            case SMALL: resolutionSpinner.setSelection(0);break;
            case MEDIUM: resolutionSpinner.setSelection(1);break;
            case LARGE: resolutionSpinner.setSelection(2);break;
        }

        // Maps fps back to one of the seven seek positions. Any fps not in the table leaves the
        // position at 2 from above. Each change fires onProgressChanged, which sets fps again from
        // the position.
        switch (fps) {
            case 2: fpsSeekBar.setProgress(0); break;
            case 3: fpsSeekBar.setProgress(1); break;
            case 4: fpsSeekBar.setProgress(2); break;
            case 5: fpsSeekBar.setProgress(3); break;
            case 8: fpsSeekBar.setProgress(4); break;
            case 15: fpsSeekBar.setProgress(5); break;
            case 30: fpsSeekBar.setProgress(6); break;
        }

        // 更新进度相关的UI组件属性
        updateProgressUi();

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ExportConfigListener; otherwise attaching fails
            // with a ClassCastException carrying a message.
            mListener = (ExportConfigListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement InteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loader 1 fetches the background photo and loader 0 the photo count. Both are answered in
        // onCreateLoader and onLoadFinished.
        super.onActivityCreated(savedInstanceState);
        // 开始加载Album相关信息
        getLoaderManager().initLoader(1, null, this);
        // 初始化photoCount
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks and the handler make no callbacks to a detached activity.
        mListener = null;
    }

    @SuppressWarnings("unused")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.export_config, menu);
        // Kept so updateProgressUi can show or hide the action-bar spinner. The menu may be built
        // after the view, so the progress UI is refreshed here as well.
        progressMenuItem = menu.findItem(R.id.menu_indeterminate_progress);
        updateProgressUi();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (parent.getId() == R.id.file_format_spinner) {
            // Any format position other than 0 means GIF.
            if (pos == 0) {
                format = ExportFormat.VIDEO;
            }
            else {
                format = ExportFormat.GIF;
            }
        }
        else if (parent.getId() == R.id.resolution_spinner) {
            // Any resolution position above 1 means LARGE.
            if (pos == 0) {
                size = ExportSize.SMALL;
            }
            else if (pos == 1) {
                size = ExportSize.MEDIUM;
            }
            else {
                size = ExportSize.LARGE;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @SuppressWarnings("unused")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Positions 0 to 6 map to 2, 3, 4, 5, 8, 15 and 30 fps. setMax(6) keeps the position
        // inside that range.
        switch (progress) {
            case 0: fps = 2; break;
            case 1: fps = 3; break;
            case 2: fps = 4; break;
            case 3: fps = 5; break;
            case 4: fps = 8; break;
            case 5: fps = 15; break;
            case 6: fps = 30; break;
        }

        // Redraws the FPS label, and the duration label once the count is known.
        updateLabels();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {/*not used*/}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {/*not used*/}

    @Override
    public void onClick(View v) {
        // 点击了开始/停止按钮
        if (v.getId() == R.id.button_start_stop && mListener != null) {
            // Passes the toggle button itself along with the current format, size and fps, so the
            // listener can work with its checked state.
            mListener.onStartExport(startStopButton, format, size, fps);
        }
    }

    // ------------------------------------- INTERNAL UTILITY METHODS -------------------------------------

    /**
     * Updates UI elements based on export status.
     */
    final void updateProgressUi() {
        // 设置Menu的progressBar的可见性
        if (progressMenuItem != null) {
            // While an export runs, the menu item shows an indeterminate progress action view;
            // otherwise its action view is cleared and the item is hidden.
            progressMenuItem.setVisible(ongoing);
            if (ongoing) {
                progressMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
                progressMenuItem.setActionView(null);
            }
        }

        // 配置进度条
        if (progressBar != null) {
            // Progress and text are reset on every call, which is why progress messages bypass
            // this method.
            progressBar.setProgress(0);
            // INVISIBLE keeps the bar's layout space, so the layout does not shift when an export
            // starts or stops.
            progressBar.setVisibility(ongoing ? View.VISIBLE : View.INVISIBLE);
        }
        // 展示编码进度的TextView的可见性
        if (progressPercentageView != null) {
            progressPercentageView.setText("");
            progressPercentageView.setVisibility(ongoing ? View.VISIBLE : View.INVISIBLE);
        }

        // 配置开始/停止按钮的选中状态
        if (startStopButton != null) {
            // Keeps the toggle matched to the state reported by the service, not only to the
            // user's last tap.
            startStopButton.setChecked(ongoing);
        }

        // 设置相关视图的可用性
        setControlsEnabled(!ongoing);
    }

    /**
     * Updates labels for FPS and duration.
     */
    private void updateLabels() {
        // Pads to two characters: 4 shows as " 4" and 15 as "15".
        fpsTextView.setText(String.format("%2d", fps));

        if (photoCount >= 0) {
            // Duration in milliseconds is photos divided by fps: 10 photos at 4 fps give 2500.
            int duration = (int)((float)photoCount / (float)fps * 1000.0F);
            // 超过一秒时舍去毫秒部分
            if (duration > 1000) {
                // Above one second the milliseconds are dropped: 2500 becomes 2000, so the label
                // reads as two seconds. 750 (3 photos at 4 fps) stays as it is.
                duration = (duration / 1000) * 1000;
            }
            // An empty album gives 0, and the label keeps its previous text.
            if (duration > 0) {
                durationTextView.setText(formatter.print(new Period(duration)));
            }
        }
    }

    /**
     * Configure UI controls during different stages of export (i.e. "start" or "cancel")
     * @param enable set to TRUE to enable; otherwise disabled
     */
    private void setControlsEnabled(boolean enable) {
        // Each view is null-checked because this can run before onCreateView or after the views
        // are gone.
        if (fpsSeekBar != null) fpsSeekBar.setEnabled(enable);
        if (formatSpinner != null) formatSpinner.setEnabled(enable);
        if (resolutionSpinner != null) resolutionSpinner.setEnabled(enable);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ids match the initLoader calls: 0 counts photos and 1 picks a background photo.
        switch (id) {
            // 查询照片数量
            case 0: {
                // A null album uid becomes an empty string, so the selection argument is never
                // null.
                String albumUid = album.uid != null ? album.uid : "";
                // The count(*) projection yields a single row with a single column, which
                // onLoadFinished reads at index 0.
                return new CursorLoader(getActivity(), PhotoContract.CONTENT_URI,
                        new String[]{"count(*)"}, "album_uid = ?",
                        new String[]{albumUid}, null);
            }
            // 查询某个用来作为背景的照片
            case 1: {
                // The on_disk flag is passed as the string "1", since selection arguments are
                // strings.
                String albumUid = album.uid != null ? album.uid : "";
                // 等价于 where album_uid = ?
                // and on_disk = 1
                // order by RANDOM()
                // limit 1;
                // 其中RANDOM()随机选出一张照片
                return new CursorLoader(getActivity(), PhotoContract.CONTENT_URI, null,
                        "album_uid = ? AND on_disk = ?",
                        new String[]{albumUid, "1"},
                        "RANDOM() LIMIT 1");
            }
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            // 获取了Album下的照片数量：用来计算编码时间
            case 0: {
                // 获取底片数量
                cursor.moveToFirst();
                // The count comes from column 0 of the first row.
                photoCount = cursor.getInt(0);
                // The controls and the start button are disabled when the album has no photos.
                // During an export they stay disabled, as updateProgressUi left them.
                setControlsEnabled(photoCount > 0 && !ongoing);
                // The start/stop button depends only on the photo count, so it stays enabled
                // during an export when the album has photos.
                startStopButton.setEnabled(photoCount > 0);
                updateLabels();
                break;
            }
            case 1: {
                // 获取底片预览图链接，并加载此链接设置背景
                if (cursor.getCount() > 0) {
                    // Only the first row is used. The sort clause already limits the result to one
                    // random photo.
                    cursor.moveToFirst();
                    Photo photo = LocalContentDao.photoFromCursor(cursor);
                    // The image loads asynchronously at the large-thumbnail size in both
                    // dimensions. The result arrives in onLoadingComplete.
                    ImageLoader.getInstance().loadImage(
                            LocalPathManager.getInstance().getCroppedFileUrl(photo),
                            new ImageSize(ImageConfig.getLargeThumbnailSize(), ImageConfig.getLargeThumbnailSize()),
                            new SimpleImageLoadingListener() {
                                @Override
                                public final void onLoadingComplete(String imageUri, View view, Bitmap b) {
                                    // If blurring returns null, the unblurred bitmap is shown at
                                    // 30% opacity instead.
                                    Bitmap blurred = BlurHelper.blur(getActivity(), b);
                                    if (blurred != null) {
                                        backgroundView.setImageBitmap(blurred);
                                    } else {
                                        backgroundView.setAlpha(0.3f);
                                        backgroundView.setImageBitmap(b);
                                    }
                                }
                            }
                    );
                }
                break;
            }
        }
    }

    /**
     * Nothing from the cursors is kept, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
