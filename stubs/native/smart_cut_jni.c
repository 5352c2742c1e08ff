/*
 * Stand-in for the native library "smart_cut_jni" that com.ixtanex.smartcut.SmartCutEngine
 * loads; the real one can't be had. It does plain real work on the pixels it is handed:
 * - init keeps a copy of the image and an empty mask; the handle is its slot number + 1.
 * - doSmartCut grows a region from the stroke pixels (those of the strokes bitmap that are not
 *   transparent, scaled to the image) over 4-neighbours whose colour differs from the pixel
 *   grown from by less than EDGE: a flood that stops at edges. Add puts the region into the
 *   mask, remove takes it out; the first cut after init/reset starts from an empty mask.
 *   `out` shows the kept part as it is and the rest darkened. It returns one int array: the
 *   x,y pairs of the mask's border pixels in scan order (not traced as a contour).
 * - save writes the image into `out`, the kept part as it is and the background by the effect:
 *   0 mono, 1 blur (box, radius 8), 2 mosaic (16-pixel blocks), 3 black, 4 the pixels `out`
 *   already holds (a background the caller drew there).
 * - reset clears the mask and writes the image into `out`; uninit frees the slot.
 * Pixels go through Bitmap.getPixels/setPixels (the AndroidBitmap API is not there off-device).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define EDGE 40
#define SLOTS 16
#define JNI(name) JNICALL Java_com_ixtanex_smartcut_SmartCutEngine_##name

typedef struct { int w, h; jint *px; unsigned char *mask; } Cut;
static Cut *slots[SLOTS];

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

static int diff(jint a, jint b) {
    int d = 0;
    for (int s = 0; s < 24; s += 8) d += abs(((a >> s) & 255) - ((b >> s) & 255));
    return d;
}

/* One pass of a box blur: n pixels a line `step` apart, lines `skip` apart, each byte apart. */
static void pass(const jint *s, jint *d, int n, int lines, int step, int skip, int r) {
    for (int l = 0; l < lines; l++)
        for (int i = 0; i < n; i++) {
            int sum[4] = {0, 0, 0, 0}, k = 0;
            for (int j = i - r; j <= i + r; j++)
                if (j >= 0 && j < n) {
                    jint p = s[l * skip + j * step];
                    for (int c = 0; c < 4; c++) sum[c] += (p >> (8 * c)) & 255;
                    k++;
                }
            jint o = 0;
            for (int c = 0; c < 4; c++) o |= (jint)((unsigned)(sum[c] / k) << (8 * c));
            d[l * skip + i * step] = o;
        }
}

JNIEXPORT jint JNI(init)(JNIEnv *e, jclass c, jobject src) {
    for (int i = 0; i < SLOTS; i++)
        if (!slots[i]) {
            Cut *k = slots[i] = malloc(sizeof(Cut));
            k->px = get_px(e, src, &k->w, &k->h);
            k->mask = calloc(k->w * k->h, 1);
            return i + 1;
        }
    return 0;
}

JNIEXPORT void JNI(uninit)(JNIEnv *e, jclass c, jint handle) {
    Cut *k = slots[handle - 1];
    free(k->px);
    free(k->mask);
    free(k);
    slots[handle - 1] = NULL;
}

JNIEXPORT void JNI(reset)(JNIEnv *e, jclass c, jint handle, jobject out) {
    Cut *k = slots[handle - 1];
    memset(k->mask, 0, k->w * k->h);
    set_px(e, out, k->px, k->w, k->h);
}

JNIEXPORT jobjectArray JNI(doSmartCut)(JNIEnv *e, jclass c, jint handle, jobject strokes, jobject out,
                                       jint isFirst, jint isRemove, jboolean multithread) {
    Cut *k = slots[handle - 1];
    int w = k->w, h = k->h, n = w * h, sw, sh, head = 0, tail = 0, border = 0;
    jint *st = get_px(e, strokes, &sw, &sh), *view = malloc(sizeof(jint) * n);
    int *queue = malloc(sizeof(int) * n);
    unsigned char *reg = calloc(n, 1);
    for (int y = 0; y < sh; y++)
        for (int x = 0; x < sw; x++) {
            int i = (y * h / sh) * w + x * w / sw;
            if (((st[y * sw + x] >> 24) & 255) && !reg[i]) { reg[i] = 1; queue[tail++] = i; }
        }
    while (head < tail) {
        int i = queue[head++], x = i % w, y = i / w;
        int nb[4] = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
        for (int j = 0; j < 4; j++)
            if (nb[j] >= 0 && !reg[nb[j]] && diff(k->px[i], k->px[nb[j]]) < EDGE) { reg[nb[j]] = 1; queue[tail++] = nb[j]; }
    }
    if (isFirst == 0) memset(k->mask, 0, n);
    for (int i = 0; i < n; i++) {
        if (reg[i]) k->mask[i] = !isRemove;
        jint p = k->px[i];
        view[i] = k->mask[i] ? p : (p & 0xff000000) | ((p >> 1) & 0x7f7f7f);
    }
    set_px(e, out, view, w, h);
    for (int i = 0; i < n; i++) { /* border pixels: kept, with a 4-neighbour outside the mask or image */
        int x = i % w, y = i / w;
        if (k->mask[i] && (x == 0 || y == 0 || x == w - 1 || y == h - 1 ||
                           !k->mask[i - 1] || !k->mask[i + 1] || !k->mask[i - w] || !k->mask[i + w]))
            queue[border++] = i;
    }
    jobjectArray res = (*e)->NewObjectArray(e, border ? 1 : 0, (*e)->FindClass(e, "[I"), NULL);
    if (border) {
        jintArray a = (*e)->NewIntArray(e, 2 * border);
        jint *xy = malloc(sizeof(jint) * 2 * border);
        for (int b = 0; b < border; b++) { xy[2 * b] = queue[b] % w; xy[2 * b + 1] = queue[b] / w; }
        (*e)->SetIntArrayRegion(e, a, 0, 2 * border, xy);
        (*e)->SetObjectArrayElement(e, res, 0, a);
        free(xy);
    }
    free(st);
    free(view);
    free(queue);
    free(reg);
    return res;
}

JNIEXPORT void JNI(save)(JNIEnv *e, jclass c, jint handle, jobject out, jint method) {
    Cut *k = slots[handle - 1];
    int w = k->w, h = k->h, n = w * h, ow, oh;
    jint *bg = method == 4 ? get_px(e, out, &ow, &oh) : calloc(n, sizeof(jint));
    if (method == 1) {
        jint *t = malloc(sizeof(jint) * n);
        pass(k->px, t, w, h, 1, w, 8);
        pass(t, bg, h, w, w, 1, 8);
        free(t);
    }
    for (int i = 0; i < n; i++) {
        jint p = k->px[i];
        int grey = (((p >> 16) & 255) * 30 + ((p >> 8) & 255) * 59 + (p & 255) * 11) / 100;
        int x = i % w, y = i / w, bx = x / 16 * 16 + 8, by = y / 16 * 16 + 8;
        if (method == 0) bg[i] = (p & 0xff000000) | grey << 16 | grey << 8 | grey;
        if (method == 2) bg[i] = k->px[(by < h ? by : h - 1) * w + (bx < w ? bx : w - 1)];
        if (method == 3) bg[i] = 0xff000000;
        if (k->mask[i]) bg[i] = p;
    }
    set_px(e, out, bg, w, h);
    free(bg);
}
