/*
 * Pairs an OpenGL ES texture id with a native texture object made for an engine handle.
 * initTexture, allocateTexture and loadBitmap generate a texture this object owns, while
 * attachTexture wraps a caller's texture without owning it. release deletes the GL texture only
 * when owned, then frees the native object. The native side stores the size through nSetSize, and
 * getSize reads it back to size the buffers in readPixels and readBitmap.
 */
package com.taobao.android.libqueen;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Texture2D extends BaseHandle {
    public static final String TAG = "Sticker";

    public int textureId = -1;
    public int target = -1;
    /**
     * Decides whether release deletes the GL texture; initTexture sets it to true, attachTexture
     * to false.
     */
    public boolean ownsTexture = true;

    public Texture2D(long handle) {
        engineHandle = handle;
    }

    /**
     * Releases whatever was held, then generates a new id without binding it or allocating
     * storage, and registers it natively. Returns true only for a positive native handle.
     */
    public boolean initTexture(boolean isExternal) {
        release();

        int[] texs = new int[1];
        GLES20.glGenTextures(1, texs, 0);
        target = GLES20.GL_TEXTURE_2D;
        if (isExternal) {
            target = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        }
        textureId = texs[0];
        nativeHandle = nInit(engineHandle, textureId, isExternal);
        ownsTexture = true;
        return nativeHandle > 0;
    }

    public boolean loadBitmap(Bitmap bitmap) {
        if (!initTexture(false)) {
            return false;
        }

        return uploadBitmap(bitmap);
    }

    /**
     * GLUtils.texImage2D writes to whichever texture is bound to target at that moment, and
     * activate(0) is the only step here that can select this one, so it stays first. A zero-area
     * bitmap, e.g. 0x100, returns false and nothing is uploaded.
     */
    public boolean uploadBitmap(Bitmap bitmap) {
        checkValid();
        activate(0);
        if (bitmap.getWidth() * bitmap.getHeight() == 0) {
            return false;
        }
        GLUtils.texImage2D(target, 0, bitmap, 0);
        nSetSize(nativeHandle, bitmap.getWidth(), bitmap.getHeight());
        return true;
    }

    public boolean allocateTexture(int width, int height, boolean isExternal) {
        if (!initTexture(isExternal)) {
            return false;
        }
        activate(0);
        // Passing null data allocates width x height RGBA storage with undefined contents.
        GLES20.glTexImage2D(target, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        nSetSize(nativeHandle, width, height);
        return true;
    }

    /**
     * Neither generates nor takes ownership of texId, so release leaves that texture alive; the
     * caller must keep it valid while it is wrapped here.
     */
    public boolean attachTexture(int texId, int width, int height, boolean isExternal) {
        release();
        target = GLES20.GL_TEXTURE_2D;
        if (isExternal) {
            target = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        }
        textureId = texId;
        nativeHandle = nInit(engineHandle, texId, isExternal);
        ownsTexture = false;
        nSetSize(nativeHandle, width, height);
        return nativeHandle > 0;
    }

    public void activate(int index) {
        checkValid();
        nActive(nativeHandle, index);
    }

    /**
     * outBuf is reused only when its capacity equals width*height*4 exactly, e.g. 1,228,800 bytes
     * for 640x480; otherwise a new direct buffer is returned.
     */
    public ByteBuffer readPixels(ByteBuffer outBuf) {
        checkValid();

        Point size = getSize();
        int len = size.x * size.y * 4;
        ByteBuffer pixels = null;
        if (outBuf == null || len != outBuf.capacity()) {
            pixels = ByteBuffer.allocateDirect(len);
        } else {
            pixels = outBuf;
        }
        pixels.order(ByteOrder.LITTLE_ENDIAN);
        pixels.rewind();

        // The GL read is bracketed by nBeginRead and nEndRead on the same handle; keep it between
        // them.
        nBeginRead(nativeHandle);
        GLES20.glReadPixels(0, 0, size.x, size.y, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        nEndRead(nativeHandle);

        pixels.rewind();
        return pixels;
    }

    public Bitmap readBitmap() {
        checkValid();

        Point size = getSize();
        ByteBuffer pixels = readPixels(null);
        Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    /**
     * Replaces any existing file, creates missing parent folders and writes the compressed bitmap,
     * then recycles it. Any exception is printed and reported as false.
     */
    public boolean saveToFile(String path, Bitmap.CompressFormat format, int quality) {

        Bitmap bitmap = readBitmap();
        if (bitmap == null) {
            return false;
        }

        try {
            File f = new File(path);
            if (f.exists()) {
                if (!f.delete()) {
                    Log.e(TAG, "delete() FAIL:" + f.getAbsolutePath());
                }
            }
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            if (!f.createNewFile()) {
                Log.e(TAG, "createNewFile() FAIL:" + f.getAbsolutePath());
            }
            FileOutputStream fout = new FileOutputStream(f);
            try (BufferedOutputStream bout = new BufferedOutputStream(fout)) {
                bitmap.compress(format, quality, bout);
                bitmap.recycle();
                fout.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void release() {
        // An owned, positive texture id is deleted before the native object is freed.
        if (ownsTexture && textureId > 0) {
            QueenUtil.deleteTexture(textureId);
            textureId = -1;
        }
        if (isValid()) {
            nRelease(nativeHandle);
        }
        super.release();
    }

    public Point getSize() {
        checkValid();
        int[] size = new int[2];
        nGetSize(nativeHandle, size);
        Point point = new Point();
        point.set(size[0], size[1]);
        return point;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Returns false before any init, while target is still -1.
     */
    public boolean isExternalTexture() {
        return target == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    public boolean getOwnsTexture() {
        return ownsTexture;
    }

    public void setOwnsTexture(boolean owns) {
        ownsTexture = owns;
    }

    // native functions
    private native long nInit(long handle, int textureId, boolean isExternal);

    private native void nRelease(long handle);

    private native void nActive(long handle, int index);

    private native void nBeginRead(long handle);

    private native void nEndRead(long handle);

    private native void nSetSize(long handle, int w, int h);

    private native void nGetSize(long handle, int[] array);
}
