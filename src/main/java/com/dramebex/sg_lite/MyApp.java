/*
 * Stores the running Application in a static field at process start, so static code can get a
 * Context.
 */
package com.dramebex.sg_lite;

import android.app.Application;

/**
 * The application. TestController reads the question data, settings and database through it.
 */
public class MyApp extends Application {
    static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
