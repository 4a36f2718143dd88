/*
 * Wraps one native sticker object that belongs to an engine: the constructor supplies the engine
 * handle, a loader creates the native object, and the other calls forward to it. Each loader first
 * releases any previous native object, so an instance holds at most one sticker, and a load
 * succeeds when the returned handle is positive. Every method other than the loaders and release
 * calls checkValid before using nativeHandle, so a successful load must come first.
 */
package com.taobao.android.libqueen;

import android.graphics.Point;
import android.graphics.PointF;

public class StickerMaterial extends BaseHandle {
    public static final String TAG = "Sticker";

    /**
     * Stores only the engine handle; nativeHandle is set later, by a loader.
     */
    public StickerMaterial(long handle) {
        engineHandle = handle;
    }

    /**
     * The paths go to the native side with a false flag. A non-positive handle means the load
     * failed, and the instance then holds no sticker, because the old one was already released.
     */
    public boolean loadFromImages(String[] images) {
        releaseExisting();
        nativeHandle = nInitWithImages(engineHandle, images, false);
        return nativeHandle > 0;
    }

    public boolean loadFromImage(String imagePath) {
        String[] images = new String[1];
        images[0] = imagePath;
        return loadFromImages(images);
    }

    /**
     * Equivalent to loadFromPath(path, true).
     */
    public boolean loadFromFile(String path) {
        releaseExisting();
        nativeHandle = nInitWithPath(engineHandle, path, true);
        return nativeHandle > 0;
    }

    public boolean loadFromPath(String path, boolean isSticker) {
        releaseExisting();
        nativeHandle = nInitWithPath(engineHandle, path, isSticker);
        return nativeHandle > 0;
    }

    /**
     * Passes both the engine handle and this sticker's handle, whereas removeCamera needs only the
     * sticker's.
     */
    public void useBuiltInCamera() {
        checkValid();
        nUseBuildInCamera(engineHandle, nativeHandle);
    }

    public void removeCamera() {
        checkValid();
        nRemoveCamera(nativeHandle);
    }

    public void releaseExisting() {
        release();
    }

    /**
     * Frees the native object only when the handle is valid, then runs BaseHandle's own release;
     * releaseExisting makes this same call.
     */
    @Override
    public void release() {
        if (isValid()) {
            nRelease(nativeHandle);
        }
        super.release();
    }

    public void setActive(boolean v) {
        checkValid();
        nSetActive(nativeHandle, v);
    }

    public void setVisible(boolean v) {
        checkValid();
        nSetVisiable(nativeHandle, v);
    }

    public void setScale(float x, float y) {
        checkValid();
        nSetScale(nativeHandle, x, y);
    }

    /**
     * The native call fills a three-float array, and only the first two entries become x and y.
     */
    public PointF getScale() {
        checkValid();
        float[] arr = new float[3];
        nGetScale(nativeHandle, arr);
        return new PointF(arr[0], arr[1]);
    }

    public void setRotation(float angle) {
        checkValid();
        nSetRotation(nativeHandle, angle);
    }

    public float getRotation() {
        checkValid();
        return nGetRotation(nativeHandle);
    }

    public void setPosition(float x, float y) {
        checkValid();
        nSetPosition(nativeHandle, x, y);
    }

    public PointF getPosition() {
        checkValid();
        float[] arr = new float[3];
        nGetPosition(nativeHandle, arr);
        return new PointF(arr[0], arr[1]);
    }

    /**
     * The native side writes the width then the height into the two-element array.
     */
    public Point getImageSize() {
        checkValid();
        int[] size = new int[2];
        nGetImageSize(nativeHandle, size);
        return new Point(size[0], size[1]);
    }

    /**
     * Always passes true as the second native argument.
     */
    public void draw() {
        checkValid();
        nDraw(nativeHandle, true);
    }

    public void update(float sec) {
        checkValid();
        nUpdate(nativeHandle, sec);
    }

    /**
     * The bounds are forwarded in left, right, bottom, top order.
     */
    public void setCameraOrthoBounds(float left, float right, float bottom, float top) {
        checkValid();
        nSetCameraOrthographicOffCenter(nativeHandle, left, right, bottom, top);
    }

    public void setFitMode(int aMode) {
        checkValid();
        nSetFitMode(nativeHandle, aMode);
    }

    public void setPtsEnabled(boolean isEnable) {
        checkValid();
        nSetPtsEnable(nativeHandle, isEnable);
    }

    public void setFollowEnabled(boolean isEnable) {
        checkValid();
        nSetFollowEnable(nativeHandle, isEnable);
    }

    /**
     * The native call fills two floats, which become x and y.
     */
    public PointF getFollowAnchor() {
        checkValid();
        float[] arr = new float[2];
        nGetFollowAnchor(nativeHandle, arr);
        return new PointF(arr[0], arr[1]);
    }

    public void setPtsRange(long start, long end) {
        checkValid();
        nSetPtsRange(nativeHandle, start, end);
    }

    // native functions
    private native long nInitWithPath(long handle, String filepath, boolean delay);

    private native long nInitWithImages(long handle, String[] images, boolean back);

    private native void nUseBuildInCamera(long handle, long mat);

    private native void nRemoveCamera(long handle);

    private native void nDraw(long handle, boolean commit);

    private native void nUpdate(long handle, float sec);

    private native void nSetCameraOrthographicOffCenter(long handle, float left, float right, float bottom, float top);

    private native void nSetVisiable(long handle, boolean v);

    private native void nGetPosition(long handle, float[] outarr);

    private native void nGetScale(long handle, float[] outarr);

    private native float nGetRotation(long handle);

    private native void nSetFitMode(long handle, int mode);

    private native void nSetPtsEnable(long handle, boolean enable);

    private native void nSetFollowEnable(long handle, boolean enable);

    private native void nGetFollowAnchor(long handle, float[] outarr);

    private native void nSetPtsRange(long handle, long start, long end);

    private native void nGetImageSize(long handle, int[] size);

    private native void nRelease(long handle);

    private native void nAddToEngine(long handle, long engine, int position);

    private native void nRemoveFromEngine(long handle, long engine);

    private native void nSetPosition(long handle, float x, float y);

    private native void nSetActive(long handle, boolean active);

    private native void nSetRotation(long handle, float angle);

    private native void nSetScale(long handle, float x, float y);
}
