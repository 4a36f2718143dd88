/*
 * Walks one caller through the library in the order a host app would use it. It sets up a module
 * logger for a trace, copies the app's bundled assets to disk, and turns bitmaps into bytes and GL
 * textures. It then takes a sticker through load, transform, update, draw and release, saves a
 * texture to a PNG, and saves a screenshot. Each step prints what it got. All files go under the
 * files folder of Robolectric's application context, and the sticker and the texture share one
 * engine handle.
 */
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.aliyun.log.module.CropLogger;
import com.taobao.android.libqueen.QueenUtil;
import com.taobao.android.libqueen.StickerMaterial;
import com.taobao.android.libqueen.Texture2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HexFormat;

/**
 * A caller of the library, run under Robolectric: mvn -q -Pexample test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        // The host's part: the app's context and assets, and an engine (the stand-in takes any nonzero handle).
        Context context = RuntimeEnvironment.getApplication();
        // This must come before the asset calls below, since they read through this context's
        // asset manager, which then holds the folder named by the testAssets property.
        context.getAssets().addAssetPath(System.getProperty("testAssets"));
        long engine = 1;

        // The logger makes its trace folder while it is built; ModuleLoggerTest expects that
        // folder at cacheDir/crop/trace-1, and the next line checks that it is a directory.
        CropLogger logger = new CropLogger(context, "trace-1");
        System.out.println("crop log folder " + logger.logFilePath + " exists: " + new File(logger.logFilePath).isDirectory());

        System.out.println("asset queen/a.txt exists: " + QueenUtil.assetExists(context, "queen/a.txt"));
        File assets = new File(context.getFilesDir(), "queen");
        // Copies the whole queen asset tree, subfolders included, under filesDir/queen. The walk
        // lists only regular files and sorts them, so the printed order does not depend on the
        // file system.
        QueenUtil.copyFiles2(context, "queen", assets.getPath());
        Files.walk(assets.toPath()).filter(Files::isRegularFile).sorted().forEach(p -> System.out.println("copied " + p));

        Bitmap pixels = Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE}, 2, 1, Bitmap.Config.ARGB_8888);
        // Per QueenUtilTest, each pixel becomes R, G, B and an alpha forced to 0xFF, so red then
        // blue prints ff0000ff0000ffff.
        System.out.println("RGBA bytes of red, blue: " + HexFormat.of().formatHex(QueenUtil.bitmapToBytes(pixels)));

        File png = new File(context.getFilesDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank 64 by 32 PNG serves as the input for both the GL texture and the sticker
            // below.
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // QueenUtilTest expects a positive id here, or -1 when the file cannot be decoded; the id
        // is deleted right after, since only its value is printed.
        int glTexture = QueenUtil.loadTexture(png.getPath());
        System.out.println("GL texture from " + png.getName() + ": " + glTexture);
        QueenUtil.deleteTexture(glTexture);

        // A load must succeed before any setter; StickerMaterialTest shows the setters throw
        // IllegalStateException otherwise.
        StickerMaterial sticker = new StickerMaterial(engine);
        System.out.println("sticker loaded: " + sticker.loadFromImage(png.getPath()));
        sticker.setPosition(0.5f, -0.25f);
        sticker.setScale(2, 2);
        sticker.setRotation(45);
        // Update runs before draw; the getters then read back the values just set, so release has
        // to stay last.
        sticker.update(0.04f);
        sticker.draw();
        System.out.println("sticker image " + sticker.getImageSize() + ", position " + sticker.getPosition()
                + ", scale " + sticker.getScale() + ", rotation " + sticker.getRotation());
        sticker.release();

        Texture2D texture = new Texture2D(engine);
        texture.loadBitmap(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
        File saved = new File(context.getFilesDir(), "texture.png");
        // Writes the 3 by 2 texture as a PNG at quality 100, so saved.length() is that file's byte
        // count.
        texture.saveToFile(saved.getPath(), Bitmap.CompressFormat.PNG, 100);
        System.out.println("texture size " + texture.getSize() + ", saved " + saved.length() + " bytes");
        texture.release();

        File shot = new File(context.getFilesDir(), "screenshot.png");
        // Per QueenUtilTest, the saved PNG decodes at the asked size, here 8 by 8.
        QueenUtil.saveScreenshot(shot.getPath(), 8, 8);
        System.out.println("screenshot " + shot.getName() + ": " + shot.length() + " bytes");
    }
}
