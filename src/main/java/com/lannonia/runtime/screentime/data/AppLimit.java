package com.lannonia.runtime.screentime.data;

/**
 * A usage limit of one app; the time is in minutes.
 */
public class AppLimit {
    private String packageName;
    private int time;

    public AppLimit(String packageName, int time) {
        this.packageName = packageName;
        this.time = time;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getTime() {
        return time;
    }
}
