/*
 * Publishes the running Application through a static field; getContext returns null until the
 * system has called onCreate.
 */
package com.lanvaria.jxpx253778.app;

import android.app.Application;

public class AppContext extends Application {

    private static AppContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppContext getContext() {
        return instance;
    }
}
