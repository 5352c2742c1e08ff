/*
 * Runs an ID-photo capture mode on top of NormalModule. The user first picks a photo type from a
 * two-column grid, which sets the height-to-width ratio mRatio, the type id and a centered guide
 * rectangle on the AuxiliaryView. Shutter presses are ignored while the type menu or the review
 * layout is showing. capture switches mState to STATE_REVIEW, and postCapture decodes the saved
 * image, center-crops it to the type's ratio and sends SHOW_REVIEW_LAYOUT so the handler shows the
 * crop. From review, the next button hands the bitmap to SmartCutActivity through
 * CropImageBitmapConstant, while the back button or back key return to STATE_CAPTURE.
 */
package com.ixvovo.ucam.modules;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.modules.idphoto.AuxiliaryView;
import com.ixvovo.ucam.modules.idphoto.IDPhotoType;
import com.ixvovo.ucam.modules.idphoto.IDPhotoTypeAdapter;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.utils.Utils;
import com.ixvovo.ugallery.IdPhotoImagePicker;
import com.ixvovo.ugallery.ImageGallery;
import com.ixvovo.ugallery.crop.CropImageBitmapConstant;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IDphotoModule extends NormalModule {

    private static final String TAG                        = "IDphotoModule";
                                                           
    /**
     * This is the only message the handler acts on; postCapture sends it once mBitmap holds the
     * cropped capture.
     */
    private static final int    SHOW_REVIEW_LAYOUT         = 1;
                                                           
    /**
     * mState moves to STATE_REVIEW when capture starts. It moves back to STATE_CAPTURE on a failed
     * capture, on the back button, on the back key, or two seconds after the next button starts
     * the next screen.
     */
    private static final int    STATE_CAPTURE              = 1;
    private static final int    STATE_REVIEW               = 2;

    private AuxiliaryView       mAuxiliaryView;
    private RelativeLayout      mTypeMenuLayout;
    private GridView            mGridView;

    private RelativeLayout      mReviewLayout;
    private TextView            mToGalleryTextView;

    private ImageView           mSelectedImageView;

    /**
     * Guide rectangle in screen pixels, built by setRect. It stays null until a type with a
     * nonzero ratio has been picked, and the handler reuses its left and top insets as padding for
     * the review image.
     */
    private Rect                mRect;

    /**
     * Height-to-width ratio of the chosen type, e.g. 4/3 for 30x40mm; 0 means no type has been
     * tapped yet, which makes setRect do nothing.
     */
    private float               mRatio             = 0f;

    private IDPhotoTypeAdapter  mIDPhotoTypeAdapter;
    private List<IDPhotoType>   mTypeList          = new ArrayList<IDPhotoType>();
    private Bitmap              mBitmap;

    /**
     * Fraction of the shorter side used for the photo width; 0.625 equals 10/16, the span between
     * the 3/16 and 13/16 edges that setRect uses.
     */
    private float               mAuxiliaryRatio    = 0.625f;

    /**
     * Id of the selected type, passed to the image picker and to the next activity; it starts at
     * 1, the first grid entry, while mRatio stays 0 until a tap.
     */
    private int                 mTypeId            = 1;

    private TextView            mIDPhotoTypeTextView;

    private int                 mState             = STATE_CAPTURE;

    private Animation           mTypeMenuInAnim, mTypeMenuOutAnim;
    
    /**
     * Created with the no-argument constructor, so its messages and delayed runnables run on the
     * looper of the thread that constructed the module.
     */
    private Handler             mHandler           = new Handler() {

                                                       @Override
                                                       public void handleMessage(Message msg) {
                                                           switch (msg.what) {

                                                               case SHOW_REVIEW_LAYOUT:
                                                                   mActivity.hideTopSettingsIcon();
                                                                   mSelectedImageView
                                                                           .setImageBitmap(mBitmap);
                                                                   // Because setRect centers the rectangle, its right
                                                                   // and bottom insets equal left and top up to
                                                                   // rounding, so the image is padded into the same
                                                                   // region the guide framed on the preview.
                                                                   mSelectedImageView.setPadding(
                                                                           mRect.left, mRect.top,
                                                                           mRect.left, mRect.top);
                                                                   mReviewLayout
                                                                           .setVisibility(View.VISIBLE);
                                                                   break;

                                                               default:
                                                                   break;
                                                           }
                                                       }

                                                   };

    IDphotoModule() {
        super(MODULE_IDPHOTO);
    }

    protected IDphotoModule(int moduleId) {
        super(moduleId);
    }

    @Override
    public String getName() {
        return "IDPhoto";
    }

    @Override
    protected void getQuickCaptureSettings() {
        mQuickCapture = false;
    }

    @Override
    protected void initializeModuleControls() {
        // Inflates the module layout into mRootView, which every findViewById below depends on;
        // the delay timer view is looked up on the activity rather than on the root.
        mActivity.getLayoutInflater().inflate(R.layout.idphoto_module, mRootView);
        mBottomBarView = mRootView.findViewById(R.id.bottom_bar);

        mPreviewFrameLayout = (PreviewFrameLayout) mRootView.findViewById(R.id.frame);
        mPreviewFrameLayout.setOnSizeChangedListener(this);
        mPreviewSurfaceView = (PreviewSurfaceView) mRootView
                .findViewById(R.id.preview_surface_view);
        mPreviewSurfaceView.setVisibility(View.VISIBLE);
        mPreviewSurfaceView.getHolder().addCallback(this);

        mShutterButton = (ShutterButton) mRootView.findViewById(R.id.shutter_button);
        mShutterButton.setOnShutterButtonListener(this);
        mShutterButton.setOnTouchListener(this);
        mAuxiliaryView = (AuxiliaryView) mRootView.findViewById(R.id.auxiliary_view);
        mDelayTimerView = (com.ixvovo.ucam.ui.MyRotateTextView) mActivity.findViewById(R.id.delay_time);

        mIDPhotoTypeTextView = (TextView) mRootView.findViewById(R.id.idphoto_type_textview);
        mIDPhotoTypeTextView.setOnClickListener(this);

        mToGalleryTextView = (TextView) mRootView.findViewById(R.id.idphoto_gallery_textview);
        mToGalleryTextView.setOnClickListener(this);

        mReviewLayout = (RelativeLayout) mRootView.findViewById(R.id.review_layout);

        mTypeMenuLayout = (RelativeLayout) mRootView.findViewById(R.id.type_menu_layout);

        mGridView = (GridView) mRootView.findViewById(R.id.idphoto_type_gridview);

        mSelectedImageView = (ImageView) mRootView.findViewById(R.id.selected_image_view);

        mRootView.findViewById(R.id.idphoto_back_button).setOnClickListener(this);
        mRootView.findViewById(R.id.idphoto_next_textview).setOnClickListener(this);

        // The in and out animations mirror each other's offsets and share an 800 ms duration,
        // which delayHideTypeMenu waits out before hiding the layout.
        mTypeMenuInAnim = UiUtils
                .createRelativeTranslateAnim(mActivity, 0, 0, -1, 0.0f, 800L);

        mTypeMenuOutAnim = UiUtils
                .createRelativeTranslateAnim(mActivity, 0, 0, 0, -1, 800L);

        // Builds the type grid and makes the menu visible, so the mode opens on type selection and
        // the shutter stays ignored until a type is tapped.
        initTypeMenu();

        disableAllButton();
        mActivity.hideModuleName();

    }

    /**
     * Clears earlier entries so a repeated call does not duplicate the six types. Each ratio is
     * the long printed side over the short one, e.g. 45/35 = 9/7 for 35x45mm.
     */
    private void initTypeMenu() {
        if (mTypeList != null && mTypeList.size() > 0) {
            mTypeList.clear();
        }

        mTypeList.add(new IDPhotoType(1, mActivity.getString(R.string.idphoto_type_resume), "30x40mm", "白色", 4f / 3f));
        mTypeList.add(new IDPhotoType(2, mActivity.getString(R.string.idphoto_type_civil_service), "30x40mm", "白色", 4f / 3f));
        mTypeList.add(new IDPhotoType(3, mActivity.getString(R.string.idphoto_type_passport), "35x45mm", "白色", 9f / 7f));
        mTypeList.add(new IDPhotoType(4, mActivity.getString(R.string.idphoto_type_driver_license), "24x30mm", "白色", 5f / 4f));
        mTypeList.add(new IDPhotoType(5, mActivity.getString(R.string.idphoto_type_bar_exam), "40x50mm", "白色", 5f / 4f));
        mTypeList.add(new IDPhotoType(6, mActivity.getString(R.string.idphoto_type_construction), "40x55mm", "白色", 11f / 8f));

        mIDPhotoTypeAdapter = new IDPhotoTypeAdapter(mActivity);
        mIDPhotoTypeAdapter.setValues(mTypeList);
        mGridView.setAdapter(mIDPhotoTypeAdapter);
        mGridView.setNumColumns(2);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap copies the entry's ratio, id and name into module state, recomputes the
                // guide rectangle, then slides the menu out.
                mIDPhotoTypeAdapter.setSelectedPos(position);
                mRatio = ((IDPhotoType) mIDPhotoTypeAdapter.getItem(position)).getRatio();

                mTypeId = ((IDPhotoType) mIDPhotoTypeAdapter.getItem(position)).getId();
                mIDPhotoTypeTextView.setText(((IDPhotoType) mIDPhotoTypeAdapter.getItem(position)).getName());

                setRect();
                delayHideTypeMenu();
            }
        });

        mTypeMenuLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Hides the menu only after the 800 ms out animation has played, and brings the top settings
     * icon back at the same moment.
     */
    private void delayHideTypeMenu() {
        mGridView.startAnimation(mTypeMenuOutAnim);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mTypeMenuLayout.setVisibility(View.GONE);
                mActivity.showTopSettingsIcon();
            }
        }, 800L);
    }

    @Override
    public void initPreference(CameraSettings settings, PreferenceGroup group) {
        super.initPreference(settings, group);
        // Screen height over width, e.g. 1920/1080 ≈ 1.78, seeds the initial picture size; the
        // picture size preference is then removed so it cannot be changed from settings.
        double ratio = (double) UiUtils.screenHeight() / UiUtils.screenWidth();
        CameraSettings.initialIDPhotoPictureSize(mActivity, mParameters, ratio);
        CameraSettings.removePreference(group, "pref_camera_picturesize_key");
    }

    @Override
    public void onResumeAfterSuper() {
        super.onResumeAfterSuper();
        // Keeps the top settings icon hidden if the type menu is still open on resume, and
        // reapplies the guide rectangle for the current type.
        if (mTypeMenuLayout.isShown()) {
            mActivity.hideTopSettingsIcon();
        }
        setRect();

    }

    @Override
    public void onShutterButtonClick() {
        // Presses are dropped while the type menu or review is on screen, and while mState is
        // STATE_REVIEW.
        if (mTypeMenuLayout.isShown()) {
            return;
        }
        if (mReviewLayout.isShown()) {
            return;
        }
        if (mState == STATE_CAPTURE) {
            super.onShutterButtonClick();
        }
    }

    @Override
    public boolean capture() {
        // Setting STATE_REVIEW before the base capture runs makes further shutter presses fall
        // through onShutterButtonClick; a false result restores STATE_CAPTURE and re-enables the
        // top icons.
        mState = STATE_REVIEW;
        boolean success = super.capture();
        mActivity.enabledTopIcon(false);
        if (!success) {
            mState = STATE_CAPTURE;
            mActivity.enabledTopIcon(true);
        }
        return success;
    }

    @Override
    protected void setPictureSize() {
        // Without a stored size, the picture size is derived from mRatio, the photo type's ratio,
        // rather than from the screen ratio used in initPreference.
        String sizeStr = mPreferences.getString("pref_camera_picturesize_key", null);
        if (sizeStr == null) {
            CameraSettings.initialIDPhotoPictureSize(mActivity, mParameters, mRatio);
        } else {
            PictureSize.instance(mCameraId).set(mParameters, new ResolutionSize(sizeStr));
        }
    }

    @Override
    protected int getSettingsPreferenceXml() {
        return R.xml.idphoto_preferences_screen;
    }

    /**
     * Example on a 1080x1920 screen with mRatio 4/3: longSide = (int)(4/3 * 1080 * 0.625) = 900,
     * giving left 202, top 510, right 877 and bottom 1410, a 675x900 box centered on the screen.
     */
    private void setRect() {
        LogUtils.error(TAG, "set Rect mRatio = " + mRatio);
        if (mRatio != 0) {
            int longSide;

            longSide = (int) (mRatio * UiUtils.screenWidth() * mAuxiliaryRatio);
            mRect = new Rect(
                    UiUtils.screenWidth() * 3 / 16,
                    (UiUtils.screenHeight() - longSide) / 2,
                    UiUtils.screenWidth() * 13 / 16,
                    (UiUtils.screenHeight() + longSide) / 2);

            mAuxiliaryView.setRect(mRect);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening the menu slides the grid in and hides the top settings icon until a type is
            // tapped.
            case R.id.idphoto_type_textview:
                mTypeMenuLayout.setVisibility(View.VISIBLE);
                mGridView.startAnimation(mTypeMenuInAnim);
                mActivity.hideTopSettingsIcon();
                break;

            case R.id.idphoto_gallery_textview:
                // The picker opens only in capture state with the menu hidden, and is given
                // mTypeId.
                if (mState != STATE_REVIEW
                        && (mTypeMenuLayout == null || !mTypeMenuLayout.isShown())) {
                    ImageGallery.showImagePicker(mActivity, IdPhotoImagePicker.class,
                            699040,
                            1,
                            "uphoto", mTypeId);
                }
                break;
            case R.id.idphoto_back_button:
                // Returns from review to capture and does nothing outside review.
                if (mState == STATE_REVIEW) {
                    mReviewLayout.setVisibility(View.GONE);
                    mActivity.showTopSettingsIcon();
                    mActivity.enabledTopIcon(true);
                    mState = STATE_CAPTURE;
                }
                break;

            case R.id.idphoto_next_textview:
                LogUtils.error(TAG, "go to smart cut : " + (mBitmap == null));

                // SmartCutActivity receives the type id as an intent extra, and the bitmap through
                // CropImageBitmapConstant rather than the intent.
                Intent intent = new Intent();
                intent.setClassName(mActivity, "com.ixvovo.ucomm.smartcut.SmartCutActivity");
                
                intent.putExtra("idphoto_type", mTypeId);
                CropImageBitmapConstant.setCropBitmap(mBitmap);
                mActivity.startActivity(intent);
                
                // Two seconds later, if the mode is still in review, the review layout is closed
                // and capture state restored.
                mHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        if(mState == STATE_REVIEW) {
                            mReviewLayout.setVisibility(View.GONE);
                            mActivity.showTopSettingsIcon();
                            mActivity.enabledTopIcon(true);
                            mState = STATE_CAPTURE;
                        }
                    }
                }, 2000);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void postCapture(Uri uri, String path, int degree, int width, int height) {
        // Recycles the previous capture's bitmap before replacing it.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        int fitSize;
        // fitSize is the shorter side times 0.625; e.g. a 3000x4000 capture gives fitSize 1875 and
        // a target crop of 1875 x (int)(1875 * 4/3) = 2500.
        if (width < height) {
            fitSize = (int) (width * mAuxiliaryRatio);

        } else {
            fitSize = (int) (height * mAuxiliaryRatio);
        }
        mBitmap = getScaleBitmap(uri, path,fitSize, (int)(fitSize * mRatio));
        // The view changes are left to the handler, which shows mBitmap padded by mRect.
        mHandler.sendEmptyMessage(SHOW_REVIEW_LAYOUT);

    }

    @SuppressLint("NewApi")
    private Bitmap getScaleBitmap(Uri uri, String path, int width, int height) {
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            LogUtils.error(TAG , "getScaleBitmap OOM "+e);
        }

        if (bmp == null) {
            try {
                bmp = MediaStore.Images.Media.getBitmap(
                        mActivity.getContentResolver(), uri);
            } catch (FileNotFoundException e) {
                LogUtils.error(TAG , "FileNotFoundException "+e);
            } catch (IOException e) {
                LogUtils.error(TAG , "IOException "+e);
            }

        }

		// Rotation read from the file's EXIF data is applied before cropping, so the crop works on
		// the rotated dimensions.
		int degree = Utils.getExifOrientation(path);
		if(degree != 0) {
		    bmp = Utils.rotate(bmp, degree); 
		}

        // Crop the centered region that fits the selected photo type
        if (bmp != null) {
            Bitmap tmp;
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            LogUtils.error(TAG, "bitmap size : " + w + "x" + h);
            LogUtils.error(TAG, "fitsize : " + width + "x" + height);
            
            // If the decoded image is smaller than the target, the target is rebuilt from the
            // decoded size. For example, a 1500x2000 image with a 1875x2500 target takes the else
            // branch: width (int)(1500 * 0.625) = 937, height (int)(937 * 4/3) = 1249.
            if ((w < width) || (h < height)) {
                // For landscape images the height is 0.625 of h and the width is that height
                // divided by mRatio, which keeps height over width at the type's ratio.
                if(w > h) {
                    height = (int) (h  * mAuxiliaryRatio);
                    width = (int) (height / mRatio);
                }else {
                    width = (int)(w * mAuxiliaryRatio);
                    height = (int)(width * mRatio);
                }
                
            }

            LogUtils.error(TAG, "final fitsize : " + width + "x" + height);

            // The offsets center the crop; for a 3000x4000 image and a 1875x2500 crop they are 562
            // and 750.
            int x = (w - width) / 2;
            int y = (h - height) / 2;

            Matrix m = new Matrix();
            m.setScale(1f, 1f);
            tmp = Bitmap.createBitmap(bmp, x, y, width, height, m, true);
            // The source is recycled only when its pixels differ from the result, because
            // createBitmap may return the source bitmap itself.
            if (tmp != null && !tmp.sameAs(bmp)) {
                Utils.recycleBitmap(bmp);
            }
            bmp = tmp;
        }

        return bmp;
    }

    @Override
    public boolean onBackPressed() {
        // In review the back key returns to capture and is reported as consumed; otherwise the
        // base class decides.
        if (mState == STATE_REVIEW) {
            mReviewLayout.setVisibility(View.GONE);
            mActivity.showTopSettingsIcon();
            mActivity.enabledTopIcon(true);
            mState = STATE_CAPTURE;
        }else {
            return super.onBackPressed();
        }
        
        return true;
    }

    @Override
    protected void addTouchReceivers(PreviewGestures gestures) {
        super.addTouchReceivers(gestures);
        // Adds the module's overlay layouts to the gesture handler, on top of the base receivers.
        gestures.addTouchReceiver(mRootView.findViewById(R.id.auxiliary_layout));
        gestures.addTouchReceiver(mRootView.findViewById(R.id.review_layout));
        gestures.addTouchReceiver(mRootView.findViewById(R.id.type_menu_layout));
        gestures.addTouchReceiver(mRootView.findViewById(R.id.bottom_bar));

    }

    @Override
    public void onDestroy() {
        // Frees the guide view's corner bitmap before the base teardown.
        mAuxiliaryView.clearCornerBitmap();
        super.onDestroy();
    }
}
