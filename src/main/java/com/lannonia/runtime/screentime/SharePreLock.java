package com.lannonia.runtime.screentime;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lock store: the apps that the enforcement services may send away. Like SharePreAllow, it
 * keeps the first Context it is given.
 */
public class SharePreLock {
    private static SharePreLock sharePreLock;
    public Context context;

    private SharePreLock(Context context) {
        this.context = context;
    }

    public static SharePreLock getInstance(Context context) {
        if (sharePreLock == null) {
            sharePreLock = new SharePreLock(context);
        }
        return sharePreLock;
    }

    public void addAppLock(String packageName, boolean isLock) {
        SharedPreferences.Editor edit = context.getSharedPreferences(AppUtil.DATALOCK, Context.MODE_PRIVATE).edit();
        edit.putBoolean(packageName, isLock);
        edit.apply();
    }

    public boolean getAppLock(String packageName) {
        // A package with no stored entry is not locked.
        return context.getSharedPreferences(AppUtil.DATALOCK, Context.MODE_PRIVATE).getBoolean(packageName, false);
    }

    public void removeAppLock(String packageName) {
        SharedPreferences.Editor edit = context.getSharedPreferences(AppUtil.DATALOCK, Context.MODE_PRIVATE).edit();
        edit.remove(packageName);
        edit.apply();
    }
}
