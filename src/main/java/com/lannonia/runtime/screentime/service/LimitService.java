/*
 * Gives BlockService its rule for app limits. A locked package is sent home only when
 * SharePreLimit holds a limit for it and its foreground time in the stats that
 * AppUtil.getScreenTime returns, counted in whole minutes, has reached that limit.
 */
package com.lannonia.runtime.screentime.service;

import com.lannonia.runtime.screentime.AppUtil;
import com.lannonia.runtime.screentime.SharePreLimit;
import com.lannonia.runtime.screentime.data.TimeApp;

/**
 * App limits: a locked app whose foreground time today has reached its limit is sent home.
 */
public class LimitService extends BlockService {

    @Override
    protected String blockReason(String packageName) {
        int limit = SharePreLimit.getInstance(this).getAppLimit(packageName);
        if (limit == -1) {
            return null;
        }
        for (TimeApp timeApp : AppUtil.getScreenTime(this)) {
            if (timeApp.getUsageStats().getPackageName().equals(packageName)
                    && timeApp.getUsageStats().getTotalTimeInForeground() / 1000 / 60 >= limit) {
                return "The time limit of this app is reached";
            }
        }
        return null;
    }
}
