/*
 * Builds one page of the tutorial from its arguments: pages 0 to 5 show an asset image with text,
 * and page 6 shows the closing button. Page number and launch flag travel in the arguments bundle,
 * which Fragment keeps when it recreates the page. Each content page hides its text until the
 * image loader reports completion through TutorialImageListener.
 */
package com.welletor.android.timeshutter.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welletor.android.timeshutter.ImageConfig;
import com.welletor.icv.android.ourtimes.R;

public final class TutorialPageFragment extends Fragment {
    private int pageNumber;
    private ImageView imageView;
    TextView textView;

    /**
     * Stores both values as arguments rather than fields so onCreateView can read them after
     * recreation.
     */
    public static TutorialPageFragment newInstance(boolean firstLaunch, int pageNumber) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt("page_number", pageNumber);
        args.putBoolean("first_launch", firstLaunch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                        ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        pageNumber = getArguments().getInt("page_number");
        boolean firstLaunch = getArguments().getBoolean("first_launch");
        // Last page: its button reads Start on the first launch and Done otherwise. Clicks go to
        // the hosting activity, which must implement View.OnClickListener or the cast fails.
        if (pageNumber == 6) {
            rootView = inflater.inflate(
                    R.layout.tutorial_done, container, false);
            Button startButton = (Button) rootView
                    .findViewById(R.id.start_button);
            startButton.setText(getResources()
                    .getString(firstLaunch ? R.string.action_start
                            : R.string.action_done));
            startButton.setOnClickListener((View.OnClickListener) getActivity());
        } else {
            rootView = inflater.inflate(R.layout.tutorial_content,
                    container, false);
            imageView = (ImageView) rootView
                    .findViewById(R.id.tutorial_image_view);
            textView = (TextView) rootView
                    .findViewById(R.id.tutorial_text_view);
            int textId = 0;
            // Maps pages 0 to 5 to their text resources; the pager only ever passes positions 0 to
            // 6, and 6 takes the other branch.
            switch (pageNumber) {
                case 0:
                    textId = R.string.tutorial_text_00;
                    break;
                case 1:
                    textId = R.string.tutorial_text_01;
                    break;
                case 2:
                    textId = R.string.tutorial_text_02;
                    break;
                case 3:
                    textId = R.string.tutorial_text_03;
                    break;
                case 4:
                    textId = R.string.tutorial_text_04;
                    break;
                case 5:
                    textId = R.string.tutorial_text_05;
                    break;
                default:
                    break;
            }
            String url = "assets://tutorial_page_0" + pageNumber + ".jpg";
            textView.setText(textId);
            // INVISIBLE rather than GONE keeps the text's space, so the layout does not shift when
            // it appears.
            textView.setVisibility(View.INVISIBLE);
            // Loads the page image with ImageConfig.noCacheOptions and hands completion to
            // TutorialImageListener.
            ImageLoader.getInstance()
                    .displayImage(url,
                            new ImageViewAware(imageView),
                            ImageConfig.noCacheOptions,
                            new TutorialImageListener(this));
        }
        return rootView;
    }

    /**
     * Shows the page text once the image has loaded; only completion is handled, so after a failed
     * or cancelled load the text stays hidden.
     */
    static final class TutorialImageListener extends SimpleImageLoadingListener {
        final TutorialPageFragment fragment;

        TutorialImageListener(TutorialPageFragment tutorialPageFragment) {
            super();
            fragment = tutorialPageFragment;
        }

        @Override
        public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            fragment.textView.setVisibility(View.VISIBLE);
        }
    }
}
