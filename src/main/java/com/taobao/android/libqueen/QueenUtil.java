/*
 * Static helpers for Android code using OpenGL ES 2.0. They copy APK assets out to the file
 * system, decode images into ARGB_8888 bitmaps, create, fill and delete GL textures, flatten a
 * bitmap into RGBA bytes, and read framebuffer pixels back into bitmaps or PNG files. The GL
 * methods act on whichever context is current on the calling thread. Failures show up as a -1
 * texture id, a printed stack trace or a thrown IOException, depending on the method.
 */
package com.taobao.android.libqueen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class QueenUtil {

    public static String TAG = "QueenUtil";

    /**
     * Opens the asset only to probe it and closes it at once; any exception from open, such as a
     * missing name, makes the result false.
     */
    public static boolean assetExists(Context context, String fileName) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            if (inputStream != null) {
                inputStream.close();
                return true;
            }
        } catch (Exception e) {
            // missing or unreadable asset counts as not existing
        }
        return false;
    }

    @Deprecated
    public static void copyFilesDeprecated(Context context, String inPath, String outPath) {
        copyFiles2(context, inPath, outPath);
    }

    /**
     * Copies one asset file to outPath in 1 KB chunks, replacing any existing file. Exceptions
     * reach the caller, and the file is made readable only after both streams have closed.
     */
    public static void copyAsset(Context context, String inPath, String outPath) throws IOException {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        File outFile = new File(outPath);
        try {
            inputStream = context.getAssets().open(inPath);
            fileOutputStream = new FileOutputStream(outFile);
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buff)) != -1) {
                fileOutputStream.write(buff, 0, len);
            }
            fileOutputStream.flush();
        } finally {
            if (inputStream != null) inputStream.close();
            if (fileOutputStream != null) fileOutputStream.close();
        }
        outFile.setReadable(true);

    }

    /*
       Recursively copies an asset file or directory to the given path.
    */
    public static void copyFiles2(Context context, String oldPath, String newPath) {
        Log.i(TAG, "copyFiles() inPath:" + oldPath + ", outPath:" + newPath);
        try {
            // AssetManager.list gives a folder's entries and an empty array for a plain file. A
            // non-empty list recurses with "/"-joined paths, e.g. "a" holding "b.png" leads to a
            // call for "a/b.png" and newPath + "/b.png". An empty list is copied as a file. Each
            // recursive call catches its own exceptions, so one failed child does not stop its
            // siblings.
            String[] fileList = context.getAssets().list(oldPath);
            if (fileList.length > 0) {//如果是目录
                new File(newPath).mkdirs();
                for (String fileName : fileList) {
                    copyFiles2(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {//如果是文件
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    inputStream = context.getAssets().open(oldPath);
                    File outFile = new File(newPath);
                    fileOutputStream = new FileOutputStream(outFile);
                    byte[] buff = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(buff)) != -1) {
                        fileOutputStream.write(buff, 0, len);
                    }
                    fileOutputStream.flush();
                } finally {
                    if (inputStream != null) inputStream.close();
                    if (fileOutputStream != null) fileOutputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null bitmap returns -1 without touching GL. Otherwise it generates one texture, sets
     * nearest filtering and uploads level 0. The new id is returned and left bound to
     * GL_TEXTURE_2D.
     */
    public static int createTextureFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e(TAG, "Gen bitmap failed!");
            return -1;
        }
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return texture[0];
    }

    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Same steps as createTextureFromBitmap after decoding through loadBitmap; -1 means decoding
     * returned null and no texture was generated.
     */
    public static int loadTexture(String filename) {
        Bitmap bitmap = loadBitmap(filename);

        if (bitmap == null) {
            Log.e(TAG, "Gen bitmap failed!");
            return -1;
        }

        int[] ret = new int[1];
        GLES20.glGenTextures(1, ret, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ret[0]);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return ret[0];
    }

    public static void deleteTexture(int texture) {
        int[] texs = new int[1];
        texs[0] = texture;
        GLES20.glDeleteTextures(1, texs, 0);
    }

    /**
     * Rebinds the id and replaces its level-0 image, leaving its filter settings unchanged; a null
     * bitmap is logged and ignored.
     */
    public static void updateTexture(Bitmap bitmap, int texture) {
        if (bitmap == null) {
            Log.e(TAG, "Gen bitmap failed!");
            return;
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * Decodes as ARGB_8888, then rebinds the texture, resets both filters to nearest and replaces
     * its image. If decoding returns null, the texture is left untouched.
     */
    public static void updateTextureFromFile(String filename, int texture) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(filename, options);

        if (bitmap == null) {
            Log.e(TAG, "Gen bitmap failed!");
            return;
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }


    public static byte[] bitmapToBytes(Bitmap bitmap) {

        // The default ColorMatrix is identity, so drawing through it onto a new ARGB_8888 bitmap
        // only converts the source's config before pixels are read.
        ColorMatrix colorMatrix = new ColorMatrix();
        ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        Bitmap argbCopy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(argbCopy);
        Paint paint = new Paint();
        paint.setColorFilter(colorFilter);
        cv.drawBitmap(bitmap, 0, 0, paint); //在 0，0坐标开始画入src
        bitmap = argbCopy;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bytes = new byte[pixels.length * 4];
        // getPixels yields packed ARGB ints in row order, written as R, G, B and a forced 0xFF
        // alpha. For example, 0x80FF8000 becomes bytes FF 80 00 FF, and a 2x2 bitmap gives 16
        // bytes.
        for (int j = 0; j < pixels.length; ++j) {
            int color = pixels[j];
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            bytes[j * 4] = (byte) red;
            bytes[j * 4 + 1] = (byte) green;
            bytes[j * 4 + 2] = (byte) blue;
            bytes[j * 4 + 3] = (byte) 0xFF;
        }
        return bytes;
    }


    /**
     * Uses GL_TEXTURE_EXTERNAL_OES when isExternal, else GL_TEXTURE_2D. It sets nearest
     * minification, linear magnification and clamp-to-edge on both axes, then unbinds the target
     * so later GL calls leave the texture alone. No image storage is allocated.
     */
    public static int createTexture(boolean isExternal) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int textureTarget = GLES20.GL_TEXTURE_2D;
        if (isExternal) {
            textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        }
        GLES20.glBindTexture(textureTarget, textures[0]);
        GLES20.glTexParameterf(textureTarget, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameterf(textureTarget, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(textureTarget, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(textureTarget, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(textureTarget, 0);
        return textures[0];
    }


    /**
     * Reads a width x height RGBA block from the lower-left corner of the current framebuffer into
     * width*height*4 bytes (1080x1920 gives 8,294,400). The result is written as PNG, a lossless
     * format that ignores the quality value 90.
     */
    public static void saveScreenshot(String filepath, int width, int height) throws IOException {
        ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);
        pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
        pixelBuffer.rewind();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(filepath));
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Rewinding resets the position to 0 so copyPixelsFromBuffer reads from the first
            // byte.
            pixelBuffer.rewind();
            bmp.copyPixelsFromBuffer(pixelBuffer);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
            bmp.recycle();
        } finally {
            if (bos != null) bos.close();
        }
    }

    /**
     * Same framebuffer read as saveScreenshot, but the caller receives the bitmap and is
     * responsible for recycling it.
     */
    public static Bitmap captureFrame(String filepath, int width, int height) {
        ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);
        pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
        pixelBuffer.rewind();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixelBuffer.rewind();
        bmp.copyPixelsFromBuffer(pixelBuffer);
        return bmp;
    }
}
