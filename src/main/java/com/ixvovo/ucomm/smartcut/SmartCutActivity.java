/*
 * Takes the bitmap left in CropImageBitmapConstant, gives up if there is none, and hands it to the
 * shared SmartCutEngine. Each stroke StrokeView finishes calls cut, which adds a region with the
 * engine against mPreview and then redraws. The save button renders the engine's result onto
 * white, stores it as a JPEG with its MediaStore row and closes the activity. onDestroy releases
 * the shared engine.
 */
package com.ixvovo.ucomm.smartcut;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.smartcut.SmartCutEngine;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.utils.Utils;
import com.ixvovo.ugallery.crop.CropImageBitmapConstant;

/**
 * The ID photo cut-out step: loads the bitmap handed over in CropImageBitmapConstant into
 * SmartCutEngine, cuts the region the user strokes over the picture (each finished stroke is one
 * cut, given to the engine as an image-sized bitmap, transparent but for the opaque stroke), and
 * on save renders the result with the background replaced and writes it to the image folder.
 */
public class SmartCutActivity extends Activity {
    private static final String TAG = "SmartCutActivity";

    private SmartCutEngine mEngine;
    private Bitmap mPreview;
    private StrokeView mStrokeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before the engine is taken leaves mEngine null, which onDestroy relies on.
        Bitmap source = CropImageBitmapConstant.getCropBitmap();
        if (source == null) {
            finish();
            return;
        }
        LogUtils.debug(TAG, "cut type " + getIntent().getIntExtra("idphoto_type", 0));
        mEngine = SmartCutEngine.getInstance();
        mEngine.loadImage(source);
        // Same size as the source, so the stroke bitmap StrokeView makes from it matches the
        // engine image pixel for pixel.
        mPreview = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        mEngine.reset(mPreview);

        setContentView(R.layout.smart_cut_editor);
        mStrokeView = (StrokeView) findViewById(android.R.id.icon);
        mStrokeView.setImage(mPreview);
        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only after onCreate took the engine; an early finish leaves nothing to destroy.
        if (mEngine != null) {
            SmartCutEngine.destroyInstance();
        }
    }

    void cut(Bitmap strokes) {
        // A null outline is only logged; the view is redrawn either way, showing whatever mPreview
        // now holds.
        int[][] outline = mEngine.doSmartCut(strokes, mPreview, SmartCutEngine.Mode.CUT_REGION_ADD, false);
        if (outline == null) {
            LogUtils.error(TAG, "cut failed");
        }
        mStrokeView.invalidate();
    }

    private void save() {
        // Sized from the engine, not the view, so the saved file keeps the full picture
        // resolution.
        Bitmap result = Bitmap.createBitmap(mEngine.getWidth(), mEngine.getHeight(),
                Bitmap.Config.ARGB_8888);
        // EFFECT_BACKGROUND puts the cut-out on what the bitmap holds: the white of an ID photo.
        result.eraseColor(Color.WHITE);
        mEngine.save(result, SmartCutEngine.EFFECT_BACKGROUND);

        long date = System.currentTimeMillis();
        String title = StorageUtils.createJpegName(date);
        Uri uri = StorageUtils.newImage(getContentResolver(), title, date, result.getWidth(), result.getHeight());
        StorageUtils.updateImage(getContentResolver(), uri, title, date, null, 0,
                Utils.transformBitmapToBuffer(result), result.getWidth(), result.getHeight());
        LogUtils.debug(TAG, "saved " + title + " as " + uri);
        finish();
    }

    /**
     * Shows the engine's preview fitted to the view and records a finger stroke over it in image
     * coordinates; lifting the finger hands the stroke to the activity.
     */
    public static class StrokeView extends View {
        private final Paint mStrokePaint = new Paint();
        private final Matrix mMatrix = new Matrix();
        private final Matrix mInverse = new Matrix();
        private final float[] mPoint = new float[2];
        private Bitmap mImage;
        /**
         * Image-sized and drawn through the same matrix as the image, so a stroke stays in image
         * pixels whatever the view size.
         */
        private Bitmap mStrokes;
        private Canvas mStrokeCanvas;
        private float mLastX;
        private float mLastY;

        public StrokeView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mStrokePaint.setColor(Color.WHITE);
            mStrokePaint.setAntiAlias(true);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        }

        void setImage(Bitmap image) {
            mImage = image;
            mStrokes = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            mStrokeCanvas = new Canvas(mStrokes);
            // Stroke width is a fortieth of the shorter side, at least 4 pixels. A 1200×1600 image
            // gives 30; a 100×120 image gives 2, raised to 4.
            mStrokePaint.setStrokeWidth(Math.max(4, Math.min(image.getWidth(), image.getHeight()) / 40));
            fit();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fit();
        }

        private void fit() {
            // Both setImage and onSizeChanged call this, so whichever comes last, image or layout,
            // sets the matrix.
            if (mImage == null || getWidth() == 0) {
                return;
            }
            // CENTER keeps the aspect ratio and centres. A 1000×2000 image in a 500×500 view
            // scales by 0.25 and is drawn 250 wide, 125 pixels in from the left.
            mMatrix.setRectToRect(new RectF(0, 0, mImage.getWidth(), mImage.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            mMatrix.invert(mInverse);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mImage != null) {
                canvas.drawBitmap(mImage, mMatrix, null);
                canvas.drawBitmap(mStrokes, mMatrix, null);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mImage == null) {
                return false;
            }
            mPoint[0] = event.getX();
            mPoint[1] = event.getY();
            // Touch points are mapped back into image coordinates, so strokes land on the same
            // pixels the engine cuts.
            mInverse.mapPoints(mPoint);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStrokeCanvas.drawPoint(mPoint[0], mPoint[1], mStrokePaint);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    mStrokeCanvas.drawLine(mLastX, mLastY, mPoint[0], mPoint[1], mStrokePaint);
                    // Lifting the finger hands the stroke to the host, which must be a
                    // SmartCutActivity. The bitmap is then cleared, so each cut gets only its own
                    // stroke.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((SmartCutActivity) getContext()).cut(mStrokes);
                        mStrokes.eraseColor(Color.TRANSPARENT);
                    }
                    break;
                default:
                    // Other actions draw nothing and keep the last point, so the next move
                    // continues from it.
                    return true;
            }
            mLastX = mPoint[0];
            mLastY = mPoint[1];
            invalidate();
            return true;
        }
    }
}
