/*
 * Plays a finished export and lets the user share or discard it. The format argument selects a
 * looping VideoView for video or a GifMovieView that decodes the file into a Movie. If playback or
 * decoding fails, both views are hidden and the file is deleted through deleteExport. deleteExport
 * also tells the host ExportPlaybackListener that the export was discarded. The action bar is
 * replaced by a custom view whose share and discard buttons both route to onClick.
 */
package com.welletor.android.timeshutter.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Movie;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.basv.gifmoviewview.widget.GifMovieView;
import com.welletor.android.timeshutter.model.encoder.ExportFormat;
import com.welletor.icv.android.ourtimes.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Displays a generated export.
 */
public class ExportPlaybackFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag.
     */
    public static final String TAG = ExportPlaybackFragment.class.getSimpleName();

    /**
     * Export path.
     */
    private String exportPath;

    /**
     * Export format.
     */
    private ExportFormat format;

    /**
     * {@link android.widget.VideoView} for playing MP4.
     */
    private VideoView videoView;

    /**
     * {@link com.basv.gifmoviewview.widget.GifMovieView} for playing GIF.
     */
    private GifMovieView gifView;

    /**
     * Set in onAttach and cleared in onDetach, so deleteExport notifies only an attached host.
     */
    private ExportPlaybackListener listener;

    /**
     * Creates a {@link ExportPlaybackFragment}.
     * @param exportPath absolute path of the export file
     * @param format {@link ExportFormat}
     * @return the Fragment instance containing all required arguments
     */
    public static ExportPlaybackFragment newInstance(String exportPath, ExportFormat format) {
        ExportPlaybackFragment f = new ExportPlaybackFragment();
        Bundle args = new Bundle();
        // The same keys are read back in onCreate.
        args.putSerializable("com.example.android.timeshutter.extra.export_format", format);
        args.putString("com.example.android.timeshutter.extra.export_path", exportPath);
        f.setArguments(args);
        return f;
    }

    public ExportPlaybackFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, exportPath and format stay null, and the view falls into the GIF
        // branch.
        if (getArguments() != null) {
            exportPath = getArguments().getString("com.example.android.timeshutter.extra.export_path");
            format = (ExportFormat)getArguments().getSerializable("com.example.android.timeshutter.extra.export_format");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_export_playback, container, false);

        videoView = (VideoView) v.findViewById(R.id.video_view);
        gifView = (GifMovieView) v.findViewById(R.id.gif_view);

        // 获取导出的底片的路径
        // Any format other than VIDEO is treated as GIF.
        if (format == ExportFormat.VIDEO) {

            videoView.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.GONE);

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping is turned on once the player is prepared, so the video repeats until
                    // the fragment goes away.
                    mp.setLooping(true);
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // 先隐藏视图，而后删除内容，最后上报播放错误
                    hideViews();
                    deleteExport();

                    // Passes the error codes, wrapped in a MediaPlayerException, to com.c.a.d.a.
                    com.c.a.d.a(new MediaPlayerException("MediaPlayer OnError, what: " + what + ", extra: " + extra));

                    // Under MediaPlayer's contract, returning false means the completion listener
                    // is also called after the error.
                    return false;
                }
            });
            // 加载并播放视频
            videoView.setVideoPath(exportPath);
            videoView.start();
        }
        else {
            videoView.setVisibility(View.GONE);
            gifView.setVisibility(View.VISIBLE);

            Movie movie = null;
            // 以IO方式打开路径为path的文件
            BufferedInputStream in = null;
            // Buffer size and mark limit are the same, so the decoder can reset to the start of
            // the stream as long as it has read no further than the buffer.
            try {
                in = new BufferedInputStream(new FileInputStream(new File(exportPath)), 0x4000);
                in.mark(0x4000);
                // 使用Movie的decodeStream解码该图片，并创建Movie实例
                movie = Movie.decodeStream(in);
            } catch (FileNotFoundException e) {
                // Only a missing file is caught here; in that case movie stays null.
                com.c.a.d.a(e);
            } finally {
                try {
                    if (in != null) in.close();
                } catch (IOException e) {
                    com.c.a.d.a(e);
                }
            }
            if (movie == null) {
                // A file that could not be decoded is treated like a playback error: the views are
                // hidden and the file is discarded.
                hideViews();
                deleteExport();
            }
            gifView.setMovie(movie);
        }


        // Only the custom view is displayed; home and title are turned off.
        getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflater2 = LayoutInflater.from(getActivity());
        // 创建actionBar自定义View
        View customView = inflater2.inflate(R.layout.export_playback_custom_actionbar,
                new LinearLayout(getActivity()), false);
        // ActionBar discard button
        View discardButton = customView.findViewById(R.id.action_discard);
        // ActionBar share button
        View shareButton = customView.findViewById(R.id.action_share);
        // 分配相应的点击事件给按钮
        shareButton.setOnClickListener(this);
        // Share and discard both go to onClick, which tells them apart by view id.
        discardButton.setOnClickListener(this);

        // 配置actionBar自定义视图样式后，更新其自定义视图
        getActivity().getActionBar().setCustomView(customView);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement ExportPlaybackListener; otherwise attaching fails
            // with a ClassCastException.
            listener = (ExportPlaybackListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCreateNewListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_discard) {
            // 删除当前显示的文件
            deleteExport();
        }
        else if (v.getId() == R.id.action_share) {
            // 分享导出的文件
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The MIME type follows the format: MP4 for video and GIF for everything else.
            if (format == ExportFormat.VIDEO) {
                intent.setType("video/mp4");
            }
            else {
                intent.setType("image/gif");
            }
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + exportPath));
            startActivity(Intent.createChooser(intent, getActivity().getResources().
                    getString(R.string.share_selection_title)));
        }
    }

    // ------------------------------------- INTERNAL UTILITY METHODS -------------------------------------

    /**
     * 删除导出的文件并通知监听者
     */
    final void deleteExport() {
        // The file is deleted only if it exists. The result of delete is not checked.
        File fileToDelete = new File(exportPath);
        if (fileToDelete.exists()) {
            fileToDelete.delete();
        }
        // The listener is told about the discard even when there was no file to delete.
        if (listener != null) {
            listener.onDiscard();
        }
    }

    /**
     * Both views are hidden, so a failed export shows neither player.
     */
    final void hideViews() {
        videoView.setVisibility(View.GONE);
        gifView.setVisibility(View.GONE);
    }
}
