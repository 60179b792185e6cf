package com.lannonia.runtime.screentime.data;

import android.app.usage.UsageStats;
import android.graphics.drawable.Drawable;

/**
 * An app's name and icon with its usage stats for the period that was queried.
 */
public class TimeApp {
    private String nameApp;
    private UsageStats usageStats;
    private Drawable icon;

    public TimeApp(String nameApp, UsageStats usageStats, Drawable icon) {
        this.nameApp = nameApp;
        this.usageStats = usageStats;
        this.icon = icon;
    }

    public String getNameApp() {
        return nameApp;
    }

    public UsageStats getUsageStats() {
        return usageStats;
    }

    public Drawable getIcon() {
        return icon;
    }
}
