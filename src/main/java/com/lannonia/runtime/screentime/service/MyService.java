package com.lannonia.runtime.screentime.service;

import android.content.SharedPreferences;

import com.lannonia.runtime.screentime.AppUtil;

import java.util.Calendar;

/**
 * Downtime: while it is on and the time of day lies in the window that DowntimeActivity saved,
 * locked apps are sent home.
 */
public class MyService extends BlockService {

    @Override
    protected String blockReason(String packageName) {
        SharedPreferences pre = getSharedPreferences(AppUtil.DATA, MODE_PRIVATE);
        if (!pre.getBoolean(AppUtil.DOWNTIME, false)) {
            return null;
        }
        int start = pre.getInt(AppUtil.HOURSTART, -1) * 60 + pre.getInt(AppUtil.MINSTART, -1);
        int end = pre.getInt(AppUtil.HOUREND, -1) * 60 + pre.getInt(AppUtil.MINEND, -1);
        Calendar calendar = Calendar.getInstance();
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // A window whose end comes before its start, such as 22:0 to 7:0, runs past midnight.
        boolean inside = start <= end ? now >= start && now < end : now >= start || now < end;
        return inside ? "This app is blocked during downtime" : null;
    }
}
