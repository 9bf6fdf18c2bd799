/*
 * Shared setup for the Robolectric tests. It writes tour files into the app's tour folder and
 * reloads TourConfig, starts Keyboard from the launcher intent, and waits for pictures that Glide
 * loads in the background. Write comes before start, because Keyboard shows the tour last written.
 */
package com.mellelix.dev3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mellelix.dev3.model.TourConfig;
import com.mellelix.lintianshan.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Writes a tour into the app's tour folder and starts Keyboard as the launcher does. */
public final class Tours {
    public static File dir() {
        Context context = RuntimeEnvironment.getApplication();
        // The folder named by the dirName string, which PathResolver resolves tour files against
        // when given that name.
        return context.getExternalFilesDir(context.getString(R.string.dirName));
    }

    /** The CSV, then name and content pairs: a colour (Integer) is a one-colour picture, a String the file's text. */
    public static TourConfig write(String csv, Object... files) throws IOException {
        Files.write(new File(dir(), "tour.csv").toPath(), csv.getBytes(StandardCharsets.UTF_8));
        // files must hold name and content pairs. An odd count makes files[i + 1] throw, and a
        // name that is not a String fails the cast.
        for (int i = 0; i < files.length; i += 2) {
            try (OutputStream out = new FileOutputStream(new File(dir(), (String) files[i]))) {
                if (files[i + 1] instanceof Integer) {
                    // An 8 by 8 picture of one colour, written as PNG whatever the name's
                    // extension.
                    Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor((Integer) files[i + 1]);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    out.write(((String) files[i + 1]).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        // Reset runs after every file is written, so the reloaded config sees the whole tour.
        return TourConfig.reset();
    }

    static ActivityController<Keyboard> start() {
        // Dropping Glide's singleton keeps images and requests from an earlier test from carrying
        // over.
        Glide.tearDown();
        // Every media source reports a duration of 3000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(Keyboard.class, launch).setup();
    }

    /** The colour in the middle of what the view shows, once it is expected (Glide loads in the background). */
    static int shown(ImageView view, int expected) throws InterruptedException {
        int colour = 0;
        // At most 1000 polls with a 10 ms sleep between them, so the wait is about 10 s. The last
        // colour seen is returned, or 0 if no bitmap showed, so a failing assert shows what was on
        // screen.
        for (int i = 0; i < 1000 && colour != expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = view.getDrawable();
            if (drawable instanceof TransitionDrawable)
                drawable = ((TransitionDrawable) drawable).getDrawable(1);
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                colour = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            }
            if (colour != expected)
                Thread.sleep(10);
        }
        return colour;
    }
}
