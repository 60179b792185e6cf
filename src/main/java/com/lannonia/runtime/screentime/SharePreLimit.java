/*
 * Stores a per-package usage limit as an int in the private datalimit preference file, through one
 * instance that holds the Context from the first getInstance call. AddLimitActivity writes
 * hour*60+min, so values are minutes. getAppLimit returns -1 for a package with no stored limit,
 * and removing a limit brings back that -1 result.
 */
package com.lannonia.runtime.screentime;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreLimit {
    private static SharePreLimit sharePreLimit;
    public Context context;

    private SharePreLimit(Context context) {
        this.context = context;
    }

    public static SharePreLimit getInstance(Context context) {
        if (sharePreLimit == null) {
            sharePreLimit = new SharePreLimit(context);
        }
        return sharePreLimit;
    }


    public void addAppLimit(String packageName, int isAllow) {
        SharedPreferences.Editor edit = context.getSharedPreferences(AppUtil.DATALIMIT, Context.MODE_PRIVATE).edit();
        edit.putInt(packageName, isAllow);
        edit.apply();
    }

    public int getAppLimit(String packageName){
        return context.getSharedPreferences(AppUtil.DATALIMIT, Context.MODE_PRIVATE).getInt(packageName,-1);
    }

    public void removeAppLimit(String packageName) {
        SharedPreferences.Editor edit = context.getSharedPreferences(AppUtil.DATALIMIT, Context.MODE_PRIVATE).edit();
        edit.remove(packageName);
        edit.apply();
    }


}
