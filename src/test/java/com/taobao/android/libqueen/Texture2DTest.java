/*
 * Tests Texture2D over a GL texture: loading a bitmap or allocating storage, reading pixels back,
 * saving to a file, and which textures release deletes. One test swaps in BindingGLES20, a GLES20
 * shadow that remembers the last bind and records what glTexImage2D fills. It shows that
 * allocateTexture binds the new texture on its own target before filling it. With engine handle 0,
 * no texture is made.
 */
package com.taobao.android.libqueen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class Texture2DTest {
    private static final long ENGINE = 1;

    @Test
    public void loadedTextureReadsBackAndSaves() {
        Texture2D texture = new Texture2D(ENGINE);
        assertTrue(texture.loadBitmap(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888)));
        // activate(1) is only checked not to disturb the size and the read-back that follow.
        texture.activate(1);
        assertEquals(new Point(3, 2), texture.getSize());
        Bitmap read = texture.readBitmap();
        assertEquals(3, read.getWidth());
        assertEquals(2, read.getHeight());

        // The out folder does not exist before this, so saveToFile has to create it for the write
        // to succeed.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "out/texture.png");
        assertTrue(texture.saveToFile(file.getPath(), Bitmap.CompressFormat.PNG, 100));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(3, saved.getWidth());
        assertEquals(2, saved.getHeight());

        // Allocating again on the same object makes it external and changes its size to 4 by 5.
        assertTrue(texture.allocateTexture(4, 5, true));
        assertTrue(texture.isExternalTexture());
        assertEquals(new Point(4, 5), texture.getSize());
    }

    @Test
    @Config(shadows = BindingGLES20.class)
    public void allocateTextureFillsTheNewTextureOnItsTarget() {
        Texture2D texture = new Texture2D(ENGINE);
        assertTrue(texture.allocateTexture(4, 5, true));
        // The expected string pairs the external OES target with this texture's id. Had the
        // texture been bound on another target or not bound at all, filled would end in 0.
        assertEquals(GLES11Ext.GL_TEXTURE_EXTERNAL_OES + ":" + texture.getTextureId(), BindingGLES20.filled);
    }

    /** Records which texture glTexImage2D fills: its target and the texture bound there. */
    @Implements(GLES20.class)
    public static class BindingGLES20 extends ShadowGLES20 {
        static int boundTarget;
        static int boundTexture;
        static String filled;

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            boundTarget = target;
            boundTexture = texture;
        }

        @Implementation
        protected static void glTexImage2D(int target, int level, int internalformat, int width, int height,
                int border, int format, int type, Buffer pixels) {
            // Records the target, plus the bound texture only when that target matches the last
            // bind and 0 otherwise, so a fill on the wrong target shows up.
            filled = target + ":" + (target == boundTarget ? boundTexture : 0);
        }
    }

    @Test
    public void readPixelsReusesOnlyBufferOfExactSize() {
        Texture2D texture = new Texture2D(ENGINE);
        assertTrue(texture.allocateTexture(2, 2, false));
        // A 2 by 2 texture takes 2 * 2 * 4 = 16 bytes. A direct buffer of exactly 16 comes back as
        // the same object, while a 12-byte buffer is replaced by a new one of 16.
        ByteBuffer exact = ByteBuffer.allocateDirect(16);
        assertSame(exact, texture.readPixels(exact));
        ByteBuffer other = texture.readPixels(ByteBuffer.allocateDirect(12));
        assertEquals(16, other.capacity());
    }

    @Test
    public void releaseDeletesOnlyOwnTexture() {
        Texture2D owned = new Texture2D(ENGINE);
        assertTrue(owned.loadBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // A texture made from a bitmap is owned, so release deletes it and its id becomes -1.
        owned.release();
        assertEquals(-1, owned.getTextureId());
        assertFalse(owned.isValid());

        Texture2D attached = new Texture2D(ENGINE);
        // attachTexture takes an existing id together with its width and height, so getSize
        // reports 3 by 2 without any upload.
        assertTrue(attached.attachTexture(7, 3, 2, false));
        assertEquals(new Point(3, 2), attached.getSize());
        // An attached id such as 7 stays after release, since release only deletes its own
        // textures; the object is invalid either way.
        attached.release();
        assertEquals(7, attached.getTextureId());
        assertFalse(attached.isValid());
    }

    @Test
    public void noEngineGivesNoTexture() {
        // With engine 0, both loading a bitmap and attaching an id fail.
        assertFalse(new Texture2D(0).loadBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        assertFalse(new Texture2D(0).attachTexture(7, 3, 2, false));
    }
}
