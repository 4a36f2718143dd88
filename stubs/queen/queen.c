/*
 * Stand-in for the native Queen engine, a renderer that is not rebuilt here. It keeps each
 * sticker's and texture's state so that what Java sets is what it reads back, and draws nothing;
 * activating a texture binds it through the host's GL.
 * Every function accepts handle 0, the handle of a failed init, and then does nothing.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define STICKER(name) JNICALL Java_com_taobao_android_libqueen_StickerMaterial_##name
#define TEXTURE(name) JNICALL Java_com_taobao_android_libqueen_Texture2D_##name

typedef struct {
    float x, y, scaleX, scaleY, rotation;
    float left, right, bottom, top;
    jboolean visible, active, ptsEnabled, followEnabled, builtInCamera;
    jint fitMode, width, height;
    jlong ptsStart, ptsEnd;
    double clock;
} Sticker;

typedef struct {
    jint textureId, width, height;
    jboolean isExternal;
} Texture;

static int exists(const char *path) {
    struct stat st;
    return stat(path, &st) == 0;
}

/* Reads width and height from a PNG's IHDR chunk; leaves them as they are for any other file. */
static void readPngSize(const char *path, jint *width, jint *height) {
    unsigned char h[24];
    FILE *f = fopen(path, "rb");
    if (!f) return;
    if (fread(h, 1, sizeof h, f) == sizeof h && memcmp(h, "\x89PNG\r\n\x1a\n", 8) == 0
            && memcmp(h + 12, "IHDR", 4) == 0) {
        *width = (h[16] << 24) | (h[17] << 16) | (h[18] << 8) | h[19];
        *height = (h[20] << 24) | (h[21] << 16) | (h[22] << 8) | h[23];
    }
    fclose(f);
}

static Sticker *newSticker(const char *image) {
    Sticker *s = calloc(1, sizeof(Sticker));
    s->scaleX = s->scaleY = 1;
    s->visible = s->active = JNI_TRUE;
    readPngSize(image, &s->width, &s->height);
    return s;
}

JNIEXPORT jlong STICKER(nInitWithPath)(JNIEnv *env, jobject obj, jlong engine, jstring path, jboolean delay) {
    if (engine == 0 || path == NULL) return 0;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    Sticker *s = exists(p) ? newSticker(p) : NULL;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return (jlong) (intptr_t) s;
}

JNIEXPORT jlong STICKER(nInitWithImages)(JNIEnv *env, jobject obj, jlong engine, jobjectArray images, jboolean back) {
    if (engine == 0 || images == NULL || (*env)->GetArrayLength(env, images) == 0) return 0;
    for (jsize i = 0; i < (*env)->GetArrayLength(env, images); i++) {
        jstring image = (*env)->GetObjectArrayElement(env, images, i);
        if (image == NULL) return 0;
        const char *p = (*env)->GetStringUTFChars(env, image, NULL);
        int found = exists(p);
        (*env)->ReleaseStringUTFChars(env, image, p);
        if (!found) return 0;
    }
    jstring first = (*env)->GetObjectArrayElement(env, images, 0);
    const char *p = (*env)->GetStringUTFChars(env, first, NULL);
    Sticker *s = newSticker(p);
    (*env)->ReleaseStringUTFChars(env, first, p);
    return (jlong) (intptr_t) s;
}

#define STICKER_OF(l) Sticker *s = (Sticker *) (intptr_t) (l); if (!s) return

JNIEXPORT void STICKER(nUseBuildInCamera)(JNIEnv *env, jobject obj, jlong engine, jlong l) {
    STICKER_OF(l); s->builtInCamera = JNI_TRUE;
}

JNIEXPORT void STICKER(nRemoveCamera)(JNIEnv *env, jobject obj, jlong l) {
    STICKER_OF(l); s->builtInCamera = JNI_FALSE;
}

JNIEXPORT void STICKER(nDraw)(JNIEnv *env, jobject obj, jlong l, jboolean commit) {
}

JNIEXPORT void STICKER(nUpdate)(JNIEnv *env, jobject obj, jlong l, jfloat sec) {
    STICKER_OF(l); s->clock += sec;
}

JNIEXPORT void STICKER(nSetCameraOrthographicOffCenter)(JNIEnv *env, jobject obj, jlong l,
        jfloat left, jfloat right, jfloat bottom, jfloat top) {
    STICKER_OF(l);
    s->left = left; s->right = right; s->bottom = bottom; s->top = top;
}

JNIEXPORT void STICKER(nSetVisiable)(JNIEnv *env, jobject obj, jlong l, jboolean v) {
    STICKER_OF(l); s->visible = v;
}

JNIEXPORT void STICKER(nSetActive)(JNIEnv *env, jobject obj, jlong l, jboolean v) {
    STICKER_OF(l); s->active = v;
}

JNIEXPORT void STICKER(nSetFitMode)(JNIEnv *env, jobject obj, jlong l, jint mode) {
    STICKER_OF(l); s->fitMode = mode;
}

