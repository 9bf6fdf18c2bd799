/*
 * Checks how TourConfig reads the line-based tour config: each test passes text to Tours.write and
 * reads the TourConfig it returns. The tests cover keyword lines, button and spot rows, reference
 * groups, downloads, the stop at END, the error report for a bad line and the choice of visible
 * spots. The last test calls the per-line parsers directly and, through failure, checks which
 * parser's name opens the exception message.
 */
package com.mellelix.dev3.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mellelix.dev3.Tours;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The tour CSV read back through TourConfig, and the line parsers it hands the fields to. */
@RunWith(RobolectricTestRunner.class)
public class TourConfigTest {
    @Test
    public void readsEveryKindOfLineUpToEnd() throws Exception {
        // # and @ lines are expected to be skipped. The row starting 3 adds details to the button
        // made by BUTTON3, the row starting ' &7' becomes spot 7, and the row after END is never
        // read, so only one spot results.
        TourConfig tc = Tours.write("# comment\n@ skipped\nUPDATED,2026-01-02,1.2,,http://u\nNAME,Tour\nURL,http://t\n"
                + "ADMOB,Y,a,b,c\nGPS,Y\nIBEACON,Y,ab-cd\nOPTION,20,0\nBUTTON3,Label,img1,cap1,img2,cap2,img3\n"
                + "3,Sub,2,121.5,23.8,15\n &7,Spot,2,121.4,23.7,2,10,20,30,1,5\nREF,2,Brand A,Brand B\n"
                + "REF2,k,t,f.html\nDOWNLOAD,pack.zip\nEND,0\n8,After,0,1,1,1\n");
        assertNull(tc.loadError);
        assertEquals("2026-01-02 1.2 http://u Tour http://t", String.join(" ", tc.updatedAt, tc.updateVersion, tc.updateLink, tc.name, tc.url));
        assertEquals(List.of("a", "b", "c"), tc.admobIds);
        assertEquals("a\nb\nc\n", tc.getLog());
        assertTrue(tc.gpsEnabled);
        assertEquals("AB-CD", tc.beaconUuid);
        assertEquals(List.of(0, 20, 0), tc.options);

        ButtonData button = tc.findButton("3");
        assertNull(tc.findButton("BUTTON3"));
        // BUTTON3 gives image, caption pairs; the unpaired img3 at the end is dropped.
        assertEquals(List.of("img1", "img2"), button.imageBases);
        assertEquals(List.of("cap1", "cap2"), button.captions);
        assertArrayEquals(new String[] {"img2_0.png", "img2_1.png"}, button.imageNames(1));
        assertNull(button.imageNames(2));
        assertEquals("Sub", button.subtitle);
        // The 2 in the row starting 3 is expected to give two numbered picture and text files.
        assertEquals(List.of("button_3_01.jpg", "button_3_02.jpg"), button.picFiles);
        assertEquals(List.of("button_3_01.txt", "button_3_02.txt"), button.txtFiles);
        assertEquals(23.8, button.position.latitude, 0);
        assertEquals(121.5, button.position.longitude, 0);
        assertEquals(15, button.zoom);
        assertEquals("button_3.html button_3_pano.jpg", button.htmlPage + " " + button.panoImage);

        assertEquals(1, tc.allSpots.size());
        SpotData spot = tc.allSpots.get(0);
        assertEquals("7 Spot 7.mp3 7.html 7.png 7_pano.jpg", String.join(" ", spot.id, spot.name, spot.mp3File, spot.htmlFile, spot.pngFile, spot.panoImage));
        assertEquals(List.of("7_01.jpg", "7_02.jpg"), spot.picFiles);
        assertEquals(List.of("7_01.txt", "7_02.txt"), spot.picTexts);
        assertEquals(23.7, spot.location.getLatitude(), 0);
        assertEquals(121.4, spot.location.getLongitude(), 0);
        assertArrayEquals(new int[] {2, 10, 20, 30, 1, 5}, new int[] {spot.floor, spot.yaw, spot.pitch, spot.roll, spot.minZoom, spot.maxZoom});
        assertEquals(tc.allSpots, tc.visibleSpots);

        // REF2 fills the second group (index 1), so the number after REF counts from 1; Brand A
        // stays empty.
        assertEquals("Brand B", tc.refGroups.get(1).name);
        assertEquals(0, tc.refGroups.get(0).refs.size());
        RefData ref = tc.refGroups.get(1).refs.get(0);
        assertEquals("k t f.html", String.join(" ", ref.key, ref.target, ref.file));
        assertEquals("pack.zip", tc.downloads.get(0).fileName);
    }

