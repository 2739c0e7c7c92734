/*
 * Binds the views of CreateFragment's layout to its fields and connects their clicks to its
 * handler methods. inject looks up each view by id in the source and stores it on the target,
 * casting it where the field type is narrower than View. Four clickable views are both stored and
 * given a listener, while the abort button and the two remove buttons only get a listener. reset
 * clears the stored fields again, so inject must run once the layout exists and reset once the
 * fragment lets go of its views.
 */
package com.miritra.muvibob.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.miritra.muvibob.R;

public class CreateFragment$$ViewInjector<T extends com.miritra.muvibob.fragment.CreateFragment> implements ButterKnife.Injector<T> {
    /**
     * findRequiredView fails rather than returning null when an id is missing, and the quoted text
     * names the field or method in that failure message. Every view listed here must therefore be
     * present in the layout passed as source.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.create_video_select, "field 'mVideoSelect' and method 'selectVideo'");
        target.mVideoSelect = view;
        // Each click goes through a debouncing listener, so a tap that comes right after another
        // one is dropped and, for example, createVideo is not run twice for a double tap.
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              // The handlers are package-private, which works because this class is in the same
              // package as the fragment.
              target.selectVideo();
            }
          });
        view = finder.findRequiredView(source, R.id.create_video_record, "field 'mVideoRecord' and method 'recordVideo'");
        target.mVideoRecord = view;
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.recordVideo();
            }
          });
        view = finder.findRequiredView(source, R.id.create_audio_select, "field 'mMusicSelect' and method 'selectMusic'");
        target.mMusicSelect = view;
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.selectMusic();
            }
          });
        view = finder.findRequiredView(source, R.id.create_confirm, "field 'mCreate' and method 'createVideo'");
        target.mCreate = view;
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.createVideo();
            }
          });
        view = finder.findRequiredView(source, R.id.create_progress_bar, "field 'mProgressBar'");
        // castView converts the found View to the field's type, ProgressBar here, and fails with
        // the quoted text if the layout holds another widget type under this id.
        target.mProgressBar = finder.castView(view, R.id.create_progress_bar, "field 'mProgressBar'");
        view = finder.findRequiredView(source, R.id.create_progress_text, "field 'mProgressText'");
        target.mProgressText = finder.castView(view, R.id.create_progress_text, "field 'mProgressText'");
        view = finder.findRequiredView(source, R.id.create_video, "field 'mSelectVideo'");
        // Containers like this one are plain View fields, so they are stored without a cast.
        target.mSelectVideo = view;
        view = finder.findRequiredView(source, R.id.create_selected_video, "field 'mSelectedVideo'");
        target.mSelectedVideo = view;
        view = finder.findRequiredView(source, R.id.create_selected_video_image, "field 'mSelectedVideoImage'");
        target.mSelectedVideoImage = finder.castView(view, R.id.create_selected_video_image, "field 'mSelectedVideoImage'");
        view = finder.findRequiredView(source, R.id.create_selected_video_info, "field 'mSelectedVideoInfo'");
        target.mSelectedVideoInfo = finder.castView(view, R.id.create_selected_video_info, "field 'mSelectedVideoInfo'");
        view = finder.findRequiredView(source, R.id.create_audio, "field 'mSelectMusic'");
        target.mSelectMusic = view;
        view = finder.findRequiredView(source, R.id.create_selected_audio, "field 'mSelectedMusic'");
        target.mSelectedMusic = view;
        view = finder.findRequiredView(source, R.id.create_selected_audio_title, "field 'mSelectedMusicTitle'");
        target.mSelectedMusicTitle = finder.castView(view, R.id.create_selected_audio_title, "field 'mSelectedMusicTitle'");
        view = finder.findRequiredView(source, R.id.create_selected_audio_info, "field 'mSelectedMusicInfo'");
        target.mSelectedMusicInfo = finder.castView(view, R.id.create_selected_audio_info, "field 'mSelectedMusicInfo'");
        view = finder.findRequiredView(source, R.id.create_create, "field 'mMakeMusicVideo'");
        target.mMakeMusicVideo = view;
        view = finder.findRequiredView(source, R.id.create_progress, "field 'mProgress'");
        target.mProgress = view;
        // The abort button has no field, so its view is looked up only to attach the listener, and
        // reset has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.create_abort, "method 'abortVideoCreation'");
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.abortVideoCreation();
            }
          });
        view = finder.findRequiredView(source, R.id.create_selected_video_remove, "method 'removeSelectedVideo'");
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.removeSelectedVideo();
            }
          });
        view = finder.findRequiredView(source, R.id.create_selected_audio_remove, "method 'removeSelectedAudio'");
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.removeSelectedAudio();
            }
          });
    }

    /**
     * Sets each of the sixteen stored view fields to null so the fragment keeps no reference to
     * the views of a destroyed layout. The listeners attached in inject stay on the views.
     */
    @Override public void reset(T target) {
        target.mVideoSelect = null;
        target.mVideoRecord = null;
        target.mMusicSelect = null;
        target.mCreate = null;
        target.mProgressBar = null;
        target.mProgressText = null;
        target.mSelectVideo = null;
        target.mSelectedVideo = null;
        target.mSelectedVideoImage = null;
        target.mSelectedVideoInfo = null;
        target.mSelectMusic = null;
        target.mSelectedMusic = null;
        target.mSelectedMusicTitle = null;
        target.mSelectedMusicInfo = null;
        target.mMakeMusicVideo = null;
        target.mProgress = null;
    }
}
