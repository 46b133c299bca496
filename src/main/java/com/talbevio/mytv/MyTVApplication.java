/*
 * Application subclass whose onCreate only calls the framework and adds no app-wide setup.
 */
package com.talbevio.mytv;

import android.app.Application;

public class MyTVApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
