/*
 * Stand-in for the native library "ts_face_beautify_jni" that
 * com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine loads; the real one can't be had.
 * It finds no face features: it does plain real work on the pixels it is handed.
 * - skinWhiten: raises the luma (NV21 Y plane) toward white by level/200 of the gap, in place.
 * - skinClean, FaceBeautify: box blur (radius level/20) of the Y plane inside the face rect.
 * - warpFace: copies the src rect's pixels, scaled, onto the dst rect (param1/param2 unused).
 * - doDeblemish: fills each circle with the mean of the ring just outside it (Y, V and U).
 * - rotateImage, TakeFaceBeautifyPicture: JPEG through libjpeg, decoded as YCbCr and written
 *   again at quality 95 (EXIF is not kept); the picture's Y is smoothed in the face rect and
 *   the Java static nativeCaptureCompleted(boolean) is called before returning.
 * - doProcessBeautify: pixels through Bitmap.getPixels/setPixels (the AndroidBitmap API is not
 *   there off-device); whitening and smoothing only: the shape levels (slim face, eyes, nose,
 *   lips) need face landmarks that this stand-in does not find, and are not applied.
 */
#include <jni.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>

typedef struct { unsigned char *p; int w, h, stride, step; } Plane; /* one channel of an image */
typedef struct { int l, t, r, b; } Box;

#define PX(pl, x, y) ((pl).p[(y) * (pl).stride + (x) * (pl).step])
#define JNI(name) JNICALL Java_com_ixtanex_hz_selfportrait_makeup_engine_MakeupEngine_##name

static int clampi(int v, int lo, int hi) { return v < lo ? lo : v > hi ? hi : v; }

/* The Rect's fields divided by div (2 for the half-size chroma) and clipped; null is the frame. */
static Box box(JNIEnv *e, jobject rect, int div, int w, int h) {
    Box b = {0, 0, w, h};
    if (rect) {
        jclass c = (*e)->GetObjectClass(e, rect);
        b.l = clampi((*e)->GetIntField(e, rect, (*e)->GetFieldID(e, c, "left", "I")) / div, 0, w);
        b.t = clampi((*e)->GetIntField(e, rect, (*e)->GetFieldID(e, c, "top", "I")) / div, 0, h);
        b.r = clampi((*e)->GetIntField(e, rect, (*e)->GetFieldID(e, c, "right", "I")) / div, 0, w);
        b.b = clampi((*e)->GetIntField(e, rect, (*e)->GetFieldID(e, c, "bottom", "I")) / div, 0, h);
    }
    return b;
}

/* Separable box blur of radius r from s into d, inside b only. */
static void blur(Plane d, Plane s, Box b, int r) {
    int bw = b.r - b.l, bh = b.b - b.t;
    if (r <= 0 || bw <= 0 || bh <= 0) return;
    int *t = malloc(sizeof(int) * bw * bh);
    for (int y = 0; y < bh; y++)
        for (int x = 0; x < bw; x++) {
            int sum = 0, n = 0;
            for (int k = clampi(x - r, 0, bw - 1); k <= clampi(x + r, 0, bw - 1); k++, n++) sum += PX(s, b.l + k, b.t + y);
            t[y * bw + x] = sum / n;
        }
    for (int y = 0; y < bh; y++)
        for (int x = 0; x < bw; x++) {
            int sum = 0, n = 0;
            for (int k = clampi(y - r, 0, bh - 1); k <= clampi(y + r, 0, bh - 1); k++, n++) sum += t[k * bw + x];
            PX(d, b.l + x, b.t + y) = sum / n;
        }
    free(t);
}

static void whiten(Plane p, int level) {
    for (int y = 0; y < p.h; y++)
        for (int x = 0; x < p.w; x++) PX(p, x, y) += (255 - PX(p, x, y)) * level / 200;
}

/* The Y, V and U planes of an NV21 frame. */
static Plane nv21(unsigned char *buf, int w, int h, int i) {
    Plane p = {buf, w, h, w, 1};
    if (i > 0) { p.p = buf + w * h + (i - 1); p.w = w / 2; p.h = h / 2; p.step = 2; }
    return p;
}

