/*
 * Represents one numbered spot parsed from a comma-split config line. parse reads the name,
 * coordinates, floor and the optional orientation and zoom columns, derives media file names from
 * the id, and builds an android Location that mirrors the position at altitude 0. buildPicNames
 * fills numbered picture and text names from the count column, and it needs id to be set first.
 * distance starts at Double.MAX_VALUE, and minZoom and maxZoom stay at Integer.MAX_VALUE when the
 * line omits them. Every failure is rethrown with a prefixed message.
 */
package com.mellelix.dev3.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SpotData {
    public String id;
    public String name;
    public double distance;
    public Location location;
    public String panoImage;
    public List<String> picFiles;
    public List<String> picTexts;
    public String htmlFile;
    public String mp3File;
    public String pngFile;
    public LatLng position;
    public int floor;
    public int yaw;
    public int pitch;
    public int roll;
    public int minZoom = Integer.MAX_VALUE;
    public int maxZoom = Integer.MAX_VALUE;

    public static SpotData parse(String[] parts) throws Exception {
        try {
            SpotData spotData = new SpotData();
            spotData.id = parts[0];
            spotData.name = parts[1];
            spotData.htmlFile = parts[0] + ".html";
            spotData.mp3File = parts[0] + ".mp3";
            spotData.pngFile = parts[0] + ".png";
            spotData.picFiles = new ArrayList<String>();
            spotData.picTexts = new ArrayList<String>();
            // Column 3 holds longitude and column 4 holds latitude; LatLng takes latitude first.
            spotData.position = new LatLng(Double.parseDouble(parts[4]),
                    Double.parseDouble(parts[3]));
            // The Location's provider string is set to the spot name.
            spotData.location = new Location(spotData.name);
            spotData.location.setLatitude(spotData.position.latitude);
            spotData.location.setLongitude(spotData.position.longitude);
            spotData.location.setAltitude(0);
            spotData.floor = Integer.parseInt(parts[5]);
            // All three orientation columns are needed: a line with seven or eight columns throws
            // on the missing index and fails the whole parse.
            if (parts.length>6) {
                spotData.yaw = Integer.parseInt(parts[6]);
                spotData.pitch = Integer.parseInt(parts[7]);
                spotData.roll = Integer.parseInt(parts[8]);
            }
            // In the same way, a line with exactly ten columns fails because parts[10] is missing.
            if (parts.length>9) {
                spotData.minZoom = Integer.parseInt(parts[9]);
                spotData.maxZoom = Integer.parseInt(parts[10]);
            }
            spotData.panoImage = parts[0] + "_pano.jpg";
            // This must run after id is assigned; it replaces the lists created above with the
            // numbered names.
            spotData.buildPicNames(parts[2]);
            // Double.MAX_VALUE marks that no distance has been set yet.
            spotData.distance = Double.MAX_VALUE;
            return spotData;
        } catch (Exception e) {
            throw new Exception("SpotData.parse:" + e.getLocalizedMessage());
        }
    }

    public void buildPicNames(String picCount) throws Exception {
        int numImages;
        try {
            numImages = Integer.parseInt(picCount);
            picFiles = new ArrayList<String>();
            picTexts = new ArrayList<String>();
            for (int i = 1; i <= numImages; i++) {
                // For id "12" and a count of 3, this gives 12_01.jpg to 12_03.jpg and 12_01.txt to
                // 12_03.txt.
                picFiles.add(id + "_" + String.format("%02d", i) + ".jpg");
                picTexts.add(id + "_" + String.format("%02d", i) + ".txt");
            }
        }
        catch (NumberFormatException e) {
            throw new Exception("SpotData.buildPicTxts:" + e.getLocalizedMessage());
        }
    }
}
