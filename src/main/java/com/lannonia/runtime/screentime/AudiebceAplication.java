/*
 * An Application subclass that adds nothing beyond the default onCreate.
 */
package com.lannonia.runtime.screentime;

import android.app.Application;

public class AudiebceAplication extends Application{
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
