/*
 * Stores a per-package allowed flag in the private dataallow preference file through one shared
 * instance. That instance keeps the Context passed to the first getInstance call, and later calls
 * reuse it and ignore their argument. A package with no entry reads as not allowed. Writes use
 * apply, so they reach disk asynchronously.
 */
package com.lannonia.runtime.screentime;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreAllow {
    private static SharePreAllow sharePreAllow;
    public Context context;

    private SharePreAllow(Context context) {
        this.context = context;
    }

    public static SharePreAllow getInstance(Context context) {
        if (sharePreAllow == null) {
            sharePreAllow = new SharePreAllow(context);
        }
        return sharePreAllow;
    }


    public void addAppAllow(String packageName, boolean isAllow) {
        SharedPreferences.Editor edit = context.getSharedPreferences(AppUtil.DATAALLOW, Context.MODE_PRIVATE).edit();
        edit.putBoolean(packageName, isAllow);
        edit.apply();
    }

    public boolean getAppAllow(String packageName){
        return context.getSharedPreferences(AppUtil.DATAALLOW, Context.MODE_PRIVATE).getBoolean(packageName,false);
    }

    public void removeAppAllow(String packageName) {
        SharedPreferences.Editor edit = context.getSharedPreferences(AppUtil.DATAALLOW, Context.MODE_PRIVATE).edit();
        edit.remove(packageName);
        edit.apply();
    }


}
