/*
 * Shows the camera preview through a GLSL effect and filters still bitmaps the same way. UI-side
 * calls (notifyChange and the touch and colour listeners) write the effect, a copy of the NV21
 * frame, the touch circle and the colour into fields under mLock, then call requestRender. The
 * renderer's onDrawFrame copies those fields under the lock, rebuilds the shader when the effect
 * changed, converts and uploads a new frame, and draws it turned for the camera in use. GL objects
 * are touched only on the GL thread, either in the renderer or through queueEvent. A pending
 * capture makes the next draw also render the frame off-screen at texture size and post the Bitmap
 * to the main thread.
 */
package com.ixvovo.ucam.modules.magiclens.glprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.modules.magiclens.Magiclens;
import com.ixvovo.ucam.modules.magiclens.MagiclensGlRenderData;
import com.ixvovo.ucam.modules.magiclens.ObserverInterface;
import com.ixvovo.ucam.modules.magiclens.filtershade.FilterFactory;
import com.ixvovo.ucam.modules.magiclens.filtershade.FilterResInfo;
import com.ixvovo.ucam.modules.magiclens.filtershade.FilterShader;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucomm.downloadcenter.DownloadCenter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The magic lens preview. Observes MagiclensGlRenderData: on each change it pulls the effect,
 * preview size, camera id and frame from it, and its renderer draws the NV21 frame through the
 * effect's shader (FilterFactory with the effect's .fs asset and FilterResInfo's textures). A
 * capture request renders the frame at preview size into a Bitmap for Magiclens.captureComplete.
 */
