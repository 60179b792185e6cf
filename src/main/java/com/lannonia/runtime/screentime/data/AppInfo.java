package com.lannonia.runtime.screentime.data;

import android.graphics.drawable.Drawable;

/**
 * An app as the lists show it. Equality is identity: the activities remove the same objects that
 * they put in their lists.
 */
public class AppInfo {
    private String appname;
    private String packageName;
    private Drawable icon;
    private boolean check;

    public AppInfo() {
    }

    public AppInfo(String appname, String packageName, Drawable icon, boolean check) {
        this.appname = appname;
        this.packageName = packageName;
        this.icon = icon;
        this.check = check;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
