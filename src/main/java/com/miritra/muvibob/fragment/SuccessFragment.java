/*
 * Shows one finished video. Its content Uri and MIME type travel in the fragment arguments, so
 * they survive recreation. Once the view exists, a background task loads the thumbnail by the
 * Uri's row id, and the text shows duration and size. The play and share buttons pass the Uri and
 * MIME type on to MediaUtil.
 */
package com.miritra.muvibob.fragment;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritra.muvibob.R;
import com.miritra.muvibob.util.BitmapUtils;
import com.miritra.muvibob.util.MediaUtil;

/**
 * Shows a created video with buttons to play and share it.
 */
public class SuccessFragment extends BaseFragment {
    private static final String ARG_URI = "uri";
    private static final String ARG_MIME = "mime";

    /**
     * Use this instead of the constructor, because the fragment manager recreates fragments with
     * the no-argument constructor and restores only the arguments bundle.
     */
    public static SuccessFragment newInstance(Uri uri, String mime) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_URI, uri);
        args.putString(ARG_MIME, mime);
        SuccessFragment fragment = new SuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_success;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both are final because the click listeners below capture them.
        final Uri uri = getArguments().getParcelable(ARG_URI);
        final String mime = getArguments().getString(ARG_MIME);

        // parseId takes the Uri's last path segment as the row id, for example 42 from
        // .../video/media/42, and the task uses it as the thumbnail id.
        new BitmapUtils.BitmapWorkerTask(getActivity(), (ImageView) view.findViewById(R.id.success_image))
                .execute(ContentUris.parseId(uri));
        ((TextView) view.findViewById(R.id.success_info)).setText(MediaUtil.getDurationAsString(uri, getActivity()) + "\n" + MediaUtil.getSizeAsString(uri, getActivity()));

        view.findViewById(R.id.success_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtil.playMedia(getActivity(), uri, mime);
            }
        });
        view.findViewById(R.id.success_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtil.shareMedia(getActivity(), uri, mime);
            }
        });
    }
}
