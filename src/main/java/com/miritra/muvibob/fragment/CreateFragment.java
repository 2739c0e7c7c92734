/*
 * Lets the user pick or record a video and pick a music track, then hands both to FfmpegService to
 * merge into a new file and follows the merge through events posted on the bus. setVideo and
 * setMusic check each selection and switch between the chooser view and the selected-item view.
 * createVideo checks both selections and the storage before it starts the service and disables the
 * inputs. The onProgress, onFinished, onError and onAbort subscribers drive the progress area, and
 * they are only called between onResume and onPause, while the fragment is registered. The
 * selection, the in-progress flag and the pending success result are kept in the saved state, and
 * a finished merge shows an interstitial ad, if one is loaded, before the success screen opens.
 */
package com.miritra.muvibob.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.miritra.muvibob.R;
import com.miritra.muvibob.activity.SuccessActivity;
import com.miritra.muvibob.service.FfmpegService;
import com.miritra.muvibob.util.AdUtils;
import com.miritra.muvibob.util.BitmapUtils;
import com.miritra.muvibob.util.BusProvider;
import com.miritra.muvibob.util.FileUtils;
import com.miritra.muvibob.util.MediaUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.otto.Subscribe;

import java.io.File;

/**
 * Screen to create videos.
 */
public class CreateFragment extends BaseFragment {
    /**
     * Keys of the saved instance state bundle, written in onSaveInstanceState and read back in
     * onActivityCreated.
     */
    private static final String SAVE_VIDEO_URI = "videoUri";
    private static final String SAVE_MUSIC_URI = "musicUri";
    private static final String SAVE_PROGRESS = "progress";
    private static final String SAVE_SUCCESS_URI = "successUri";
    private static final String SAVE_SUCCESS_MIME = "successMime";

    /**
     * Request codes that tell onActivityResult which chooser returned; picking a video and
     * recording one both lead to setVideo.
     */
    private static final int REQUEST_VIDEO_SELECT = 1;
    private static final int REQUEST_VIDEO_RECORD = 2;
    private static final int REQUEST_MUSIC_SELECT = 3;

    /**
     * The current checked selection; null means nothing is chosen, and the chooser view is shown
     * instead.
     */
    private Uri mVideoUri;
    /**
     * Selection held back while the screen is reset on resume during a merge. A non-null video URI
     * here makes the next onProgress apply both selections again and clear these fields.
     */
    private Uri mVideoUriCreating;
    private Uri mMusicUri;
    private Uri mMusicUriCreating;
    /**
     * Output of the finished merge, kept until navigateToSuccessScreen uses it and clears it,
     * which may happen only after the interstitial closes.
     */
    private Uri mSuccessUri;
    private String mSuccessMime;

    @InjectView(R.id.create_video_select)
    View mVideoSelect;
    @InjectView(R.id.create_video_record)
    View mVideoRecord;
    @InjectView(R.id.create_audio_select)
    View mMusicSelect;
    @InjectView(R.id.create_confirm)
    View mCreate;
    @InjectView(R.id.create_progress_bar)
    ProgressBar mProgressBar;
    @InjectView(R.id.create_progress_text)
    TextView mProgressText;

    @InjectView(R.id.create_video)
    View mSelectVideo;
    @InjectView(R.id.create_selected_video)
    View mSelectedVideo;
    @InjectView(R.id.create_selected_video_image)
    ImageView mSelectedVideoImage;
    @InjectView(R.id.create_selected_video_info)
    TextView mSelectedVideoInfo;

    @InjectView(R.id.create_audio)
    View mSelectMusic;
    @InjectView(R.id.create_selected_audio)
    View mSelectedMusic;
    @InjectView(R.id.create_selected_audio_title)
    TextView mSelectedMusicTitle;
    @InjectView(R.id.create_selected_audio_info)
    TextView mSelectedMusicInfo;

    @InjectView(R.id.create_create)
    View mMakeMusicVideo;
    @InjectView(R.id.create_progress)
    View mProgress;

    private InterstitialAd mInterstitialAd;

    /**
     * True from the start of a merge until onFinished, onError or onAbort runs. It is saved so
     * that a recreated fragment knows a merge was running.
     */
    private boolean mInProgress = false;

    /*** Lifecycle ************************************************************/

