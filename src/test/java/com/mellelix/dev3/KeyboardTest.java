/*
 * Drives the keypad screen with the clicks, keys and lifecycle steps a user and the system would
 * use, on a tour that start writes fresh for each test. The helpers read the screen's state in
 * three ways: through its views, through package fields such as currentIndex and slideIndex, and
 * through private fields fetched by name with ReflectionHelpers.
 */
package com.mellelix.dev3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mellelix.dev3.layout.SpotPickerDialog;
import com.mellelix.dev3.model.TourConfig;
import com.mellelix.dev3.util.IntentKeys;
import com.mellelix.lintianshan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** What the keypad screen does, started as the launcher starts it, on a tour of three spots. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    /**
     * Each picture is a single colour, so the colour at the centre of the image view tells which
     * file is on screen.
     */
    static final int HOME = Color.BLUE, PIC1 = Color.RED, PIC2 = Color.GREEN, PIC3 = Color.YELLOW, TEMPLE = Color.MAGENTA;
    /**
     * Colour of the play button icon's top-left pixel in each playback state, as read by playIcon.
     */
    static final int PAUSED = 0xFF455A64, PLAYING = 0xFF00695C;
    ActivityController<Keyboard> controller;
    Keyboard kb;
    TourConfig config;

    /**
     * Every test calls this first; it fills config, controller and kb, and admob becomes the
     * tour's first line. Each spot's third field matches the number of pictures written for it:
     * three for Gate (id 0), none for Bridge (id 12) and one for Temple (id 5). Only ids 0 and 12
     * get an mp3.
     */
    void start(String admob) throws Exception {
        config = Tours.write(admob + "\nOPTION,30\n0,Gate,3,121.4,23.7,1\n12,Bridge,0,121.4,23.7,1\n5,Temple,1,121.4,23.7,1\nEND,0\n",
                "home.jpg", HOME, "0_01.jpg", PIC1, "0_02.jpg", PIC2, "0_03.jpg", PIC3, "5_01.jpg", TEMPLE,
                "caption.jpg", Color.CYAN, "0.mp3", "audio", "12.mp3", "audio");
        controller = Tours.start();
        kb = controller.get();
    }

    /** Clicks keys: digits, O(K), B(ackspace), P(lay), L(ist page), M(enu), X (power). */
    void press(String keys) {
        for (char key : keys.toCharArray()) {
            // A key missing from OBPLMX is taken as a digit, so '7' becomes ibtn7. A listed key
            // picks the name at its own position, so 'P', at index 2, becomes ibtnPlay.
            String name = "OBPLMX".indexOf(key) < 0 ? "ibtn" + key
                    : new String[] {"ibtnOk", "ibtnBs", "ibtnPlay", "ibtnPage", "menu", "power"}["OBPLMX".indexOf(key)];
            // A name the resources lack gives id 0, findViewById returns null and the click
            // throws.
            kb.findViewById(kb.getResources().getIdentifier(name, "id", kb.getPackageName())).performClick();
        }
    }

    String text(int id) {
        return ((TextView) kb.findViewById(id)).getText().toString();
    }

    MediaPlayer player() {
        // The field is read by name, so renaming mediaPlayer breaks these tests at run time, not
        // at compile time.
        return ReflectionHelpers.getField(kb, "mediaPlayer");
    }

    void assertPlaying(String mp3) {
        assertEquals(DataSource.toDataSource(new File(Tours.dir(), mp3).getAbsolutePath()), ((ShadowMediaPlayer) Shadow.extract(player())).getDataSource());
        assertTrue(player().isPlaying());
        assertEquals(View.VISIBLE, kb.findViewById(R.id.audioPosBg).getVisibility());
    }

    int playIcon() {
        return ((BitmapDrawable) ((ImageView) kb.findViewById(R.id.ibtnPlay)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    float sp(float size) {
        // Expected sizes in sp go through the same conversion the TextView uses, because
        // getTextSize reports pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, kb.getResources().getDisplayMetrics());
    }

    @Test
    public void digitsAppendAndBackspaceDropsTheLast() throws Exception {
        start("ADMOB,N");
        press("120");
        assertEquals("120", text(R.id.inputText));
        press("B");
        assertEquals("12", text(R.id.inputText));
        // The third backspace meets an empty field and must leave it empty.
        press("BBB");
        assertEquals("", text(R.id.inputText));
    }

    @Test
    public void okShowsTheSpotWithItsSlideshowAndAudio() throws Exception {
        start("ADMOB,N");
        press("0O");
        assertEquals("Gate", text(R.id.textView9));
        assertEquals("", text(R.id.inputText));
        assertEquals(PIC1, Tours.shown(kb.spotImage, PIC1));
        assertTrue(ReflectionHelpers.getField(kb, "slideTimer") != null);
        assertPlaying("0.mp3");
        // each tick shows the next picture, and the last is followed by the first
        int[] expected = {PIC2, PIC3, PIC1};
        for (int i = 0; i < 3; i++) {
            // Running a SlideRunnable directly does one tick without waiting on the timer.
            // slideIndex goes 1, 2, 0 and the pictures go PIC2, PIC3, PIC1, wrapping after the
            // third.
            new SlideRunnable(new SlideTask(kb, config)).run();
            assertEquals((i + 1) % 3, kb.slideIndex);
            assertEquals(expected[i], Tours.shown(kb.spotImage, expected[i]));
        }
    }

    @Test
    public void unknownNumberClearsTheSpotAndEmptyInputLooksUpZero() throws Exception {
        start("ADMOB,N");
        // With nothing typed, OK looks up spot 0.
        press("O");
        assertEquals("Gate", text(R.id.textView9));
        // Eleven digits are larger than Integer.MAX_VALUE, so this number matches no id and cannot
        // fit an int. The screen must still fall back to the prompt title, the home picture, no
        // player and currentIndex -1.
        press("99999999999O");
        assertEquals(kb.getString(R.string.NO_ITEM), ShadowToast.getTextOfLatestToast());
        assertEquals(kb.getString(R.string.INPUT), text(R.id.textView9));
        assertEquals(HOME, Tours.shown(kb.spotImage, HOME));
        assertNull(player());
        assertEquals(-1, kb.currentIndex);
    }

    @Test
    public void spotWithoutPicturesShowsHomeAndStopsTheSlideshow() throws Exception {
        start("ADMOB,N");
        // Gate is shown first so that its slide timer exists. Switching to Bridge, which has no
        // pictures, must stop that timer as well as show home.
        press("0O12O");
        assertEquals("Bridge", text(R.id.textView9));
        assertEquals(HOME, Tours.shown(kb.spotImage, HOME));
        assertNull(ReflectionHelpers.getField(kb, "slideTimer"));
        assertPlaying("12.mp3");
    }

    @Test
    public void spotWithoutMp3ToastsNoVoice() throws Exception {
        start("ADMOB,N");
        // No 5.mp3 is written, so Temple gets the NO_VOICE toast and no player, while its one
        // picture still shows.
        press("5O");
        assertEquals(kb.getString(R.string.NO_VOICE), ShadowToast.getTextOfLatestToast());
        assertEquals(TEMPLE, Tours.shown(kb.spotImage, TEMPLE));
        assertNull(player());
    }

    @Test
    public void playButtonAndPictureTogglePlayback() throws Exception {
        start("ADMOB,N");
        press("0O");
        assertEquals(PLAYING, playIcon());
        press("P");
        assertFalse(player().isPlaying());
        assertEquals(PAUSED, playIcon());
        kb.spotImage.performClick();
        assertTrue(player().isPlaying());
        assertEquals(PLAYING, playIcon());
    }

    @Test
    public void code1108ShowsTheLog() throws Exception {
        start("ADMOB,Y,app-1,inter-2,banner-3");
        // Code 1108 opens a dialog holding the whole log and clears the input. The ADMOB,Y tour
        // makes the log carry ad lines.
        press("1108O");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(textsOf(dialog.getWindow().getDecorView()).contains(config.getLog()));
        assertTrue(config.getLog().contains("InterstitialAd error:"));
        assertEquals("", text(R.id.inputText));
    }

    static String textsOf(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        String texts = "";
        // The instanceof check sits in the loop condition, so a view that is neither a TextView
        // nor a ViewGroup adds nothing. The texts come in depth-first order, one per line.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts += textsOf(((ViewGroup) view).getChildAt(i));
        return texts;
    }

    @Test
    public void adsAreAskedForAndTheirAnswersLogged() throws Exception {
        start("ADMOB,Y,app-1,inter-2,banner-3");
        RelativeLayout adLayout = kb.findViewById(R.id.admob_layout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        assertTrue(adLayout.getChildAt(0) instanceof AdView);
        assertEquals(HOME, Tours.shown(kb.spotImage, HOME));
        // The banner must be 50 dp tall, rounded to pixels; at density 1 that is 50. A nonzero
        // spotImage height shows the banner leaves room for the picture.
        assertEquals(Math.round(50 * kb.getResources().getDisplayMetrics().density), adLayout.getChildAt(0).getHeight());
        assertTrue(kb.spotImage.getHeight() > 0);
        String log = config.getLog();
        for (String line : new String[] {"InterstitialAd:inter-2", "InterstitialAd error:", "AdBanner:banner-3", "AdBanner error:"})
            assertTrue(log, log.contains(line));
    }

    /** The list that a dialog or screen shows as its whole content. */
    static ListView listIn(ViewGroup content) {
        // Whatever is passed to setContentView is the first child of the android.R.id.content
        // frame.
        return (ListView) content.getChildAt(0);
    }

    @Test
    public void menuPicksASpot() throws Exception {
        start("ADMOB,N");
        press("M");
        SpotPickerDialog dialog = (SpotPickerDialog) ShadowDialog.getLatestDialog();
        ListView list = listIn(dialog.findViewById(android.R.id.content));
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is Bridge in file order, id 12. The dialog hands back that id, the screen
        // plays 12.mp3, and the dialog closes.
        list.performItemClick(null, 1, 1);
        assertEquals("Bridge", text(R.id.textView9));
        assertPlaying("12.mp3");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pageButtonOpensTheListAtTheShownSpot() throws Exception {
        start("ADMOB,N");
        press("L");
        assertNull(shadowOf(kb).getNextStartedActivity());
        press("5OL");
        Intent intent = shadowOf(kb).getNextStartedActivity();
        assertEquals(ListDataPage.class.getName(), intent.getComponent().getClassName());
        // Temple is third in the file, so its visibleSpots index is 2. The list page opened from
        // this intent checks row 2.
        assertEquals(2, intent.getIntExtra(IntentKeys.SPOT_INDEX, -1));
        assertTrue(kb.isFinishing());
        ListDataPage page = Robolectric.buildActivity(ListDataPage.class, intent).setup().get();
        ListView list = listIn(page.findViewById(android.R.id.content));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(2, list.getCheckedItemPosition());
    }

    @Test
    public void secondExitPressWithinASecondCloses() throws Exception {
        start("ADMOB,N");
        // Clears the toast from start, so the count below covers only this test's toasts.
        ShadowToast.reset();
        press("X");
        assertEquals(kb.getString(R.string.MORE_TO_EXIT_GUIDE), ShadowToast.getTextOfLatestToast());
        // Waiting more than a second makes the back key count as a first press again, so it toasts
        // instead of closing.
        Thread.sleep(1100);
        kb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(kb.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        press("X");
        assertTrue(kb.isFinishing());
    }

    @Test
    public void pausePausesAudioAndStopsSlideshowResumeReappliesTheOptionDestroyReleases() throws Exception {
        start("ADMOB,N");
        press("0O");
        ((ShadowMediaPlayer) Shadow.extract(player())).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        controller.pause();
        assertFalse(player().isPlaying());
        assertEquals(PAUSED, playIcon());
        assertNull(ReflectionHelpers.getField(kb, "slideTimer"));
        TextView title = kb.findViewById(R.id.textView9);
        // Shrinking the title checks that resume applies OPTION,30 again and brings it back to 30
        // sp.
        title.setTextSize(10);
        ShadowToast.reset();
        controller.resume();
        assertEquals(sp(30), title.getTextSize(), 0.01);
        assertEquals(kb.getString(R.string.ENTER_GUIDE_MODE), ShadowToast.getTextOfLatestToast());
        press("P");
        assertTrue(player().isPlaying());
        // The second P pauses again, so the controller destroys the screen with a paused player.
        press("P");
        controller.pause().stop().destroy();
        assertNull(player());
        assertNull(ReflectionHelpers.getField(kb, "progressThread"));
    }

    @Test
    public void captionIsStretchedIntoItsView() throws Exception {
        start("ADMOB,N");
        ImageView caption = new ImageView(kb);
        caption.setLayoutParams(new ViewGroup.LayoutParams(40, 10));
        new AdBannerLoader(kb).loadCaption(caption, kb.pathResolver);
        assertEquals(ImageView.ScaleType.FIT_XY, caption.getScaleType());
        assertEquals(Color.CYAN, Tours.shown(caption, Color.CYAN));
    }

    @Test
    public void textOptionAppliesOnlyWhenSetAndNotZero() throws Exception {
        // Option reads the TourConfig singleton, which write resets. Its options are the
        // placeholder, 0 and 18, three entries in all.
        Tours.write("OPTION,0,18\n");
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setTextSize(12);
        float before = view.getTextSize();
        Object[] views = {view, "not a view"};
        // Option 1 is 0, so the size does not change. Option 3 is past the end (3 >= 3), so it
        // does not change either. Option 2 sets 18 sp. The string in views is skipped.
        Option.applyTextOptions(views, 1);
        assertEquals(before, view.getTextSize(), 0.01);
        Option.applyTextOptions(views, 3);
        assertEquals(before, view.getTextSize(), 0.01);
        Option.applyTextOptions(views, 2);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, view.getResources().getDisplayMetrics()), view.getTextSize(), 0.01);
    }
}
