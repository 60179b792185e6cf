/*
 * Gathers the data the screen-time screens show: non-system or launchable apps from the package
 * manager, and per-app foreground time from UsageStatsManager for today or for the week so far,
 * wrapped as TimeApp with a resolved label and icon. getScreenTime and getScreenTimeWeek produce
 * the lists that setupChart turns into a bar chart of minutes, and ForegroundTimeComparator sorts
 * those lists by foreground time. converttoTime and convertDate format durations and timestamps
 * for display. The string constants are shared keys, and two of them name the preference files
 * used by SharePreAllow and SharePreLimit. Every method is static and keeps no state between
 * calls.
 */
package com.lannonia.runtime.screentime;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.lannonia.runtime.screentime.data.AppInfo;
import com.lannonia.runtime.screentime.data.TimeApp;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AppUtil {
    /**
     * Shared key strings. DATAALLOW and DATALIMIT serve as the SharedPreferences file names in
     * SharePreAllow and SharePreLimit.
     */
    public static final String NAMEAPP = "nameapp";
    public static final String ICON = "icon";
    public static final String DATAALLOW = "dataallow";
    public static final String PACKAGENAME = "package";
    public static final String DATALIMIT = "datalimit";
    public static final String PASSWORD = "password";
    public static final String DATA = "data";
    public static final String CHECKPASSWORD = "checkpassword";
    public static final String DATALOCK = "datalock";
    public static final String TIMESTART = "timestart";
    public static final String TIMEEND = "timeend";

    public static final String HOURSTART = "hourstart";
    public static final String MINSTART = "minstart";
    public static final String HOUREND = "hourend";
    public static final String MINEND = "minend";
    public static final String DOWNTIME = "downtime";

    /**
     * Collects every installed package whose ApplicationInfo lacks FLAG_SYSTEM. Each AppInfo comes
     * from the no-argument constructor plus two setters, so only its label and icon are set here
     * and its package name is not.
     */
    public static ArrayList<AppInfo> getInstalledApps(Context context) {
        ArrayList<AppInfo> res = new ArrayList<>();
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                AppInfo newInfo = new AppInfo();
                newInfo.setAppname(p.applicationInfo.loadLabel(context.getPackageManager()).toString());
                newInfo.setIcon(p.applicationInfo.loadIcon(context.getPackageManager()));
                res.add(newInfo);
            }
        }
        return res;
    }

    /**
     * Returns one entry per activity that answers the launcher MAIN intent, sorted by display
     * label, so an app with two launcher activities appears twice. This app's own package is left
     * out of the result, and the last constructor argument is false for every entry.
     */
    public static ArrayList<AppInfo> getListApp(Context context) {
        ArrayList<AppInfo> apps = new ArrayList<>();

        final PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> packages = pm.queryIntentActivities(intent, 0);
        Collections.sort(packages, new ResolveInfo.DisplayNameComparator(pm));
        for (ResolveInfo resolveInfo : packages) {
            if (!resolveInfo.activityInfo.applicationInfo.packageName.equals(context.getPackageName())) {
                apps.add(new AppInfo(resolveInfo.activityInfo.applicationInfo.loadLabel(pm).toString(),
                        resolveInfo.activityInfo.applicationInfo.packageName,
                        resolveInfo.activityInfo.applicationInfo.loadIcon(pm),
                        false));
            }
        }
        return apps;
    }

    /**
     * Configures a BarChart and fills it with up to four bars of foreground minutes taken from the
     * end of listApp. If the caller first sorts the list ascending, for example with
     * ForegroundTimeComparator, these are the four largest users. Values are whole minutes: 185000
     * ms becomes 185000/1000/60 = 3 by integer division before the bar is built. An empty list
     * yields a data set with no entries.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void setupChart(BarChart chart, ArrayList<TimeApp> listApp) {
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.setMaxVisibleValueCount(50);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);

        ArrayList<BarEntry> barEntries = new ArrayList<>();
        if (listApp.size() > 0) {
            if (listApp.size() > 4) {
                barEntries.add(new BarEntry(1, listApp.get(listApp.size() - 1).getUsageStats().getTotalTimeInForeground() / 1000 / 60));
                barEntries.add(new BarEntry(2, listApp.get(listApp.size() - 2).getUsageStats().getTotalTimeInForeground() / 1000 / 60));
                barEntries.add(new BarEntry(3, listApp.get(listApp.size() - 3).getUsageStats().getTotalTimeInForeground() / 1000 / 60));
                barEntries.add(new BarEntry(4, listApp.get(listApp.size() - 4).getUsageStats().getTotalTimeInForeground() / 1000 / 60));
            } else for (int i = listApp.size(); i > 0; i--) {
                barEntries.add(new BarEntry(listApp.size() - i + 1, listApp.get(i - 1).getUsageStats().getTotalTimeInForeground() / 1000 / 60));
            }
        }

        BarDataSet barDataSet = new BarDataSet(barEntries, "");
        barDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        BarData barData = new BarData(barDataSet);
        // A bar width of 1 with x values spaced 1 apart makes adjacent bars touch.
        barData.setBarWidth(1f);
        chart.setData(barData);
    }

    /**
     * Formats an epoch-millisecond timestamp as year-month-day hour:minute on a 24-hour clock,
     * using the default time zone.
     */
    public static String convertDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        return format.format(date);
    }


    /**
     * Drops the leftover milliseconds, then shows hours and minutes when at least one hour is
     * present, and minutes and seconds otherwise. For example, 3725000 ms is 3725 s, so hr=1 and
     * mn=2, giving 1h2m. 125000 ms gives hr=0, mn=2 and sec=5, so the result is 2m5s.
     */
    public static String converttoTime(long milis) {
        int seconds = (int) (milis / 1000);
        int hr = seconds / 3600;
        int rem = seconds % 3600;
        int mn = rem / 60;
        int sec = seconds - hr * 3600 - mn * 60;
        if (hr > 0) {
            return hr + "h" + mn + "m";
        } else {
            return mn + "m" + sec + "s";
        }
    }

    /**
     * Builds today's list by querying daily buckets from 00:00 of the current day until now. A
     * bucket is kept only when it was last used on today's day of month and has positive
     * foreground time. Each kept package gets its label and icon. A package the manager cannot
     * find is skipped after its stack trace is printed. The result keeps the order returned by
     * queryUsageStats.
     */
    public static ArrayList<TimeApp> getScreenTime(Context context) {
        ArrayList<TimeApp> listApp = new ArrayList<>();
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.DAY_OF_MONTH, day);
        calendar1.set(Calendar.MONTH, month);
        calendar1.set(Calendar.YEAR, year);
        final List<UsageStats> queryUsageStats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, calendar1.getTimeInMillis(), System.currentTimeMillis());
        Log.e("usagelog", queryUsageStats.size() + "");
        for (int i = 0; i < queryUsageStats.size(); i++) {
            // Only the day-of-month number is compared here, not the month or year.
            if (new Date(queryUsageStats.get(i).getLastTimeUsed()).getDate() == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                if (queryUsageStats.get(i).getTotalTimeInForeground() > 0) {
                    PackageManager pm = context.getApplicationContext().getPackageManager();
                    try {
                        String applicationName = (String) pm.getApplicationLabel(pm.getApplicationInfo(queryUsageStats.get(i).getPackageName(), PackageManager.GET_META_DATA));
                        Drawable drawable = context.getPackageManager().getApplicationIcon(queryUsageStats.get(i).getPackageName());
                        listApp.add(new TimeApp(applicationName, queryUsageStats.get(i), drawable));
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return listApp;
    }


    /**
     * Maps an x-axis value to a label by truncating it to an index into the given list, so 2.7
     * shows mValues.get(2). Values must stay within the list's index range.
     */
    public static class MYXAxisValueFormatter implements IAxisValueFormatter {

        private ArrayList<String> mValues;

        public MYXAxisValueFormatter(ArrayList<String> values) {
            this.mValues = values;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return mValues.get((int) value);
        }
    }

    /**
     * Orders by total foreground time, ascending.
     */
    public static class ForegroundTimeComparator implements Comparator<TimeApp> {
        /**
         * Long.compare returns the sign directly, so two large long durations are never subtracted
         * and narrowed to int.
         */
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public int compare(TimeApp left, TimeApp right) {
            return Long.compare(left.getUsageStats().getTotalTimeInForeground(), right.getUsageStats().getTotalTimeInForeground());
        }
    }

    /**
     * Builds the week-so-far list by aggregating usage from this week's Monday to now into one
     * UsageStats per package. It then applies the same positive-foreground filter and label and
     * icon lookup as getScreenTime, and skips packages that no longer resolve. There is no
     * same-day check, because the aggregate already spans the whole range.
     */
    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static ArrayList<TimeApp> getScreenTimeWeek(Context context){
        ArrayList<TimeApp> listApp = new ArrayList<>();
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.MONTH, month);
        calendar1.set(Calendar.YEAR, year);
        // go back to the Monday that starts the current week
        calendar1.add(Calendar.DAY_OF_WEEK, day == Calendar.SUNDAY ? -6 : -day + 2);
        final List<UsageStats> queryUsageStats = new ArrayList<>();
        // The map is keyed by package name, so each package contributes one entry. Copying its
        // values into a list lets the loop below index them.
        final Map<String, UsageStats> statsMap = mUsageStatsManager.queryAndAggregateUsageStats(calendar1.getTimeInMillis(), System.currentTimeMillis());
        for (String key : statsMap.keySet()) {
            queryUsageStats.add(statsMap.get(key));
        }
        for (int i = 0; i < queryUsageStats.size(); i++) {
                if (queryUsageStats.get(i).getTotalTimeInForeground() > 0) {
                    PackageManager pm = context.getApplicationContext().getPackageManager();
                    try {
                        String applicationName = (String) pm.getApplicationLabel(pm.getApplicationInfo(queryUsageStats.get(i).getPackageName(), PackageManager.GET_META_DATA));
                        Drawable drawable = context.getPackageManager().getApplicationIcon(queryUsageStats.get(i).getPackageName());
                        listApp.add(new TimeApp(applicationName, queryUsageStats.get(i), drawable));
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

        }
        return listApp;
    }
}
