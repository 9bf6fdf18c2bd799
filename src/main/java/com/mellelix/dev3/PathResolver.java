package com.mellelix.dev3;

import android.content.Context;

import java.io.File;

/**
 * Finds the files of a tour in its folder, getExternalFilesDir(dirName), the folder TourConfig
 * reads the tour CSV from.
 */
public class PathResolver {
    private final File tourDir;

    public PathResolver(Context context, String dirName) {
        tourDir = context.getExternalFilesDir(dirName);
    }

    public File resolve(String name) {
        return new File(tourDir, name);
    }
}