    @Test
    public void adsNeedTheFlagAndAllFiveFields() throws Exception {
        // A flag other than Y, or fewer than three ids, leaves three empty ids and an empty log.
        assertEquals(List.of("", "", ""), Tours.write("ADMOB,N,a,b,c\n").admobIds);
        assertEquals(List.of("", "", ""), Tours.write("ADMOB,Y,a,b\n").admobIds);
        assertEquals("", TourConfig.getInstance().getLog());
    }

    @Test
    public void badLineStopsReadingAndKeepsWhatCameBefore() throws Exception {
        TourConfig tc = Tours.write("# a comment\n1,A,0,1,1,1\n\n2,B,x,1,1,1\n3,C,0,1,1,1\n");
        // The count includes the comment and blank lines, so the bad row is the fourth line; its x
        // in the third field fails in SpotData.buildPicTxts. Spot A, read before it, is kept.
        assertTrue(tc.loadError, tc.loadError.startsWith("Error parsing config at line 4:\n2,B,x,1,1,1\n\nError:\nSpotData.parse:SpotData.buildPicTxts:"));
        assertEquals(1, tc.allSpots.size());
        // A REF1 line with no file field fails in RefData.parse.
        assertTrue(Tours.write("REF,1,G\nREF1,k,t\n").loadError.startsWith("Error parsing config at line 2:\nREF1,k,t\n\nError:\nRefData.parse:"));
    }

    @Test
    public void shownSpotsAreACopyOfTheSelection() throws Exception {
        TourConfig tc = Tours.write("1,A,0,1,1,1\n2,B,0,1,1,1\n");
        List<SpotData> selected = new ArrayList<>(tc.allSpots.subList(1, 2));
        tc.showSpots(selected);
        // Clearing the passed list afterwards leaves visibleSpots intact, so showSpots keeps its
        // own copy.
        selected.clear();
        assertEquals(List.of(tc.allSpots.get(1)), tc.visibleSpots);
        tc.showAllSpots();
        assertEquals(tc.allSpots, tc.visibleSpots);
    }

    /**
     * Returns null if parse returns, else the exception message up to and including its first
     * colon: 'SpotData.parse:SpotData.buildPicTxts:...' gives 'SpotData.parse:'. A message without
     * a colon gives the empty string.
     */
    static String failure(Callable<?> parse) {
        try {
            parse.call();
            return null;
        } catch (Exception e) {
            return e.getMessage().substring(0, e.getMessage().indexOf(':') + 1);
        }
    }

    @Test
    public void lineParsersTakeWhatIsThereAndNameTheirFailures() throws Exception {
        // Five image, caption pairs are given; only the first four bases are expected.
        ButtonData button = ButtonData.parseBasic(new String[] {"BUTTON12", "L", "a", "1", "b", "2", "c", "3", "d", "4", "e", "5"});
        assertEquals(List.of("a", "b", "c", "d"), button.imageBases);
        // With a count of 0 and no coordinates, position stays null and no picture files are made,
        // but the page name still follows the id.
        button.parseExtra(new String[] {"12", "S", "0"});
        assertNull(button.position);
        assertEquals(List.of(), button.picFiles);
        assertEquals("button_12.html", button.htmlPage);
        assertEquals("ButtonData.parseBasic:", failure(() -> ButtonData.parseBasic(new String[] {"BUTTON1"})));
        assertEquals("ButtonData.parseExtra:", failure(() -> { button.parseExtra(new String[] {"12", "S", "1", "121.4"}); return null; }));
        assertEquals("DownloadData.parse:", failure(() -> DownloadData.parse(new String[] {"DOWNLOAD"})));
        // Seven spot fields fail, though six and eleven are accepted in the tests above.
        assertEquals("SpotData.parse:", failure(() -> SpotData.parse(new String[] {"1", "A", "0", "1", "1", "1", "5"})));
    }
}
