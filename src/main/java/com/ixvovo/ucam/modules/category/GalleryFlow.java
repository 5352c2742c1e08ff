package com.ixvovo.ucam.modules.category;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * The gallery form of the mode menu: a Gallery whose items shrink and turn away the farther
 * they are from the middle.
 */
public class GalleryFlow extends Gallery {
    private static final float MAX_ANGLE = 40f;
    private static final float MIN_SCALE = 0.7f;
    private final Camera mCamera = new Camera();

    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float center = getWidth() / 2f;
        float childCenter = child.getLeft() + child.getWidth() / 2f;
        // -1 at the left edge, 0 in the middle, 1 at the right edge.
        float offset = center == 0 ? 0 : Math.max(-1f, Math.min(1f, (childCenter - center) / center));
        float scale = 1f - (1f - MIN_SCALE) * Math.abs(offset);

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.rotateY(-MAX_ANGLE * offset);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        float halfW = child.getWidth() / 2f;
        float halfH = child.getHeight() / 2f;
        matrix.preTranslate(-halfW, -halfH);
        matrix.postScale(scale, scale);
        matrix.postTranslate(halfW, halfH);
        return true;
    }
}
