/*
 * Checks FileStore on the Robolectric test application, which FileStore.init receives before each
 * test. A bitmap saved under getMediaDir must be found under getImageDir with the same name and
 * decode to the same size and pixels. The thumbnail and circle helpers are checked by the sizes
 * and pixels they return.
 */
package com.alvobex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alvobex.alvobex.AppTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A picture saved by one part of the app (a chat photo under getMediaDir) is found and read back
 * by another (ChatRoom reads it under getImageDir).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileStoreTest {

    @Before
    public void setUp() {
        FileStore.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedBitmapIsFoundAndReadBack() throws IOException {
        Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // A single red pixel at x=2, y=3 shows that the saved file keeps each pixel's position,
        // which a uniform fill could not show.
        photo.setPixel(2, 3, Color.RED);
        String name = "17_u42_msg_org";
        // The file is absent before the save, so the checks after it show that saveBitmap created
        // the file.
        assertFalse(FileStore.exists(FileStore.getImageDir() + name));

        FileStore.saveBitmap(photo, FileStore.getMediaDir() + name);

        // The file is looked up under the image directory although it was saved under the media
        // directory, so this test passes only if both directories name the same place.
        String path = FileStore.getImageDir() + name;
        assertTrue(FileStore.exists(path));
        assertTrue(FileStore.fileExists(path));
        // Read as bytes: decodeFile would need java.io opened to Robolectric's native runtime.
        byte[] png = Files.readAllBytes(new File(path).toPath());
        Bitmap read = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertNotNull(read);
        assertEquals(8, read.getWidth());
        assertEquals(6, read.getHeight());
        assertEquals(Color.RED, read.getPixel(2, 3));
        assertEquals(Color.BLUE, read.getPixel(0, 0));
    }

    @Test
    public void thumbnailKeepsRatioWithinLimit() {
        Bitmap big = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        // A 600x400 bitmap comes back as 300x200: both sides are halved, so the 3:2 ratio stays.
        Bitmap thumb = FileStore.createThumbnail(big);
        assertEquals(300, thumb.getWidth());
        assertEquals(200, thumb.getHeight());
    }

    @Test
    public void circleBitmapIsTransparentOutsideTheCircle() {
        Bitmap square = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.GREEN);
        // A 40x30 source gives a 30x30 result, the length of its shorter side. The corner pixel
        // (0,0) lies outside the circle and is transparent, while the centre pixel (15,15) keeps
        // the source green.
        Bitmap circle = FileStore.toCircleBitmap(square);
        assertEquals(30, circle.getWidth());
        assertEquals(30, circle.getHeight());
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(Color.GREEN, circle.getPixel(15, 15));
    }
}
