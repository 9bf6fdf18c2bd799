/*
 * Holds the whole tour configuration in a lazily created singleton whose constructor reads a UTF-8
 * CSV file from the app's external files directory. loadConfig reads the file line by line,
 * skipping # and @ lines and stripping a leading &. It dispatches on the first column to fill
 * settings, buttons, spots, reference groups and downloads. The first line that throws stops
 * loading and leaves a message in loadError, and an END line stops loading quietly. Record order
 * matters: extra button lines and REFn lines attach only to a BUTTON or REF line read earlier.
 */
package com.mellelix.dev3.model;

import android.content.Context;

import com.mellelix.dev3.MelleLixApp;
import com.mellelix.lintianshan.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TourConfig {
    public boolean gpsEnabled;
    public String beaconUuid;
    public List<SpotData> allSpots;
    public List<SpotData> visibleSpots;
    public List<DownloadData> downloads;
    public List<ButtonData> buttons;
    public List<Integer> options;
    public String url;
    public String name;
    public String updatedAt;
    public String loadError = null;
    public String updateVersion = null;
    public String updateLink = null;
    public List<RefGroup> refGroups;
    private static TourConfig instance = null;
    public List<String> admobIds;
    public StringBuilder log;

    /**
     * Accepts only ASCII digits, so "12" is true while "-1" and "1.5" are false; loadConfig uses
     * this to recognise spot lines.
     */
    public static boolean isNumeric(String s) {
        for (int i=0; i<s.length(); i++)
            if (s.charAt(i)<'0' || s.charAt(i)>'9')
                return false;
        return true; // all characters are digits (also true for an empty string)
    }

    /**
     * True only for a single uppercase ASCII letter, so "B" is true while "b" and "AB" are false.
     */
    public static boolean isSingleLetter(String s) {
        if (s.length()==1)
            return (s.charAt(0)>='A' && s.charAt(0)<= 'Z');
        else
            return false; // string is not single character
    }

    /**
     * The first call constructs the object and loads the file, and later calls return that same
     * object.
     */
    public static TourConfig getInstance() {
        if (instance == null)
            instance = new TourConfig();
        return instance;
    }

    /**
     * reset reloads the file into a new instance; any references kept to the previous instance
     * still see the old data.
     */
    public static TourConfig reset() {
        instance = new TourConfig();
        return instance;
    }

    protected TourConfig() {
        downloads = new ArrayList<DownloadData>();
        allSpots = new ArrayList<SpotData>();
        visibleSpots = new ArrayList<SpotData>();
        admobIds = new ArrayList<String>();
        buttons = new ArrayList<ButtonData>();
        refGroups = new ArrayList<RefGroup>();
        options = new ArrayList<Integer>(); // the first one not used
        log = new StringBuilder();
        // Loading must finish before the copy, so that visibleSpots starts with every parsed spot.
        loadConfig();
        visibleSpots.addAll(allSpots); // create visibleSpot list as a copy of allSpots
    }

    public void appendLog(String txt) {
        log.append(txt + "\n");
    }

    protected void loadConfig() {
        Context context = MelleLixApp.getContext();

        // lineNo counts every line of the file, skipped # and @ lines too.
        int lineNo = 1;
        String line = null;
        BufferedReader reader = null;
        try{
            loadError = null;
            String dirName = context.getString(R.string.dirName);
            File extDir = context.getExternalFilesDir(dirName);
            FileInputStream is = new FileInputStream(extDir + "/" + context.getString(R.string.CSV_FILE));
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while(null != (line = reader.readLine())) { // process one line
                if (line.trim().startsWith("#") || line.trim().startsWith("@")) {
                    lineNo++;
                    continue;
                }
                    // ignore lines beginning with # or @
                else {
                    // The & marker is removed and the rest of the trimmed line is processed like
                    // any other line.
                    if (line.trim().startsWith("&"))
                    	line = line.trim().substring(1);
                    // String.split drops trailing empty fields, so "END," yields one part; commas
                    // cannot appear inside a value.
                    String[] parts = line.split(",");
                    try {
                        for(int j=0; j<parts.length; j++)
                            parts[j] = parts[j].trim();
                        // Lines with fewer than two parts are ignored entirely, END included.
                        if(parts.length>1) {
                            // UPDATED keeps column 1 as the date, column 2 as the version and
                            // column 4 as the link; column 3 is not read.
                            if (parts[0].equals("UPDATED")) {
                                updatedAt = parts[1];
                                if (parts.length>2 && parts[2].length()>0)
                                	updateVersion = parts[2];
                                if (parts.length>4 && parts[4].length()>0)
                                	updateLink = parts[4];
                            }
                            else if (parts[0].equals("NAME"))
                                name = parts[1];
                            else if (parts[0].equals("URL"))
                                url = parts[1];
                            else if (parts[0].equals("ADMOB")) {
                                // Clearing the list first lets a later ADMOB line replace an
                                // earlier one.
                                admobIds.clear();
                                boolean showAds = false;
                                // Ads are on only with at least five columns and column 1 other
                                // than "N". Either way exactly three entries are added: ids from
                                // columns 2–4, or three empty strings.
                                if (parts.length>4 && !parts[1].equals("N"))
                                	showAds = true;
                                for (int k=2;k<=4; k++)
                                	if (showAds) {
                                    	admobIds.add(parts[k]);
                                        log.append(parts[k]+"\n");
                                	}
                                	else
                                		admobIds.add("");
                                                          	
                            }
                            else if (parts[0].equals("GPS")) {
                                // Any value other than an exact "Y", including "y", disables GPS.
                                gpsEnabled = parts[1].equals("Y");
                            }
                            else if (parts[0].equals("IBEACON")) {
                                // The UUID is uppercased to match the uppercase form that
                                // BeaconFrame.parse produces.
                                if (parts[1].equals("Y"))
                                    beaconUuid = parts[2].toUpperCase().trim();
                                else
                                    beaconUuid=null;
                            }
                            else if (parts[0].equals("OPTION")) {
                                // Each OPTION line first adds a 0 placeholder, so a single line
                                // "OPTION,5,7" gives [0,5,7] and index k holds the k-th value.
                                options.add(0);
                                for (int j=1; j<parts.length; j++)
                                    options.add(Integer.parseInt(parts[j]));
                            }
                            else if (parts[0].startsWith("BUTTON")) {
                                ButtonData buttonData = ButtonData.parseBasic(parts);
                                buttons.add(buttonData);
                            }
                            else {
                                // extra button or spot data
                                ButtonData buttonData = findButton(parts[0]);
                                // A button's extra line is checked before the spot test, so a
                                // button "BUTTON1" claims lines starting with "1" that would
                                // otherwise be parsed as spot 1.
                                if (buttonData != null)
                                    buttonData.parseExtra(parts);
                                else if (isNumeric(parts[0]))
                                	allSpots.add(SpotData.parse(parts));
                                else if (parts[0].equals("REF")){
                                	// "REF,2,A,B" appends groups with index 0 and 1 named A and B;
                                	// a further REF line appends more groups, with indexes
                                	// starting again at 0.
                                	int brandCount = Integer.parseInt(parts[1]);
                                	for (int r=0; r<brandCount; r++) {
                                		RefGroup refGroup = new RefGroup();
                                		refGroup.index = r;
                                		refGroup.name = parts[r+2];
                                		this.refGroups.add(refGroup);
                                	}
                                }
                                else if (parts[0].startsWith("REF")){
                                	// The suffix is 1-based, so "REF2" adds to refGroups.get(1).
                                	// Without an earlier REF line, the lookup throws and sets
                                	// loadError.
                                	int refIndex =Integer.parseInt(parts[0].substring(3));
                                	RefData refData = RefData.parse(parts);
                                	if (refData != null)
                                		this.refGroups.get(refIndex-1).addRef(refData);
                                }
                                else if (parts[0].equals("DOWNLOAD")) {
                                    downloads.add(DownloadData.parse(parts));
                                }
                                else if (parts[0].equals("END")) {
                                    // parsing completed
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // lineNo counts skipped lines too, so it matches the line number in the
                        // file; data parsed before the error stays in the lists.
                        loadError = "Error parsing config at line " + lineNo
                                + ":\n" + line + "\n\nError:\n" + e.getLocalizedMessage();
                        return;
                    }
                    lineNo++;
                }
            }
        } catch (IOException e) {
        } finally {
            try {
                // Closing the reader also closes the underlying file stream; reader is still null
                // when opening the file failed.
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Compares btnName with each id minus its first six characters, case-sensitively, so
     * "BUTTON3A" matches "3A" but not "3a"; the first match is returned.
     */
    public ButtonData findButton(String btnName) {
        for (ButtonData buttonData : buttons) {
            if (buttonData.id.substring(6).equals(btnName))
                return buttonData;
        }
        return null;
    }

    /**
     * The existing list is refilled rather than replaced, so code holding a reference to
     * visibleSpots sees the new selection.
     */
    public void showSpots(List<SpotData> selected) {
        visibleSpots.clear();
        visibleSpots.addAll(selected);
    }

    public void showAllSpots() {
        visibleSpots.clear();
        visibleSpots.addAll(allSpots);
    }

    /**
     * Returns the accumulated text, including the ad ids appended while parsing ADMOB lines.
     */
    public String getLog() {
        return log.toString();
    }
}
