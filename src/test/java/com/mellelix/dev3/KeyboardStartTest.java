/*
 * Runs the start the README describes against the sample tour kept in stubs/tour, then saves what
 * the screen shows as a PNG. The files are copied into the tour folder and TourConfig is reset
 * before Keyboard is launched, so the screen reads the copied tour rather than one left behind by
 * an earlier test.
 */
package com.mellelix.dev3;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.mellelix.lintianshan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The README's start: the sample tour from stubs/tour goes into the tour folder, Keyboard starts
 * from the launcher intent, and the screen is saved to target/screenshots/keyboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class KeyboardStartTest {
    @Test
    public void startsWithTheTourHomePicture() throws Exception {
        // The stubs/tour path is relative to the directory the tests run in; if it is missing,
        // listFiles returns null and the loop throws. REPLACE_EXISTING lets the copy overwrite
        // files left by an earlier run.
        for (File file : new File("stubs/tour").listFiles())
            Files.copy(file.toPath(), new File(Tours.dir(), file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        com.mellelix.dev3.model.TourConfig.reset();
        Keyboard keyboard = Tours.start().get();

        // Tours.shown polls until the expected colour appears, because the picture loads in the
        // background.
        assertEquals(0xFF404028, Tours.shown(keyboard.spotImage, 0xFF404028));
        assertEquals(keyboard.getString(R.string.ENTER_GUIDE_MODE), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, keyboard.findViewById(R.id.admob_layout).getVisibility());
        TextView title = keyboard.findViewById(R.id.textView9);
        // getTextSize reports pixels, so 24 sp is converted with the screen's metrics before
        // comparing.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, keyboard.getResources().getDisplayMetrics()), title.getTextSize(), 0.01);

        View screen = keyboard.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        new File("target/screenshots").mkdirs();
        // PNG is lossless, so the quality argument of 100 has no effect on the result.
        try (OutputStream out = new FileOutputStream("target/screenshots/keyboard.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
