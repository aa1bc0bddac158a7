/*
 * Tests two ImageUtils operations: saving bitmaps under the camera folder and converting an NV21
 * camera frame into a Bitmap. Robolectric cannot run YuvImage's native JPEG encoder. CameraJpeg
 * therefore shadows compressToJpeg with a Java conversion from NV21 to RGB, followed by ordinary
 * Bitmap JPEG compression. The @Config on the test class installs the shadow for every test here.
 */
package com.cylelor.hao.yasm.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;

import com.cylelor.hao.yasm.idcard.global.Constant;
import com.cylelor.hao.yasm.idcard.utils.FileUtils;
import com.cylelor.hao.yasm.idcard.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageUtilsTest.CameraJpeg.class)
public class ImageUtilsTest {
    /** The camera's NV21-to-JPEG encoder, native code Robolectric lacks: YCrCb to RGB (JFIF), then JPEG. */
    @Implements(YuvImage.class)
    public static class CameraJpeg {
        /**
         * The YuvImage being shadowed, which supplies the frame size and raw bytes.
         */
        @RealObject
        private YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect r, int quality, OutputStream out) {
            int w = image.getWidth(), h = image.getHeight();
            byte[] yuv = image.getYuvData();
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // NV21 stores w*h luma bytes, then one V,U pair per 2×2 block. For x=5, y=3,
                    // w=16, h=8 the index is 128 + 1*16 + 2*2 = 148.
                    int c = w * h + (y / 2) * w + (x / 2) * 2;
                    // V comes before U in each pair, and both are centred on 128.
                    double l = yuv[y * w + x] & 0xff, v = (yuv[c] & 0xff) - 128, u = (yuv[c + 1] & 0xff) - 128;
                    bitmap.setPixel(x, y, Color.rgb(clamp(l + 1.402 * v), clamp(l - 0.344136 * u - 0.714136 * v),
                            clamp(l + 1.772 * u)));
                }
            }
            // Crops to the requested rectangle before encoding and returns compress's result.
            return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height())
                    .compress(Bitmap.CompressFormat.JPEG, quality, out);
        }

        private static int clamp(double d) {
            // Rounds, then clamps to 0..255, since the conversion can overshoot either end.
            return (int) Math.max(0, Math.min(255, Math.round(d)));
        }
    }

    @Test
    public void saveWritesThePictureUnderTheCameraFolder() throws Exception {
        // Under Robolectric the root path is "/data".
        assertEquals("/data", FileUtils.getRootPath());
        // Storage is marked mounted before Constant is first touched in this test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/", Constant.DIR_ROOT);
        Bitmap src = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.rgb(10, 200, 30));
        String path = Constant.DIR_ROOT + Constant.APP_NAME + "/card.png";
        // The true flag makes save recycle the source, as the next check shows.
        assertTrue(ImageUtils.save(src, path, Bitmap.CompressFormat.PNG, true));
        assertTrue(src.isRecycled());
        byte[] png = Files.readAllBytes(new File(path).toPath());
        Bitmap back = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(30, back.getWidth());
        assertEquals(Color.rgb(10, 200, 30), back.getPixel(29, 19));

        Bitmap kept = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The File overload without the flag leaves the bitmap usable.
        assertTrue(ImageUtils.save(kept, new File(path), Bitmap.CompressFormat.JPEG));
        assertFalse(kept.isRecycled());
        // A null bitmap, a blank path, or a path nested under an existing file each return false.
        assertFalse(ImageUtils.save(null, path, Bitmap.CompressFormat.PNG));
        assertFalse(ImageUtils.save(kept, "  ", Bitmap.CompressFormat.PNG));
        assertFalse(ImageUtils.save(kept, path + "/under-a-file.png", Bitmap.CompressFormat.PNG));
    }

    @Test
    public void nv21FrameBecomesABitmap() {
        int w = 16, h = 8;
        // NV21 needs w*h*3/2 bytes: 128 luma plus 64 chroma for 16×8.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, 0, w * h, (byte) 120);
        for (int i = w * h; i < frame.length; i += 2) {
            frame[i] = (byte) 200;     // V
            frame[i + 1] = (byte) 100; // U
        }
        Bitmap bitmap = ImageUtils.getBitmapFromByte(frame, w, h);
        assertEquals(w, bitmap.getWidth());
        assertEquals(h, bitmap.getHeight());
        int pixel = bitmap.getPixel(8, 4);
        // BT.601 full range: R = Y + 1.402 (V-128), G = Y - 0.344 (U-128) - 0.714 (V-128), B = Y + 1.772 (U-128)
        assertEquals(221, Color.red(pixel), 6);
        assertEquals(78, Color.green(pixel), 6);
        assertEquals(70, Color.blue(pixel), 6);
    }
}