public class GlFilterView extends GLSurfaceView implements ObserverInterface,
        TouchView.OnTouchCircleListener, SingleColorView.OnColorPickedListener {
    private static final String TAG = "GlFilterView";

    /** The one vertex shader: every .fs asset reads vTexCoord and samples sTexture. */
    static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTexCoord = aTexCoord;\n"
            + "}\n";

    /** Quad corners: bottom-left, bottom-right, top-left, top-right. */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /** Frame as stored, row 0 first: what glReadPixels hands back in order. */
    private static final float[] TEX_STORED = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    /** Back camera: the sensor picture turned 90 degrees clockwise. */
    private static final float[] TEX_BACK = {1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f};
    /** Front camera: turned 270 degrees and mirrored. */
    private static final float[] TEX_FRONT = {0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};

    /**
     * Capture results are posted through this handler because onDrawFrame runs on the GL thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards every field in the shared block below; no GL call is made while it is held.
     */
    private final Object mLock = new Object();
    private Magiclens mMagiclens;
    private TouchView mTouchView;
    private SingleColorView mColorView;
    /**
     * Visibility the overlays take when the current effect needs them; overlays the effect does
     * not use stay GONE whatever this says.
     */
    private int mTouchVisibility = GONE;

    // Shared with the renderer, under mLock.
    private String mEffect;
    /**
     * Starts true so the very first onDrawFrame builds a shader.
     */
    private boolean mEffectChanged = true;
    /**
     * Private copy of the latest NV21 preview frame, reused while its length matches; set to null
     * on CHANGE_RELEASE_MEMORY.
     */
    private byte[] mFrame;
    /**
     * Set when a new frame is copied and cleared by the renderer once it has converted or skipped
     * it, so an unchanged frame is not uploaded again.
     */
    private boolean mFrameChanged = false;
    private int mFrameWidth;
    private int mFrameHeight;
    private int mCameraId;
    /**
     * Set by CHANGE_CAPTURE with any mode other than OFF; the renderer clears it after taking one
     * picture.
     */
    private boolean mCapture = false;
    /**
     * The touch defaults match TouchView's first circle: centre of the view, radius 0.3 of its
     * width.
     */
    private float mTouchX = 0.5f;
    private float mTouchY = 0.5f;
    private float mTouchRadius = 0.3f;
    /**
     * Defaults to red, the first swatch of SingleColorView.
     */
    private float[] mColor = {1f, 0f, 0f};

    // Renderer (GL thread) only.
    private FilterShader mShader;
    /**
     * Resource textures of the current shader; an empty array rather than null, so releaseShader
     * can test its length.
     */
    private int[] mExtraTextures = new int[0];
    /**
     * 0 means no texture yet; deleteTexture ignores 0.
     */
    private int mFrameTexture = 0;
    /**
     * Size of the last uploaded frame; a width of 0 means there is nothing to draw, and
     * onDrawFrame only clears.
     */
    private int mTextureWidth = 0;
    private int mTextureHeight = 0;
    /**
     * Direct upload buffer reused between frames while the byte count stays the same.
     */
    private ByteBuffer mPixels;
    /**
     * Surface size, restored as the viewport after each off-screen render.
     */
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Built once as direct native-order buffers and handed to FilterShader.draw on each draw.
     */
    private final FloatBuffer mQuad = floats(QUAD);
    private final FloatBuffer mTexStored = floats(TEX_STORED);
    private final FloatBuffer mTexBack = floats(TEX_BACK);
    private final FloatBuffer mTexFront = floats(TEX_FRONT);

    /**
     * Starts with the shared data's effect so the first draw matches it; the GLES 2 context
     * version must be set before setRenderer, and WHEN_DIRTY means frames are drawn only after
     * requestRender, which every input change calls.
     */
    public GlFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEffect = MagiclensGlRenderData.getInstance().getCurrentEffectType();
        setEGLContextClientVersion(2);
        setRenderer(new FilterRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setMagiclens(Magiclens magiclens) {
        mMagiclens = magiclens;
    }

    /**
     * TouchView calls back at once on registration, so its current circle lands in the fields
     * before visibility is set for the current effect.
     */
    public void setTouchView(TouchView touchView) {
        mTouchView = touchView;
        touchView.setOnTouchCircleListener(this);
        updateTouchViews();
    }

    /**
     * The colour view likewise reports its selected swatch at once on registration.
     */
    public void setTouchImageview(SingleColorView colorView) {
        mColorView = colorView;
        colorView.setOnColorPickedListener(this);
        updateTouchViews();
    }

    public void setTouchViewVisibility(int visibility) {
        mTouchVisibility = visibility;
        updateTouchViews();
    }

    /**
     * The overlays follow this view's own visibility, still limited by what the effect needs.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        setTouchViewVisibility(visibility);
    }

    public String getCurrentEffectType() {
        synchronized (mLock) {
            return mEffect;
        }
    }

    /** The touch view shows for the effects that need it, the colour picker for single colour. */
    private void updateTouchViews() {
        String effect = getCurrentEffectType();
        if (mTouchView != null) {
            mTouchView.setVisibility(FilterResInfo.isNeedTouchView(effect) ? mTouchVisibility : GONE);
        }
        if (mColorView != null) {
            mColorView.setVisibility(FilterResInfo.FILTER_TYPE_SINGLECOLOR.equals(effect) ? mTouchVisibility : GONE);
        }
    }

    /**
     * x and y arrive as fractions of the view and radius as a fraction of its width; they are
     * stored as given and turned into texture coordinates in onDrawFrame.
     */
    @Override
    public void onTouchCircle(float x, float y, float radius) {
        synchronized (mLock) {
            mTouchX = x;
            mTouchY = y;
            mTouchRadius = radius;
        }
        requestRender();
    }

    @Override
    public void onColorPicked(float[] rgb) {
        synchronized (mLock) {
            // The array reference is stored as given and read by the renderer under mLock.
            mColor = rgb;
        }
        requestRender();
    }

    /**
     * Every notification reloads size and camera id whatever its type, so these stay current; only
     * an effect change updates the overlays.
     */
    @Override
    public void notifyChange(ChangeType type, Magiclens.CaptureMode mode) {
        MagiclensGlRenderData data = MagiclensGlRenderData.getInstance();
        boolean effectChanged = false;
        synchronized (mLock) {
            String effect = data.getCurrentEffectType();
            // Comparing with the held effect lets repeated notifications of the same effect keep
            // the built shader.
            if (!effect.equals(mEffect)) {
                mEffect = effect;
                mEffectChanged = true;
                effectChanged = true;
            }
            Camera.Size size = data.getPreviewSize();
            // A null preview size keeps the previous size.
            if (size != null) {
                mFrameWidth = size.width;
                mFrameHeight = size.height;
            }
            mCameraId = data.getCameraId();
            switch (type) {
                case CHANGE_PREVIEW_DATA:
                    // The camera reuses its buffer at once, so the frame is copied.
                    byte[] frame = data.getPreviewData();
                    if (frame != null) {
                        // Reallocated only when the length changes: a 640x480 NV21 frame is
                        // 640*480*3/2 = 460800 bytes and that array is reused for every frame of
                        // that size.
                        if (mFrame == null || mFrame.length != frame.length) {
                            mFrame = new byte[frame.length];
                        }
                        System.arraycopy(frame, 0, mFrame, 0, frame.length);
                        mFrameChanged = true;
                    }
                    break;
                case CHANGE_CAPTURE:
                    // The request is taken on the next draw.
                    mCapture = mode != Magiclens.CaptureMode.OFF;
                    break;
                // Dropping the frame copy and marking the effect changed makes the next draw
                // rebuild the shader after the GL objects are freed below.
                case CHANGE_RELEASE_MEMORY:
                    mFrame = null;
                    mEffectChanged = true;
                    break;
                default:
                    break;
            }
        }
        // The overlays are updated after the lock is released.
        if (effectChanged) {
            updateTouchViews();
        }
        if (type == ChangeType.CHANGE_RELEASE_MEMORY) {
            // GL deletes must run on the GL thread, hence queueEvent; a texture width of 0 makes
            // later draws only clear until a new frame arrives, and a null mPixels forces a new
            // buffer.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    releaseShader();
                    deleteTexture(mFrameTexture);
                    mFrameTexture = 0;
                    mTextureWidth = 0;
                    mPixels = null;
                }
            });
        }
        requestRender();
    }

    /**
     * Filters the bitmap in place with the current effect, on the GL thread; returns when done.
     * The touch centre is used as it is on the preview.
     */
    public void applyBitmap(final Bitmap bitmap, int rotation, boolean hasFace) {
        LogUtils.debug(TAG, "applyBitmap rotation " + rotation + ", face " + hasFace);
        // The caller blocks until the GL thread has run the event, so this must not be called from
        // the GL thread, where the queued event could never run while await blocks it.
        final CountDownLatch done = new CountDownLatch(1);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // A shader is built only when none exists; otherwise the preview's shader is
                // reused along with its colour and camera settings.
                if (mShader == null) {
                    buildShader(getCurrentEffectType());
                }
                int texture = createTexture();
                // A fresh buffer of the bitmap's byte count, e.g. 1000x750 ARGB_8888 is 3,000,000
                // bytes; the bitmap must be ARGB_8888 for its bytes to match GL_RGBA.
                upload(texture, bitmap, ByteBuffer.allocateDirect(bitmap.getByteCount()));
                // The next onDrawFrame sets the preview's size again.
                mShader.setImageSize(bitmap.getWidth(), bitmap.getHeight());
                // renderInto draws with TEX_STORED, so the result keeps the bitmap's orientation,
                // and writes it back into the same bitmap.
                renderInto(texture, bitmap);
                deleteTexture(texture);
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Reads an asset (a shader) whole, as text. */
    static String readAsset(Context context, String name) {
        // Reads in 4096-byte chunks until read returns no more bytes; an IOException becomes a
        // RuntimeException naming the asset.
        try {
            InputStream in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("No shader asset " + name, e);
        }
    }

    /**
     * The word FilterFactory switches on, from a shader file name: "filter_002_thin.fs" gives
     * "thin", "magicfilter_040_instagram0.fs" gives "instagram0".
     */
    static String typeOf(String shaderFile) {
        // Traced for "filter_002_thin.fs": dropping ".fs" gives "filter_002_thin", and cutting
        // after the first '_' gives "002_thin"; a name with no '_' is kept whole because indexOf
        // gives -1 and the cut starts at 0.
        String type = shaderFile.substring(0, shaderFile.length() - ".fs".length());
        type = type.substring(type.indexOf('_') + 1);
        // Only a leading number followed by '_' is removed, so "002_thin" becomes "thin" while
        // trailing digits, as in "instagram0", stay.
        return type.replaceFirst("^\\d+_", "");
    }

    /** Builds the effect's shader and its resource textures. Manga effects carry a frame index after ".fs". */
    private void buildShader(String effect) {
        // The previous program and textures are deleted before the new ones are made.
        releaseShader();
        // Cuts the asset name just after ".fs", so a name like "filter_050_manga.fs2" loads
        // "filter_050_manga.fs"; the full effect string still goes to the factory as its filter
        // id.
        String file = effect.substring(0, effect.indexOf(".fs") + ".fs".length());
        String fs = readAsset(getContext(), file);
        mShader = new FilterFactory().getFilterShader(VERTEX_SHADER, fs, typeOf(file), effect);

        List<Bitmap> resources = new ArrayList<Bitmap>();
        // Drawable resources take precedence; the downloaded manga frame is used only when no
        // drawable resources are needed.
        if (FilterResInfo.isNeedResourceTexture(effect)) {
            for (int id : FilterResInfo.getDrawableID(effect)) {
                resources.add(BitmapFactory.decodeResource(getResources(), id));
            }
        } else if (FilterResInfo.isNeedMangaResourceTexture(effect)) {
            resources.add(DownloadCenter.thumbNameToBitmap(getContext(),
                    FilterResInfo.getDrawableName(effect), "mangaframe"));
        }
        // One texture per resource, created even when decoding gave null so the order matches the
        // resources; a null bitmap leaves its texture empty, and each uploaded bitmap is recycled
        // because GL keeps its own copy.
        mExtraTextures = new int[resources.size()];
        for (int i = 0; i < mExtraTextures.length; i++) {
            mExtraTextures[i] = createTexture();
            Bitmap bmp = resources.get(i);
            if (bmp != null) {
                upload(mExtraTextures[i], bmp, ByteBuffer.allocateDirect(bmp.getByteCount()));
                bmp.recycle();
            }
        }
        mShader.setExtraTextures(mExtraTextures);
        LogUtils.debug(TAG, "effect " + effect + " with " + mExtraTextures.length + " textures");
    }

    /**
     * GL thread only, like every method here that calls GLES20.
     */
    private void releaseShader() {
        if (mShader != null) {
            mShader.release();
            mShader = null;
        }
        // The empty array marks that there is nothing to delete.
        if (mExtraTextures.length > 0) {
            GLES20.glDeleteTextures(mExtraTextures.length, mExtraTextures, 0);
            mExtraTextures = new int[0];
        }
    }

    /**
     * Leaves the new texture bound, which renderInto relies on when it gives the colour texture
     * storage; clamp-to-edge with linear filtering and no mipmaps lets GLES 2 sample textures of
     * any size.
     */
    private static int createTexture() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return tex[0];
    }

    private static void deleteTexture(int texture) {
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[] {texture}, 0);
        }
    }

    /** Loads an ARGB_8888 bitmap (RGBA in memory) into the texture through the given buffer. */
    private static void upload(int texture, Bitmap bitmap, ByteBuffer pixels) {
        // Position 0 is set before the copy and again before glTexImage2D because
        // copyPixelsToBuffer advances it; the buffer must hold at least getByteCount bytes.
        pixels.order(ByteOrder.nativeOrder()).position(0);
        bitmap.copyPixelsToBuffer(pixels);
        pixels.position(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(),
                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
    }

    /** Draws the texture through the shader into a framebuffer of the target's size and reads it back. */
    private void renderInto(int texture, Bitmap target) {
        int w = target.getWidth();
        int h = target.getHeight();
        int[] fb = new int[1];
        GLES20.glGenFramebuffers(1, fb, 0);
        // createTexture leaves the colour texture bound, so the next call gives it w by h storage
        // with no data.
        int colour = createTexture();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, colour, 0);
        // Viewport matches the target so the quad fills it.
        GLES20.glViewport(0, 0, w, h);
        // TEX_STORED maps the texture unchanged, so no camera turn is applied here.
        mShader.draw(texture, mQuad, mTexStored);
        ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        // Reads w*h*4 bytes, e.g. 1000x750 gives 3,000,000, rows starting at the bottom as
        // TEX_STORED expects.
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // Binding framebuffer 0 returns drawing to the surface before the off-screen objects are
        // deleted.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, fb, 0);
        deleteTexture(colour);
        // The preview's viewport is restored for later draws.
        GLES20.glViewport(0, 0, mViewWidth, mViewHeight);
        pixels.position(0);
        // Position 0 again because glReadPixels filled the buffer without moving it back for the
        // copy.
        target.copyPixelsFromBuffer(pixels);
    }

    private static FloatBuffer floats(float[] values) {
        // 4 bytes per float, in native order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** Draws on the GL thread. */
    private class FilterRenderer implements GLSurfaceView.Renderer {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // A new context: every GL object is gone, so shader and frame are made again.
            mShader = null;
            mExtraTextures = new int[0];
            mFrameTexture = 0;
            mTextureWidth = 0;
            synchronized (mLock) {
                mEffectChanged = true;
                // The kept frame copy, if any, is converted and uploaded again on the next draw.
                mFrameChanged = mFrame != null;
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Kept so renderInto can restore the viewport.
            mViewWidth = width;
            mViewHeight = height;
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            String effect;
            boolean effectChanged;
            boolean capture;
            boolean front;
            float[] touch;
            float[] color;
            Bitmap frame = null;
            // Everything shared is copied in one locked block so the rest of the draw sees a
            // consistent state.
            synchronized (mLock) {
                effect = mEffect;
                effectChanged = mEffectChanged;
                mEffectChanged = false;
                // The array must hold a full NV21 picture, width*height luma plus half that of
                // chroma, e.g. 460800 bytes for 640x480; a shorter array is skipped, and the flag
                // is cleared either way.
                if (mFrameChanged && mFrame != null && mFrame.length >= mFrameWidth * mFrameHeight * 3 / 2) {
                    frame = ImageProcessJni.nv21ToBitmap(mFrame, mFrameWidth, mFrameHeight);
                }
                mFrameChanged = false;
                capture = mCapture;
                // Any camera id other than 0 is treated as the front camera.
                front = mCameraId != 0;
                // Copied so a touch arriving mid-draw cannot change the values in use.
                touch = new float[] {mTouchX, mTouchY, mTouchRadius};
                color = mColor;
            }
            // A null shader covers a new surface or a released one even when the effect did not
            // change.
            if (effectChanged || mShader == null) {
                buildShader(effect);
            }
            if (frame != null) {
                if (mFrameTexture == 0) {
                    mFrameTexture = createTexture();
                }
                // The upload buffer is reused while the frame's byte count stays the same.
                if (mPixels == null || mPixels.capacity() != frame.getByteCount()) {
                    mPixels = ByteBuffer.allocateDirect(frame.getByteCount());
                }
                upload(mFrameTexture, frame, mPixels);
                mTextureWidth = frame.getWidth();
                mTextureHeight = frame.getHeight();
                frame.recycle();
            }
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Until a frame has been uploaded the view shows plain black.
            if (mTextureWidth == 0) {
                return;
            }
            float[] display = front ? TEX_FRONT : TEX_BACK;
            // Touch fractions of the view to texture coordinates: top-left + x * across + y * down.
            float s = display[4] + (display[6] - display[4]) * touch[0] + (display[0] - display[4]) * touch[1];
            float t = display[5] + (display[7] - display[5]) * touch[0] + (display[1] - display[5]) * touch[1];
            mShader.setTouch(s, t, touch[2]);
            mShader.setPickedColor(color);
            // The image size is the texture's size, in sensor orientation, not the view's.
            mShader.setImageSize(mTextureWidth, mTextureHeight);
            mShader.setFrontCamera(front);
            mShader.draw(mFrameTexture, mQuad, front ? mTexFront : mTexBack);

            // The flag is cleared under the lock so one request gives one picture.
            if (capture) {
                synchronized (mLock) {
                    mCapture = false;
                }
                final int w = mTextureWidth;
                final int h = mTextureHeight;
                // The picture has the texture's size, and renderInto keeps the stored orientation,
                // not the turned one shown on screen.
                final Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                renderInto(mFrameTexture, picture);
                final Magiclens magiclens = mMagiclens;
                // captureComplete runs on the main thread, with the Magiclens held at draw time.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        magiclens.captureComplete(picture, w, h);
                    }
                });
            }
        }
    }
}