    @Override
    public void onResume() {
        super.onResume();
        // Bus events are missed while the fragment is paused, so if a merge was running the screen
        // is reset and the current selection is parked until the next progress event restores it.
        // Registering only after this step means no event arrives during the reset.
        if (mInProgress) {
            handleResumeInProgress(mVideoUri, mMusicUri);
        }
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // On recreation during a merge, handleResumeInProgress resets the screen and clears
            // mInProgress, so the onResume that follows does not reset it a second time.
            mInProgress = savedInstanceState.getBoolean(SAVE_PROGRESS, false);
            if (mInProgress) {
                handleResumeInProgress((Uri) savedInstanceState.get(SAVE_VIDEO_URI), (Uri) savedInstanceState.get(SAVE_MUSIC_URI));
            } else {
                // Restoring through setVideo and setMusic runs their checks again, so a file
                // deleted in the meantime ends up unselected, with a toast.
                setVideo((Uri) savedInstanceState.get(SAVE_VIDEO_URI));
                setMusic((Uri) savedInstanceState.get(SAVE_MUSIC_URI));
            }
            mSuccessUri = savedInstanceState.getParcelable(SAVE_SUCCESS_URI);
            mSuccessMime = savedInstanceState.getString(SAVE_SUCCESS_MIME);
        } else {
            // A fresh screen starts with both choosers visible.
            setVideo(null);
            setMusic(null);
        }

