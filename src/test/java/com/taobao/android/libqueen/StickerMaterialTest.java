/*
 * Tests the life cycle of StickerMaterial on an engine handle. A load must succeed before any
 * setter or getter, and after that the sticker keeps the values set on it. Release or a failed
 * reload leaves it invalid. writePng writes a blank PNG of a known size to filesDir/sticker.png.
 * ENGINE is nonzero, and the loads tried with engine 0 fail.
 */
package com.taobao.android.libqueen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class StickerMaterialTest {
    private static final long ENGINE = 1;

    private String writePng(int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void loadedStickerKeepsWhatIsSet() throws IOException {
        StickerMaterial sticker = new StickerMaterial(ENGINE);
        assertTrue(sticker.loadFromImage(writePng(5, 4)));
        // The image size comes from the PNG itself, 5 by 4, and the scale reads 1, 1 before any
        // setScale.
        assertEquals(new Point(5, 4), sticker.getImageSize());
        assertEquals(new PointF(1, 1), sticker.getScale());

        sticker.setPosition(0.25f, -0.5f);
        sticker.setScale(2, 3);
        sticker.setRotation(90);
        assertEquals(new PointF(0.25f, -0.5f), sticker.getPosition());
        // After setPosition, the follow anchor reads the same point as the position.
        assertEquals(new PointF(0.25f, -0.5f), sticker.getFollowAnchor());
        assertEquals(new PointF(2, 3), sticker.getScale());
        assertEquals(90, sticker.getRotation(), 0);

        // These calls are only checked not to throw on a loaded sticker. Update comes before draw,
        // and release comes last, after which isValid is false.
        sticker.setVisible(true);
        sticker.setActive(true);
        sticker.setFitMode(1);
        sticker.setPtsRange(0, 1000);
        sticker.setPtsEnabled(true);
        sticker.setFollowEnabled(true);
        sticker.useBuiltInCamera();
        sticker.setCameraOrthoBounds(-1, 1, -1, 1);
        sticker.removeCamera();
        sticker.update(0.04f);
        sticker.draw();
        sticker.release();
        assertFalse(sticker.isValid());
    }

    @Test
    public void callsThrowUntilALoadSucceeds() throws IOException {
        String png = writePng(2, 2);
        String missing = png + ".missing";
        StickerMaterial sticker = new StickerMaterial(ENGINE);
        // A list with one missing file fails as a whole, even though its first image exists.
        assertFalse(sticker.loadFromImages(new String[]{png, missing}));
        assertFalse(sticker.loadFromFile(missing));
        assertFalse(sticker.loadFromPath(missing, false));
        assertFalse(new StickerMaterial(0).loadFromImage(png));
        assertFalse(new StickerMaterial(0).loadFromPath(png, true));
        // None of the loads above succeeded, so even a setter throws.
        assertThrows(IllegalStateException.class, () -> sticker.setPosition(1, 1));

        assertTrue(sticker.loadFromFile(png));
        assertEquals(new Point(2, 2), sticker.getImageSize());
        // A failed reload leaves no object behind, not the old one.
        assertFalse(sticker.loadFromFile(missing));
        assertThrows(IllegalStateException.class, sticker::getImageSize);
    }
}
