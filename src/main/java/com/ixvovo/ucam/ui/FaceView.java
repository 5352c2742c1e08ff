package com.ixvovo.ucam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import com.ixvovo.ucam.FaceDetectionCallback;

/**
 * Draws an oval round each face the camera detects, over the preview. The camera's face
 * coordinates (-1000..1000) are mapped to the view through the display orientation and the
 * front camera's mirror. Where the device's face objects carry smile and blink degrees (vendor
 * face extensions; the plain Camera.Face has none), it tells its FaceDetectionCallback.
 */
public class FaceView extends View {
    private static final String TAG = "FaceView";
    /** A smile or a closed eye counts from this degree (0..100) on. */
    private static final int DEGREE_THRESHOLD = 60;

    private Camera.Face[] mFaces;
    private FaceDetectionCallback mCallback;
    private int mDisplayOrientation;
    private boolean mMirror;
    private boolean mPaused;
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FaceView(Context context) {
        this(context, null);
    }

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GREEN);
        mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setFaces(Camera.Face[] faces) {
        if (mPaused) {
            return;
        }
        mFaces = faces;
        if (mCallback != null && faces != null) {
            reportSmileAndBlink(faces);
        }
        invalidate();
    }

    public void setFaceDetectionCallback(FaceDetectionCallback callback) {
        mCallback = callback;
    }

    public void setDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
        invalidate();
    }

    /**
     * The device orientation. The ovals are already in screen coordinates and read the same at
     * every orientation, so there is nothing to turn.
     */
    public void setOrientation(int orientation, boolean animate) {
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    public void clear() {
        mFaces = null;
        invalidate();
    }

    /** Faces are ignored until resume. */
    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    private void reportSmileAndBlink(Camera.Face[] faces) {
        boolean hasDegrees = false;
        boolean smile = false;
        boolean blink = false;
        for (Camera.Face face : faces) {
            int smileDegree = vendorDegree(face, "getSmileDegree");
            int left = vendorDegree(face, "getLeftEyeBlinkDegree");
            int right = vendorDegree(face, "getRightEyeBlinkDegree");
            if (smileDegree < 0) {
                continue;
            }
            hasDegrees = true;
            smile |= smileDegree >= DEGREE_THRESHOLD;
            blink |= left >= DEGREE_THRESHOLD || right >= DEGREE_THRESHOLD;
        }
        if (hasDegrees) {
            mCallback.onBlink(blink);
            mCallback.onSmile(smile);
        }
    }

    /** A degree the vendor's face object offers through the named getter, or -1. */
    private static int vendorDegree(Camera.Face face, String getter) {
        try {
            return ((Number) face.getClass().getMethod(getter).invoke(face)).intValue();
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Camera.Face[] faces = mFaces;
        if (faces == null || faces.length == 0) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        mMatrix.setScale(mMirror ? -1 : 1, 1);
        mMatrix.postRotate(mDisplayOrientation);
        mMatrix.postScale(w / 2000f, h / 2000f);
        mMatrix.postTranslate(w / 2f, h / 2f);
        for (Camera.Face face : faces) {
            mRect.set(face.rect);
            mMatrix.mapRect(mRect);
            canvas.drawOval(mRect, mPaint);
        }
    }
}