        // Create the interstitial
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // When the ad was shown, closing it is what opens the success screen. A new ad is loaded
        // right away so the next merge can show one too.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                navigateToSuccessScreen();
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    private void handleResumeInProgress(Uri videoUri, Uri musicUri) {
        // Keep the selection to restore it on the next progress event, then reset the screen
        mVideoUriCreating = videoUri;
        mMusicUriCreating = musicUri;
        // onFinished also sets mInProgress to false and shows the finished text; the progress view
        // returns when onProgress arrives.
        onFinished();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVE_VIDEO_URI, mVideoUri);
        outState.putParcelable(SAVE_MUSIC_URI, mMusicUri);
        outState.putBoolean(SAVE_PROGRESS, mInProgress);
        outState.putParcelable(SAVE_SUCCESS_URI, mSuccessUri);
        outState.putString(SAVE_SUCCESS_MIME, mSuccessMime);
    }

    /*** Layout ****************************************************************/

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create;
    }

    /*** Activity Result handling *********************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed picker leaves the selection unchanged, and unknown request codes
        // are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_VIDEO_SELECT:
                case REQUEST_VIDEO_RECORD:
                    setVideo(data.getData());
                    break;
                case REQUEST_MUSIC_SELECT:
                    setMusic(data.getData());
                    break;
            }
        }
    }

    /*** Video and music handling **********************************************/

    @OnClick(R.id.create_video_select)
    void selectVideo() {
        Intent videoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // The picker is started inside a try block, so a device with no app that handles
        // ACTION_PICK for this URI shows a toast instead of crashing.
        try {
            startActivityForResult(videoIntent, REQUEST_VIDEO_SELECT);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.message_no_video_app, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.create_video_record)
    void recordVideo() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Unlike the pickers, recording checks up front with resolveActivity whether any app can
        // handle the intent.
        if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_RECORD);
        } else {
            Toast.makeText(getActivity(), R.string.message_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.create_audio_select)
    void selectMusic() {
        Intent musicIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(musicIntent, REQUEST_MUSIC_SELECT);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.message_no_music_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The checks run in this order: video, music, then writable external storage. The first one
     * that fails shows a dismissable dialog, and nothing starts.
     */
    @OnClick(R.id.create_confirm)
    void createVideo() {
        if (null == mVideoUri) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.message_no_video).setCancelable(true).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            if (null == mMusicUri) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.message_no_music).setCancelable(true).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                if (!FileUtils.isExternalStorageWritable()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.message_no_sd).setCancelable(true).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    // The output file is named after the title of the music track.
                    String videoTitle = MediaUtil.getTitle(mMusicUri, getActivity());
                    File videoPath = FileUtils.getNewFilename(videoTitle);

                    mCreate.setSelected(true);
                    enableButtons(false);
                    // Shows the progress area at 0 percent. The format uses the locale's grouping
                    // and decimal separators, giving for example 0.00% in an English locale.
                    showProgress(0, String.format("%,.2f%%", 0.0));

                    // The application context is passed so the service does not depend on this
                    // fragment's activity; progress then comes back as bus events.
                    FfmpegService.startActionMerge(getActivity().getApplicationContext(), mVideoUri, mMusicUri, videoPath);
                    mInProgress = true;
                }
            }
        }
    }

    /**
     * Only swaps the progress area for the create button and asks the service to stop. Re-enabling
     * the buttons and clearing mInProgress are left to onAbort.
     */
    @OnClick(R.id.create_abort)
    void abortVideoCreation() {
        mProgress.setVisibility(View.INVISIBLE);
        mMakeMusicVideo.setVisibility(View.VISIBLE);

        FfmpegService.abort();
    }

    @OnClick(R.id.create_selected_video_remove)
    void removeSelectedVideo() {
        setVideo(null);
    }

    @OnClick(R.id.create_selected_audio_remove)
    void removeSelectedAudio() {
        setMusic(null);
    }

    /**
     * A URI is kept only if it resolves to an existing file and maps to a video content URI;
     * otherwise a toast says why and the selection is cleared. Passing null clears the selection
     * without a toast.
     */
    private void setVideo(Uri uriVideo) {
        Uri preview = null;

        if (uriVideo != null) {
            String videoPath = MediaUtil.getRealPathFromURI(uriVideo, getActivity());
            if ((videoPath == null) || !(new File(videoPath).exists())) {
                Toast.makeText(getActivity(), R.string.message_video_not_found, Toast.LENGTH_SHORT).show();
                uriVideo = null;
            } else {
                preview = MediaUtil.getVideoContentUri(uriVideo, getActivity());
                if ((null == preview) || !MediaUtil.isVideo(preview, getActivity())) {
                    Toast.makeText(getActivity(), R.string.message_not_a_video_file, Toast.LENGTH_SHORT).show();
                    uriVideo = null;
                }
            }
        }

        // mVideoUri is non-null here only if preview was set and passed isVideo, so parseId below
        // always receives a non-null content URI.
        mVideoUri = uriVideo;

        if (mVideoUri != null) {
            // parseId reads the trailing numeric id of the content URI, for example 42 from a URI
            // ending in /42. The worker task receives that id to load the thumbnail into the image
            // view.
            long videoId = ContentUris.parseId(preview);
            BitmapUtils.BitmapWorkerTask bitmapWorkerTask = new BitmapUtils.BitmapWorkerTask(getActivity(), mSelectedVideoImage);
            bitmapWorkerTask.execute(videoId);
            mSelectedVideoInfo.setText(MediaUtil.getDurationAsString(preview, getActivity()) + "\n" + MediaUtil.getSizeAsString(preview, getActivity()));

            mSelectVideo.setVisibility(View.INVISIBLE);
            mSelectedVideo.setVisibility(View.VISIBLE);
        } else {
            mSelectVideo.setVisibility(View.VISIBLE);
            mSelectedVideo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs the same checks as setVideo, but against the audio content URI. The original URI is
     * what gets stored, while musicUri is used for the title, artist, duration and size.
     */
    private void setMusic(Uri uriMusic) {
        Uri musicUri = null;
        if (uriMusic != null) {
            String musicPath = MediaUtil.getRealPathFromURI(uriMusic, getActivity());
            if ((musicPath == null) || !(new File(musicPath).exists())) {
                Toast.makeText(getActivity(), R.string.message_music_not_found, Toast.LENGTH_SHORT).show();
                uriMusic = null;
            } else {
                musicUri = MediaUtil.getAudioContentUri(uriMusic, getActivity());
                if ((null == musicUri) || !MediaUtil.isAudio(musicUri, getActivity())) {
                    Toast.makeText(getActivity(), R.string.message_not_an_audio_file, Toast.LENGTH_SHORT).show();
                    uriMusic = null;
                }
            }
        }

        mMusicUri = uriMusic;

        if (mMusicUri != null) {
            String musicTitle = MediaUtil.getTitle(musicUri, getActivity());
            String musicArtist = MediaUtil.getAudioArtist(musicUri, getActivity());
            // The artist goes on the first line and the title on the second. A missing title shows
            // as ?, a missing artist drops that line, and if both are missing the previous text
            // stays.
            if ((musicTitle != null) && (musicArtist != null)) {
                mSelectedMusicTitle.setText(musicArtist + "\n" + musicTitle);
            } else if (musicArtist != null) {
                mSelectedMusicTitle.setText(musicArtist + "\n?");
            } else if (musicTitle != null) {
                mSelectedMusicTitle.setText(musicTitle);
            }
            mSelectedMusicInfo.setText(MediaUtil.getDurationAsString(musicUri, getActivity()) + "\n" + MediaUtil.getSizeAsString(musicUri, getActivity()));

            mSelectMusic.setVisibility(View.INVISIBLE);
            mSelectedMusic.setVisibility(View.VISIBLE);
        } else {
            mSelectMusic.setVisibility(View.VISIBLE);
            mSelectedMusic.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the three choosers and the create button are toggled; the remove and abort buttons keep
     * their state.
     */
    private void enableButtons(boolean enable) {
        mVideoSelect.setEnabled(enable);
        mVideoRecord.setEnabled(enable);
        mMusicSelect.setEnabled(enable);
        mCreate.setEnabled(enable);
    }

    /*** Progress **************************************************************/

    private void showProgress(boolean progressVisible, String text) {
        // The lowest-level overload: it sets only the bar and the text and leaves the visibility
        // of the progress container to the caller.
        mProgressBar.setVisibility(progressVisible ? View.VISIBLE : View.INVISIBLE);
        mProgressText.setText(text);
    }

    /**
     * Shows a text message with the bar hidden.
     */
    private void showProgress(int messageId) {
        showProgress(false, getString(messageId));
    }

    /**
     * Shows the progress container in place of the create button, with the bar scaled from 0 to
     * 100, so progress is a percentage.
     */
    private void showProgress(int progress, String text) {
        mProgress.setVisibility(View.VISIBLE);
        mMakeMusicVideo.setVisibility(View.INVISIBLE);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(progress);
        showProgress(true, text);
    }

    private void navigateToSuccessScreen() {
        // Acts once per result: it needs a live activity and both success fields, and it clears
        // them after starting SuccessActivity. Whichever of the ad-close path and the direct path
        // runs second therefore does nothing.
        if ((getActivity() != null) && (mSuccessUri != null) && (mSuccessMime != null)) {
            Intent intent = SuccessActivity.getIntent(getActivity(), mSuccessUri, mSuccessMime);
            startActivity(intent);

            mSuccessUri = null;
            mSuccessMime = null;
        }
    }

    private void requestNewInterstitial() {
        mInterstitialAd.loadAd(AdUtils.createAdRequest());
    }

    /*** Service event handling ************************************************/

    @Subscribe
    public void onProgress(FfmpegService.ProgressEvent event) {
        // The progress is cast to int, which drops any fraction; for example, 57.9 becomes 57.
        showProgress((int) event.getProgress(), event.getProgressString());
        // The first event after a resume reset restores the parked selection. Clearing the fields
        // stops later events from running setVideo and setMusic again.
        if (mVideoUriCreating != null) {
            setVideo(mVideoUriCreating);
            mVideoUriCreating = null;
            setMusic(mMusicUriCreating);
            mMusicUriCreating = null;
        }
        // Disabling the inputs on every event brings a reset screen back to its in-progress state.
        mCreate.setSelected(true);
        enableButtons(false);
    }

    @Subscribe
    public void onFinished(FfmpegService.FinishedEvent event) {
        // The screen is reset before the result is stored; onFinished() does not touch mSuccessUri
        // or mSuccessMime.
        onFinished();

        mSuccessUri = event.getOutUri();
        mSuccessMime = event.getOutMime();

        // If an ad is ready, navigation waits for onAdClosed; otherwise the success screen opens
        // right away.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            navigateToSuccessScreen();
        }
    }

    /**
     * Shared by the finished event and the resume reset. It clears both selections, hides the
     * progress container behind the create button and re-enables the inputs.
     */
    private void onFinished() {
        // Show finished and reset screen
        showProgress(R.string.message_finished);
        setVideo(null);
        setMusic(null);

        mCreate.setSelected(false);

        mProgress.setVisibility(View.INVISIBLE);
        mMakeMusicVideo.setVisibility(View.VISIBLE);
        enableButtons(true);

        mInProgress = false;
    }

    @Subscribe
    public void onError(FfmpegService.ErrorEvent event) {
        // Show error message
        if (event.getMessage() != null) {
            showProgress(false, getString(R.string.message_error_message, event.getMessage()));
        } else {
            showProgress(R.string.message_error);
        }

        mCreate.setSelected(false);

        // Unlike finishing or aborting, the progress container stays visible with the bar hidden,
        // so the error text remains on screen.
        mProgress.setVisibility(View.VISIBLE);
        mMakeMusicVideo.setVisibility(View.INVISIBLE);
        enableButtons(true);

        mInProgress = false;
    }

    /**
     * Shows the not-started text and restores the create button, the same end state as finishing,
     * except that the selection is kept.
     */
    @Subscribe
    public void onAbort(FfmpegService.AbortEvent event) {
        // Show abort message
        showProgress(R.string.create_not_started);

        mCreate.setSelected(false);

        mProgress.setVisibility(View.INVISIBLE);
        mMakeMusicVideo.setVisibility(View.VISIBLE);
        enableButtons(true);

        mInProgress = false;
    }
}
