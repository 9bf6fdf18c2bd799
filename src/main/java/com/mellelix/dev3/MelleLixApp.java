package com.mellelix.dev3;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. It keeps the application context for code that has none at hand, such as
 * TourConfig reading the tour file.
 */
public class MelleLixApp extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
