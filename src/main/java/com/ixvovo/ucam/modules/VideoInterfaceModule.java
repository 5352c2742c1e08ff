/*
 * Drives video recording when the camera is started by another app to capture a clip. At start it
 * reads whether the caller wants quick capture and whether a specific sender launched it. After
 * recording stops, an empty output file is deleted and the video is added to the media store. In
 * quick mode the clip's URI goes straight back to the caller. Otherwise a review screen shows a
 * thumbnail with play, save and retake buttons. When the caller flag is 1, the clip is also handed
 * to the messaging compose screen and the activity finishes.
 */
package com.ixvovo.ucam.modules;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.modules.videocamera.Thumbnail;
import com.ixvovo.ucam.modules.videocamera.VideoUtils;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.utils.Utils;
import com.ixvovo.ucam.variant.Build;

import java.io.File;

public class VideoInterfaceModule extends VideoModule implements View.OnClickListener {

    /**
     * Minimum gap in milliseconds between accepted play-button clicks on the builds that debounce
     * it.
     */
    private static final long PLAY_CLICK_TIME = 1000;
    private static final String EXTRA_QUICK_CAPTURE = "android.intent.extra.quickCapture";
    private ImageButton mPlayButton;
    private ImageView mVideoFrame;
    /**
     * Stays at -1 until init sets it to 0 or 1 from the launching intent.
     */
    private int mCalledFrom = -1;
    /**
     * The initial true is replaced in init by the quick-capture extra, which defaults to false
     * when absent.
     */
    protected volatile boolean mQuickRecording = true;
    private long mLastClickTime = 0;


    protected VideoInterfaceModule() {
        super(MODULE_VIDEO_INTERFACE);
    }

    @Override
    public String getName() {
        return "VideoInterface";
    }

    @Override
    public void init(CameraActivity activity, ViewGroup frame) {
        super.init(activity, frame);
        // Flags the shared video module state as a capture request, so the parent treats the
        // output as a result for the caller.
        mIsVideoCaptureIntent = true;
        mQuickRecording = mActivity.getIntent().getBooleanExtra(EXTRA_QUICK_CAPTURE, false);
        mCalledFrom = getCalledFrom();
    }

    @Override
    protected void initializeModuleControls() {
        super.initializeModuleControls();
        // The usual gallery thumbnail and its frames are hidden, because review happens in this
        // module's own review bar.
        mThumbnailView.setVisibility(View.GONE);
        mRootView.findViewById(R.id.review_thumbnail_substitute).setVisibility(View.GONE);
        mRootView.findViewById(R.id.review_thumbnail_layout).setVisibility(View.GONE);
        mRootView.findViewById(R.id.review_thumbnail_shadow).setVisibility(View.GONE);
        mVideoFrame = (ImageView) mRootView.findViewById(R.id.video_frame);
        mPlayButton = (ImageButton) mRootView.findViewById(R.id.video_play_button);
        mPlayButton.setOnClickListener(this);
        mRootView.findViewById(R.id.review_save_button).setOnClickListener(this);
        mRootView.findViewById(R.id.review_retake_button).setOnClickListener(this);
    }

    @Override
    protected void postStopRecord(boolean effective){
        // The zero-length cleanup runs before the media store insert, so an empty recording whose
        // file was deleted has its filename cleared first.
        cleanupEmptyFile();
        addVideoToMediaStore();

        if (mQuickRecording) {
            // Quick mode skips review and returns the URI to the caller at once.
            doReturnToCaller(true);
        } else {
            showAlert();
            showReviewUI();
        }
    }

