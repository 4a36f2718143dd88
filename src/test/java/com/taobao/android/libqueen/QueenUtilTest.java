/*
 * Tests the static helpers of QueenUtil under Robolectric: asset checks and copies, bitmap
 * loading, GL texture ids, pixel conversion and frame capture. setUp adds the build's zipped
 * assets to the application context. The helper assetBytes reads an asset's bytes so that copies
 * can be compared with it. writePng writes a blank PNG of the given size to filesDir/in.png and
 * overwrites it on each call.
 */
package com.taobao.android.libqueen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class QueenUtilTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The app's part: its assets, zipped by the build.
        context.getAssets().addAssetPath(System.getProperty("testAssets"));
        // As on a device, a file that cannot be decoded gives null, not a placeholder bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    private byte[] assetBytes(String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    private String writePng(int width, int height) throws IOException {
        File file = new File(context.getFilesDir(), "in.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void copiesAssetsToDisk() throws IOException {
        assertTrue(QueenUtil.assetExists(context, "queen/a.txt"));
        assertFalse(QueenUtil.assetExists(context, "queen/missing.txt"));

        File one = new File(context.getFilesDir(), "one.txt");
        // copyAsset takes one asset and a full file path. copyFiles2 below takes a folder and
        // copies the whole tree, so sub/c.txt must arrive as tree/sub/c.txt.
        QueenUtil.copyAsset(context, "queen/a.txt", one.getPath());
        assertArrayEquals(assetBytes("queen/a.txt"), Files.readAllBytes(one.toPath()));

        File tree = new File(context.getFilesDir(), "tree");
        QueenUtil.copyFiles2(context, "queen", tree.getPath());
        for (String name : new String[]{"a.txt", "b.txt", "sub/c.txt"}) {
            assertArrayEquals(assetBytes("queen/" + name),
                    Files.readAllBytes(new File(tree, name).toPath()));
        }
    }

    @Test
    public void loadsBitmapOrNull() throws IOException {
        Bitmap bitmap = QueenUtil.loadBitmap(writePng(3, 2));
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        // A path that does not exist gives null, not an exception.
        assertNull(QueenUtil.loadBitmap(new File(context.getFilesDir(), "none.png").getPath()));
    }

    @Test
    public void textureHelpersGiveIds() throws IOException {
        String png = writePng(3, 2);
        // There are three ways to get an id here: from a bitmap, from a file, and an external
        // texture from createTexture(true). Each must be positive.
        int fromBitmap = QueenUtil.createTextureFromBitmap(QueenUtil.loadBitmap(png));
        int fromFile = QueenUtil.loadTexture(png);
        int external = QueenUtil.createTexture(true);
        assertTrue(fromBitmap > 0 && fromFile > 0 && external > 0);
        QueenUtil.updateTexture(QueenUtil.loadBitmap(png), fromBitmap);
        QueenUtil.updateTextureFromFile(png, fromFile);
        QueenUtil.deleteTexture(external);
        // Failure is reported as -1, not 0, both for a null bitmap and for a file that does not
        // exist.
        assertEquals(-1, QueenUtil.createTextureFromBitmap(null));
        assertEquals(-1, QueenUtil.loadTexture(new File(context.getFilesDir(), "none.png").getPath()));
    }

    @Test
    public void bitmapToBytesGivesOpaqueRgba() {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // Pixel 0 has alpha 0x80 and pixel 1 is opaque, yet both come out with alpha 0xFF. The
        // bytes are R, G, B, A in order: 10, 20, 30, FF, then 40, 50, 60, FF.
        bitmap.setPixel(0, 0, Color.argb(0x80, 10, 20, 30));
        bitmap.setPixel(1, 0, Color.rgb(40, 50, 60));
        assertArrayEquals(new byte[]{10, 20, 30, (byte) 0xFF, 40, 50, 60, (byte) 0xFF},
                QueenUtil.bitmapToBytes(bitmap));
    }

    @Test
    public void capturesFrameOfAskedSize() throws IOException {
        File shot = new File(context.getFilesDir(), "shot.png");
        // The saved file is checked through BitmapFactory. captureFrame at the same 4 by 3 must
        // then also give a bitmap of that size.
        QueenUtil.saveScreenshot(shot.getPath(), 4, 3);
        Bitmap saved = BitmapFactory.decodeFile(shot.getPath());
        assertEquals(4, saved.getWidth());
        assertEquals(3, saved.getHeight());
        Bitmap frame = QueenUtil.captureFrame(shot.getPath(), 4, 3);
        assertEquals(4, frame.getWidth());
        assertEquals(3, frame.getHeight());
    }
}
