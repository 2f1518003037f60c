/*
 * Feeds CropImageActivity a generated PNG through its uri extra and reads back the Bitmap it
 * returns in the data extra. picture() draws horizontal colour bands into the cache directory.
 * open() starts the activity and waits until the crop view has a drawable, and the tests then
 * press menu items and wait for the activity to finish. Native graphics mode gives the bitmaps
 * real pixels, so colours can be sampled with a tolerance.
 */
package com.iflytek.cyber.car.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.iflytek.cyber.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A picture in ("uri"), a square crop out ("data"). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A picture whose bands of colour, top to bottom, have the given heights. */
    private Uri picture(int width, int[] heights, int[] colours) throws Exception {
        // The total height is the sum of the band heights; colours needs at least as many entries
        // as heights.
        int total = 0;
        for (int h : heights) {
            total += h;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, total, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int top = 0;
        for (int i = 0; i < heights.length; i++) {
            paint.setColor(colours[i]);
            canvas.drawRect(0, top, width, top + heights[i], paint);
            top += heights[i];
        }
        // Every call writes the same file name, so each new picture replaces the previous one.
        File file = new File(app.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Runs up to 300 rounds of 20 ms sleep and an idle main looper, about 6 s, then asserts so
     * that a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Each RGB channel may differ by less than 40 and alpha is ignored, which absorbs the blending
     * from scaling and PNG round trips.
     */
    private static boolean near(int colour, int expected) {
        return Math.abs(Color.red(colour) - Color.red(expected)) < 40 && Math.abs(Color.green(colour) - Color.green(expected)) < 40
                && Math.abs(Color.blue(colour) - Color.blue(expected)) < 40;
    }

    private CropImageActivity open(Uri uri) throws InterruptedException {
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
                new Intent(app, CropImageActivity.class).putExtra("uri", uri)).setup().get();
        waitFor(() -> ((android.widget.ImageView) crop.findViewById(R.id.crop_view)).getDrawable() != null);
        return crop;
    }

    @Test
    public void doneReturnsTheCentreSquareScaledTo240() throws Exception {
        // The picture is 480x960 with bands of red 240, green 480 and blue 240. The centred 480
        // square spans y 240 to 720, which is all green, so after scaling to 240 the samples near
        // both corners are green.
        CropImageActivity crop = open(picture(480, new int[]{240, 480, 240}, new int[]{Color.RED, Color.GREEN, Color.BLUE}));

        shadowOf(crop).clickMenuItem(R.id.done);
        waitFor(crop::isFinishing);

        assertEquals(CropImageActivity.RESULT_DODE, shadowOf(crop).getResultCode());
        Bitmap data = shadowOf(crop).getResultIntent().getParcelableExtra("data");
        assertEquals(240, data.getWidth());
        assertEquals(240, data.getHeight());
        assertTrue(Integer.toHexString(data.getPixel(5, 5)), near(data.getPixel(5, 5), Color.GREEN) && near(data.getPixel(234, 234), Color.GREEN));
    }

    @Test
    public void rotateTurnsTheCropAndHomeCancels() throws Exception {
        // This is a 200x200 square, top half red and bottom half blue.
        Uri halves = picture(200, new int[]{100, 100}, new int[]{Color.RED, Color.BLUE});
        CropImageActivity crop = open(halves);
        shadowOf(crop).clickMenuItem(R.id.rotate);
        shadowOf(crop).clickMenuItem(R.id.done);
        waitFor(crop::isFinishing);
        Bitmap data = shadowOf(crop).getResultIntent().getParcelableExtra("data");
        // a small picture is not enlarged; turned clockwise, the top (red) lies on the right
        assertEquals(200, data.getWidth());
        // Both samples are taken on row 100, near the left and right edges; after a clockwise turn
        // the blue bottom half lies on the left.
        assertTrue(near(data.getPixel(5, 100), Color.BLUE) && near(data.getPixel(194, 100), Color.RED));

        CropImageActivity cancelled = open(halves);
        // The action bar's home item cancels at once, which is why isFinishing is checked without
        // waiting.
        shadowOf(cancelled).clickMenuItem(android.R.id.home);
        assertTrue(cancelled.isFinishing());
        assertEquals(CropImageActivity.RESULT_CANCEL, shadowOf(cancelled).getResultCode());
    }
}
