/*
 * Holds one button's data, built from comma-split config lines in two steps. parseBasic creates
 * the button from its BUTTON line, and parseExtra later fills the subtitle, picture lists, map
 * position and HTML page from a second line. Both steps derive file names from shortId, so
 * parseBasic must run first. At most four image-base and caption pairs are kept, and imageNames
 * expands one base into two PNG names. Every failure is rethrown as a plain Exception whose
 * message is prefixed with the method name.
 */
package com.mellelix.dev3.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ButtonData {
    public String id;
    public String label;
    public String subtitle;
    public LatLng position;
    private String shortId;
    public int zoom;
    public List<String> imageBases = new ArrayList<>();
    public List<String> captions = new ArrayList<>();
    public List<String> picFiles;
    public List<String> txtFiles;
    public String panoImage;
    public String htmlPage;

    public static ButtonData parseBasic(String[] parts) throws Exception {
        try {
            ButtonData buttonData = new ButtonData();
            buttonData.id = parts[0];
            buttonData.label = parts[1];
            // shortId drops the first six characters and lowercases the rest, so "BUTTON3A" gives
            // "3a". An id shorter than six characters throws, and the error is rethrown below.
            buttonData.shortId = parts[0].substring(6).toLowerCase();
            buttonData.panoImage = "button_" + buttonData.shortId + "_pano.jpg";
            // A pair is added only when both of its columns exist. With five columns, only
            // parts[2] and parts[3] are taken and parts[4] is ignored.
            if (parts.length>3) {
                // caption picture 1
                buttonData.imageBases.add(parts[2]);
                buttonData.captions.add(parts[3]);
            }
            if (parts.length>5) {
                // caption picture 2
                buttonData.imageBases.add(parts[4]);
                buttonData.captions.add(parts[5]);
            }
            if (parts.length>7) {
                // caption picture 3
                buttonData.imageBases.add(parts[6]);
                buttonData.captions.add(parts[7]);
            }
            if (parts.length>9) {
                // caption picture 4
                buttonData.imageBases.add(parts[8]);
                buttonData.captions.add(parts[9]);
            }
            return buttonData;
        } catch (Exception e) {
            throw new Exception("ButtonData.parseBasic:" + e.getLocalizedMessage());
        }
    }

    public void buildPics(String picCount) throws Exception {
        int numImages;
        try {
            // A non-numeric count raises NumberFormatException, which is rethrown; a count of zero
            // or less leaves both lists empty.
            numImages = Integer.parseInt(picCount);
            picFiles = new ArrayList<>();
            txtFiles = new ArrayList<>();
            for (int i=1; i<=numImages; i++) {
                // For shortId "3a" and a count of 2, this produces button_3a_01.jpg and
                // button_3a_02.jpg, with matching .txt names.
                picFiles.add("button_" + shortId + "_" + String.format("%02d", i) + ".jpg");
                txtFiles.add("button_" + shortId + "_" + String.format("%02d", i) + ".txt");
            }
        } catch(NumberFormatException e) {
            throw new Exception("ButtonData.buildPics:" + e.getLocalizedMessage());
        }
    }

    public String[] imageNames(int index) {
        // Returns null when the index is past the list or the base is empty; a base of "map" gives
        // map_0.png and map_1.png.
        if (index<imageBases.size() && imageBases.get(index).length()>0)
            return new String[] { imageBases.get(index) + "_0.png", imageBases.get(index) + "_1.png"};
        else
            return null;
    }

    public void parseExtra(String[] parts) throws Exception {
        try {
            subtitle = parts[1];
            buildPics(parts[2]);
            if (parts.length > 3) {
                // Column 3 is longitude and column 4 is latitude, and LatLng takes latitude first.
                // A line with four or five columns fails on the missing index, and that error is
                // rethrown.
                position = new LatLng(Double.parseDouble(parts[4]), Double.parseDouble(parts[3]));
                zoom = Integer.parseInt(parts[5]);
            }
            // htmlPage is set last, so it stays null if any earlier step throws.
            htmlPage = "button_" + shortId + ".html";
        } catch (Exception e) {
            throw new Exception("ButtonData.parseExtra:" + e.getLocalizedMessage());
        }
    }
}