    @Override
    public void onResumeAfterSuper() {
        super.onResumeAfterSuper();
        // On one device model, unless the build is the telecom-cloud variant, a missing DCIM
        // folder makes the module show a no-storage message and close.
        if (!Build.isTelecomCloud() && "QRD_8625DSDS".equals(Models.getModel())
                && ! Utils.isPathExist(StorageUtils.DCIM)) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_storage), Toast.LENGTH_SHORT).show();
            mActivity.finish();
        }
    }
    private void showReviewUI(){
        // Swaps the shutter and bottom bars for the review bar and hides the top settings icon.
        // hideReviewUI reverses each of these changes.
        mActivity.setReviewState(true);
        mRootView.findViewById(R.id.shutter_button_layout).setVisibility(View.GONE);
        mShutterButton.setVisibility(View.INVISIBLE);
        mRootView.findViewById(R.id.review_bar).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.bottom_bar).setVisibility(View.GONE);
        mActivity.hideTopSettingsIcon();
    }

    private void hideReviewUI(){
        mActivity.setReviewState(false);
        mRootView.findViewById(R.id.shutter_button_layout).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
        mShutterButton.setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.review_bar).setVisibility(View.GONE);
        // The thumbnail frame and play button are hidden here but shown only in showAlert, so
        // leaving review clears what showAlert displayed.
        mVideoFrame.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.GONE);
        mActivity.showTopSettingsIcon();
    }


    private void doReturnToCaller(boolean valid){
        Intent resultIntent = new Intent();
        int resultCode;
        // Both callers in this class pass true, which returns RESULT_OK with the recorded URI.
        // false would return RESULT_CANCELED with an empty intent.
        if (valid) {
            resultCode = Activity.RESULT_OK;
            resultIntent.setData(mCurrentVideoUri);
        } else {
            resultCode = Activity.RESULT_CANCELED;
        }
        mActivity.setResult(resultCode, resultIntent);
        mActivity.finish();
    }
    private void showAlert() {
        try {
            int nWidth = mPreviewSurfaceView.getWidth();
            mPreviewSurfaceView.getHeight();
            Bitmap bm = null;
            // For content URIs the thumbnail is decoded from the open file descriptor at the
            // preview width. Otherwise a mini thumbnail is made from the file path, but only when
            // a filename is still set.
            if (mUriType == URI_TYPE_CONTENT) {
                bm = Thumbnail.createVideoThumbnailBitmap(
                        mVideoFileDescriptor.getFileDescriptor(), nWidth);
            } else {
                if (mCurrentVideoFilename != null) {
                    bm = ThumbnailUtils.createVideoThumbnail(
                            mCurrentVideoFilename,
                            android.provider.MediaStore.Video.Thumbnails.MINI_KIND);
                }
            }
            Bitmap temp;
            // When orientation is not recorded in the video, the thumbnail is turned 90 degrees,
            // or 270 for the front camera on one model.
            if (VideoUtils.getOrientationRecordable()) {
                temp = rotateToScreen(bm, 0);
            } else {
                // ISW11M front camera needs the opposite rotation
                if("ISW11M".equals(Models.getModel()) && isFrontCamera()) {
                    temp = BitmapUtils.rotate(bm, 270);
                } else {
                    temp = BitmapUtils.rotate(bm, 90);
                }
            }
            bm = temp;
            mVideoFrame.setImageBitmap(bm);
            mVideoFrame.setVisibility(View.VISIBLE);
            mPlayButton.setVisibility(View.VISIBLE);
        } catch (NullPointerException ex) {
            //in case of video-file is removed
            hideReviewUI();
        }
        // This runs whether or not the thumbnail succeeded, so a caller flagged as 1 always moves
        // on to message compose.
        if (1 == mCalledFrom) {
            doStartMmsActivity();
        }
    }

    private void doStartMmsActivity() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/3gpp");
        intent.putExtra("LeMedia", true);
        intent.putExtra(Intent.EXTRA_STREAM, mCurrentVideoUri);
        ComponentName com = new ComponentName("com.android.mms","com.android.mms.ui.ComposeMessageActivity");
        // Naming the component explicitly sends the clip to the system messaging app's compose
        // screen, with no chooser shown.
        intent.setComponent(com);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.review_retake_button:
                hideReviewUI();
                // Retake puts the capture controls back, and it restarts the preview only where
                // the device needs that after recording.
                if(VideoUtils.isNeedStartPreviewAfterRecording()) {
                    startPreview();
                }
                break;
            case R.id.review_save_button:
                doReturnToCaller(true);
                break;
            case R.id.video_play_button:
                // Ignore repeated clicks within PLAY_CLICK_TIME
                if(Build.isPepper() || Models.isLaJiaoPepper()){
                    // For example, with the last accepted click at 5000 ms, a click at 5600 is
                    // dropped because the gap is 600, while a click at 6100 is accepted and
                    // becomes the new reference.
                    if (System.currentTimeMillis() - mLastClickTime >= PLAY_CLICK_TIME) {
                        mLastClickTime = System.currentTimeMillis();
                    } else {
                        break;
                    }
                }
                startPlayVideoActivity();
                break;
        }
    }

    protected void addTouchReceivers(PreviewGestures gestures) {
        super.addTouchReceivers(gestures);

        // Registering the play layout and review bar lets the gesture handler pass touches on them
        // through to their buttons during review.
        gestures.addTouchReceiver(mRootView.findViewById(R.id.video_play_layout));
        gestures.addTouchReceiver(mRootView.findViewById(R.id.review_bar));
    }

    private void startPlayVideoActivity() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the recording profile's output format, so the viewer is asked
        // for the matching container type.
        intent.setDataAndType(mCurrentVideoUri,
                VideoUtils.convertOutputFormatToMimeType(mProfile.fileFormat));
        try {
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(0, 0);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    // 0: from camera; 1: from mms;
    private int getCalledFrom() {
        Bundle myExtras = mActivity.getIntent().getExtras();
        int path = 0;
        // Returns 1 only when the extras hold the boolean "vissage" set to true. A missing bundle
        // or key gives 0.
        if (myExtras != null && myExtras.getBoolean("vissage", false)) {
            path = 1;
        }
        return path;
    }

    protected void cleanupEmptyFile() {
        if (mCurrentVideoFilename != null) {
            File f = new File(mCurrentVideoFilename);
            // Only a zero-length file is deleted, and the filename is cleared only when the delete
            // succeeds. A missing file also reports length 0, but its delete fails, so its name is
            // kept.
            if (f.length() == 0 && f.delete()) {
                mCurrentVideoFilename = null;
            }
        }
    }
}