/* Copies in to out and blurs out's Y plane in the face rect: skinClean and FaceBeautify. */
static jboolean smooth(JNIEnv *e, jbyteArray in, jbyteArray out, int w, int h, jobject face, int level) {
    jbyte *s = (*e)->GetByteArrayElements(e, in, NULL), *d = (*e)->GetByteArrayElements(e, out, NULL);
    memcpy(d, s, w * h * 3 / 2);
    blur(nv21((unsigned char *)d, w, h, 0), nv21((unsigned char *)s, w, h, 0), box(e, face, 1, w, h), level / 20);
    (*e)->ReleaseByteArrayElements(e, in, s, JNI_ABORT);
    (*e)->ReleaseByteArrayElements(e, out, d, 0);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNI(skinClean)(JNIEnv *e, jclass c, jbyteArray in, jbyteArray out, jint w, jint h, jobject face, jint level) {
    return smooth(e, in, out, w, h, face, level);
}

JNIEXPORT jboolean JNI(FaceBeautify)(JNIEnv *e, jclass c, jbyteArray in, jbyteArray out, jint w, jint h, jobject face, jint level) {
    return smooth(e, in, out, w, h, face, level);
}

JNIEXPORT jboolean JNI(skinWhiten)(JNIEnv *e, jclass c, jbyteArray buf, jint w, jint h, jint level) {
    jbyte *d = (*e)->GetByteArrayElements(e, buf, NULL);
    whiten(nv21((unsigned char *)d, w, h, 0), level);
    (*e)->ReleaseByteArrayElements(e, buf, d, 0);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNI(warpFace)(JNIEnv *e, jclass c, jbyteArray in, jbyteArray out, jint w, jint h,
                                 jobject face, jobject src, jobject dst, jint p1, jint p2) {
    jbyte *s = (*e)->GetByteArrayElements(e, in, NULL), *d = (*e)->GetByteArrayElements(e, out, NULL);
    memcpy(d, s, w * h * 3 / 2);
    for (int i = 0; i < 3; i++) {
        Plane ps = nv21((unsigned char *)s, w, h, i), pd = nv21((unsigned char *)d, w, h, i);
        int div = i ? 2 : 1;
        Box a = box(e, src, div, ps.w, ps.h), b = box(e, dst, div, ps.w, ps.h);
        if (a.r <= a.l || a.b <= a.t) continue;
        for (int y = b.t; y < b.b; y++)
            for (int x = b.l; x < b.r; x++)
                PX(pd, x, y) = PX(ps, a.l + (x - b.l) * (a.r - a.l) / (b.r - b.l), a.t + (y - b.t) * (a.b - a.t) / (b.b - b.t));
    }
    (*e)->ReleaseByteArrayElements(e, in, s, JNI_ABORT);
    (*e)->ReleaseByteArrayElements(e, out, d, 0);
    return JNI_TRUE;
}

/* Sets the circle (cx, cy, r) of p to the mean of the ring r < distance <= r + max(2, r/2). */
static void heal(Plane p, int cx, int cy, int r) {
    int o = r + (r / 2 > 2 ? r / 2 : 2), sum = 0, n = 0;
    for (int y = clampi(cy - o, 0, p.h - 1); y <= clampi(cy + o, 0, p.h - 1); y++)
        for (int x = clampi(cx - o, 0, p.w - 1); x <= clampi(cx + o, 0, p.w - 1); x++) {
            int d = (x - cx) * (x - cx) + (y - cy) * (y - cy);
            if (d > r * r && d <= o * o) { sum += PX(p, x, y); n++; }
        }
    if (n == 0) return;
    for (int y = clampi(cy - r, 0, p.h - 1); y <= clampi(cy + r, 0, p.h - 1); y++)
        for (int x = clampi(cx - r, 0, p.w - 1); x <= clampi(cx + r, 0, p.w - 1); x++)
            if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) PX(p, x, y) = sum / n;
}

JNIEXPORT jboolean JNI(doDeblemish)(JNIEnv *e, jclass c, jbyteArray in, jbyteArray out, jint w, jint h,
                                    jobject face, jobjectArray spots) {
    jbyte *s = (*e)->GetByteArrayElements(e, in, NULL), *d = (*e)->GetByteArrayElements(e, out, NULL);
    memcpy(d, s, w * h * 3 / 2);
    for (int k = 0; k < (*e)->GetArrayLength(e, spots); k++) {
        jobject sp = (*e)->GetObjectArrayElement(e, spots, k);
        jclass sc = (*e)->GetObjectClass(e, sp);
        int cx = (*e)->GetIntField(e, sp, (*e)->GetFieldID(e, sc, "centerX", "I"));
        int cy = (*e)->GetIntField(e, sp, (*e)->GetFieldID(e, sc, "centerY", "I"));
        int r = (*e)->GetIntField(e, sp, (*e)->GetFieldID(e, sc, "radius", "I"));
        heal(nv21((unsigned char *)d, w, h, 0), cx, cy, r);
        for (int i = 1; i < 3; i++) heal(nv21((unsigned char *)d, w, h, i), cx / 2, cy / 2, r / 2 > 0 ? r / 2 : 1);
    }
    (*e)->ReleaseByteArrayElements(e, in, s, JNI_ABORT);
    (*e)->ReleaseByteArrayElements(e, out, d, 0);
    return JNI_TRUE;
}

/* libjpeg errors jump back here instead of ending the process. */
struct err { struct jpeg_error_mgr m; jmp_buf jb; };
static void on_error(j_common_ptr c) { longjmp(((struct err *)c->err)->jb, 1); }

/* Decodes a JPEG file (f) or buffer (mem) into interleaved YCbCr, or grey when it has one channel. */
static unsigned char *jpeg_read(FILE *f, const unsigned char *mem, unsigned long len, int *w, int *h, int *nc) {
    struct jpeg_decompress_struct c;
    struct err er;
    unsigned char *volatile buf = NULL;
    c.err = jpeg_std_error(&er.m);
    er.m.error_exit = on_error;
    if (setjmp(er.jb)) { jpeg_destroy_decompress(&c); free(buf); return NULL; }
    jpeg_create_decompress(&c);
    if (f) jpeg_stdio_src(&c, f); else jpeg_mem_src(&c, mem, len);
    jpeg_read_header(&c, TRUE);
    c.out_color_space = c.num_components == 1 ? JCS_GRAYSCALE : JCS_YCbCr;
    jpeg_start_decompress(&c);
    *w = c.output_width; *h = c.output_height; *nc = c.output_components;
    buf = malloc((size_t)*w * *h * *nc);
    while (c.output_scanline < c.output_height) {
        JSAMPROW row = buf + (size_t)c.output_scanline * *w * *nc;
        jpeg_read_scanlines(&c, &row, 1);
    }
    jpeg_finish_decompress(&c);
    jpeg_destroy_decompress(&c);
    return buf;
}

static int jpeg_write(const char *path, unsigned char *buf, int w, int h, int nc) {
    struct jpeg_compress_struct c;
    struct err er;
    FILE *f = fopen(path, "wb");
    if (!f) return 0;
    c.err = jpeg_std_error(&er.m);
    er.m.error_exit = on_error;
    if (setjmp(er.jb)) { jpeg_destroy_compress(&c); fclose(f); return 0; }
    jpeg_create_compress(&c);
    jpeg_stdio_dest(&c, f);
    c.image_width = w; c.image_height = h; c.input_components = nc;
    c.in_color_space = nc == 1 ? JCS_GRAYSCALE : JCS_YCbCr;
    jpeg_set_defaults(&c);
    jpeg_set_quality(&c, 95, TRUE);
    jpeg_start_compress(&c, TRUE);
    while (c.next_scanline < c.image_height) {
        JSAMPROW row = buf + (size_t)c.next_scanline * w * nc;
        jpeg_write_scanlines(&c, &row, 1);
    }
    jpeg_finish_compress(&c);
    jpeg_destroy_compress(&c);
    return fclose(f) == 0;
}

/* Turns the JPEG file clockwise by 90, 180 or 270 degrees (0 leaves it); other angles fail. */
JNIEXPORT jboolean JNI(rotateImage)(JNIEnv *e, jclass c, jstring jpath, jint degrees) {
    int deg = (degrees % 360 + 360) % 360, w, h, nc, ok = 0;
    if (deg == 0) return JNI_TRUE;
    if (deg % 90) return JNI_FALSE;
    const char *path = (*e)->GetStringUTFChars(e, jpath, NULL);
    FILE *f = fopen(path, "rb");
    unsigned char *s = f ? jpeg_read(f, NULL, 0, &w, &h, &nc) : NULL;
    if (f) fclose(f);
    if (s) {
        int rw = deg == 180 ? w : h, rh = deg == 180 ? h : w;
        unsigned char *d = malloc((size_t)w * h * nc);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int dx = deg == 90 ? h - 1 - y : deg == 180 ? w - 1 - x : y;
                int dy = deg == 90 ? x : deg == 180 ? h - 1 - y : w - 1 - x;
                memcpy(d + ((size_t)dy * rw + dx) * nc, s + ((size_t)y * w + x) * nc, nc);
            }
        ok = jpeg_write(path, d, rw, rh, nc);
        free(d);
        free(s);
    }
    (*e)->ReleaseStringUTFChars(e, jpath, path);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* Decodes the picture, smooths its luma in the face rect, writes it (in this call, so the
 * thread flag changes nothing) and reports through nativeCaptureCompleted(boolean). */
JNIEXPORT jboolean JNI(TakeFaceBeautifyPicture)(JNIEnv *e, jclass c, jbyteArray jpeg, jobject face, jint level,
                                                jstring name, jboolean multiThread) {
    int w, h, nc, ok = 0;
    jbyte *j = (*e)->GetByteArrayElements(e, jpeg, NULL);
    unsigned char *buf = jpeg_read(NULL, (unsigned char *)j, (*e)->GetArrayLength(e, jpeg), &w, &h, &nc);
    (*e)->ReleaseByteArrayElements(e, jpeg, j, JNI_ABORT);
    if (buf) {
        unsigned char *copy = malloc((size_t)w * h * nc);
        memcpy(copy, buf, (size_t)w * h * nc);
        Plane d = {buf, w, h, w * nc, nc}, s = {copy, w, h, w * nc, nc};
        blur(d, s, box(e, face, 1, w, h), level / 20);
        const char *path = (*e)->GetStringUTFChars(e, name, NULL);
        ok = jpeg_write(path, buf, w, h, nc);
        (*e)->ReleaseStringUTFChars(e, name, path);
        free(copy);
        free(buf);
    }
    (*e)->CallStaticVoidMethod(e, c, (*e)->GetStaticMethodID(e, c, "nativeCaptureCompleted", "(Z)V"), ok ? JNI_TRUE : JNI_FALSE);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* A Bitmap's ARGB pixels, through its Java methods. */
static jint *get_px(JNIEnv *e, jobject bmp, int *w, int *h) {
    jclass c = (*e)->GetObjectClass(e, bmp);
    *w = (*e)->CallIntMethod(e, bmp, (*e)->GetMethodID(e, c, "getWidth", "()I"));
    *h = (*e)->CallIntMethod(e, bmp, (*e)->GetMethodID(e, c, "getHeight", "()I"));
    jintArray a = (*e)->NewIntArray(e, *w * *h);
    (*e)->CallVoidMethod(e, bmp, (*e)->GetMethodID(e, c, "getPixels", "([IIIIIII)V"), a, 0, *w, 0, 0, *w, *h);
    jint *p = malloc(sizeof(jint) * *w * *h);
    (*e)->GetIntArrayRegion(e, a, 0, *w * *h, p);
    return p;
}

static void set_px(JNIEnv *e, jobject bmp, const jint *p, int w, int h) {
    jintArray a = (*e)->NewIntArray(e, w * h);
    (*e)->SetIntArrayRegion(e, a, 0, w * h, p);
    (*e)->CallVoidMethod(e, bmp, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, bmp), "setPixels", "([IIIIIII)V"),
                         a, 0, w, 0, 0, w, h);
}

JNIEXPORT jboolean JNI(doProcessBeautify)(JNIEnv *e, jclass c, jobject in, jobject out, jint white, jint slim,
                                          jobject face, jint eye, jint smoothLevel, jint nose, jint lips) {
    int w, h;
    jint *p = get_px(e, in, &w, &h), *copy = malloc(sizeof(jint) * w * h);
    memcpy(copy, p, sizeof(jint) * w * h);
    for (int ch = 0; ch < 3; ch++) { /* the colour bytes of each ARGB int, alpha left */
        Plane d = {(unsigned char *)p + ch, w, h, w * 4, 4}, s = {(unsigned char *)copy + ch, w, h, w * 4, 4};
        blur(d, s, box(e, face, 1, w, h), smoothLevel / 20);
        whiten(d, white);
    }
    set_px(e, out, p, w, h);
    free(copy);
    free(p);
    return JNI_TRUE;
}