JNIEXPORT void STICKER(nSetPtsEnable)(JNIEnv *env, jobject obj, jlong l, jboolean v) {
    STICKER_OF(l); s->ptsEnabled = v;
}

JNIEXPORT void STICKER(nSetPtsRange)(JNIEnv *env, jobject obj, jlong l, jlong start, jlong end) {
    STICKER_OF(l); s->ptsStart = start; s->ptsEnd = end;
}

JNIEXPORT void STICKER(nSetFollowEnable)(JNIEnv *env, jobject obj, jlong l, jboolean v) {
    STICKER_OF(l); s->followEnabled = v;
}

JNIEXPORT void STICKER(nSetPosition)(JNIEnv *env, jobject obj, jlong l, jfloat x, jfloat y) {
    STICKER_OF(l); s->x = x; s->y = y;
}

JNIEXPORT void STICKER(nSetScale)(JNIEnv *env, jobject obj, jlong l, jfloat x, jfloat y) {
    STICKER_OF(l); s->scaleX = x; s->scaleY = y;
}

JNIEXPORT void STICKER(nSetRotation)(JNIEnv *env, jobject obj, jlong l, jfloat angle) {
    STICKER_OF(l); s->rotation = angle;
}

JNIEXPORT jfloat STICKER(nGetRotation)(JNIEnv *env, jobject obj, jlong l) {
    Sticker *s = (Sticker *) (intptr_t) l;
    return s ? s->rotation : 0;
}

/* Position and follow anchor are x, y; scale is x, y, 1. */
JNIEXPORT void STICKER(nGetPosition)(JNIEnv *env, jobject obj, jlong l, jfloatArray out) {
    STICKER_OF(l);
    jfloat v[2] = {s->x, s->y};
    (*env)->SetFloatArrayRegion(env, out, 0, 2, v);
}

JNIEXPORT void STICKER(nGetFollowAnchor)(JNIEnv *env, jobject obj, jlong l, jfloatArray out) {
    STICKER_OF(l);
    jfloat v[2] = {s->x, s->y};
    (*env)->SetFloatArrayRegion(env, out, 0, 2, v);
}

JNIEXPORT void STICKER(nGetScale)(JNIEnv *env, jobject obj, jlong l, jfloatArray out) {
    STICKER_OF(l);
    jfloat v[3] = {s->scaleX, s->scaleY, 1};
    (*env)->SetFloatArrayRegion(env, out, 0, 3, v);
}

JNIEXPORT void STICKER(nGetImageSize)(JNIEnv *env, jobject obj, jlong l, jintArray out) {
    STICKER_OF(l);
    jint v[2] = {s->width, s->height};
    (*env)->SetIntArrayRegion(env, out, 0, 2, v);
}

JNIEXPORT void STICKER(nRelease)(JNIEnv *env, jobject obj, jlong l) {
    free((Sticker *) (intptr_t) l);
}

JNIEXPORT jlong TEXTURE(nInit)(JNIEnv *env, jobject obj, jlong engine, jint textureId, jboolean isExternal) {
    if (engine == 0) return 0;
    Texture *t = calloc(1, sizeof(Texture));
    t->textureId = textureId;
    t->isExternal = isExternal;
    return (jlong) (intptr_t) t;
}

#define TEXTURE_OF(l) Texture *t = (Texture *) (intptr_t) (l); if (!t) return

JNIEXPORT void TEXTURE(nRelease)(JNIEnv *env, jobject obj, jlong l) {
    free((Texture *) (intptr_t) l);
}

/* Binds the texture on its target in unit index, through the host's GLES20. */
JNIEXPORT void TEXTURE(nActive)(JNIEnv *env, jobject obj, jlong l, jint index) {
    TEXTURE_OF(l);
    jclass gl = (*env)->FindClass(env, "android/opengl/GLES20");
    (*env)->CallStaticVoidMethod(env, gl, (*env)->GetStaticMethodID(env, gl, "glActiveTexture", "(I)V"),
            0x84C0 /* GL_TEXTURE0 */ + index);
    (*env)->CallStaticVoidMethod(env, gl, (*env)->GetStaticMethodID(env, gl, "glBindTexture", "(II)V"),
            t->isExternal ? 0x8D65 /* GL_TEXTURE_EXTERNAL_OES */ : 0x0DE1 /* GL_TEXTURE_2D */, t->textureId);
}

JNIEXPORT void TEXTURE(nBeginRead)(JNIEnv *env, jobject obj, jlong l) {
}

JNIEXPORT void TEXTURE(nEndRead)(JNIEnv *env, jobject obj, jlong l) {
}

JNIEXPORT void TEXTURE(nSetSize)(JNIEnv *env, jobject obj, jlong l, jint w, jint h) {
    TEXTURE_OF(l); t->width = w; t->height = h;
}

JNIEXPORT void TEXTURE(nGetSize)(JNIEnv *env, jobject obj, jlong l, jintArray out) {
    TEXTURE_OF(l);
    jint v[2] = {t->width, t->height};
    (*env)->SetIntArrayRegion(env, out, 0, 2, v);
}
