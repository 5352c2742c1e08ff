package com.ixvovo.ucam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The surface the camera preview is drawn on. It can be shrunk to one pixel and expanded back to
 * fill its parent.
 */
public class PreviewSurfaceView extends SurfaceView {
    private static final String TAG = "PreviewSurfaceView";

    public PreviewSurfaceView(Context context) {
        super(context);
    }

    public PreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void shrink() {
        setLayoutSize(1);
    }

    public void expand() {
        setLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void setLayoutSize(int size) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = size;
        params.height = size;
        setLayoutParams(params);
    }
}
