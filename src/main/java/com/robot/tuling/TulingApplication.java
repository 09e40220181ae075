/*
 * Application subclass whose startup only runs the framework's default onCreate.
 */
package com.robot.tuling;

import android.app.Application;

public class TulingApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();

    }

}
