/*
 * Stands in for the device around the app under Robolectric. It installs launchable apps, feeds
 * usage stats and permissions to the shadow services, clears the singleton stores between tests,
 * and drives and reads real views. Tests call resetStores and grantAll before building any
 * activity. After that they use tap, row and text, each of which idles the main looper so that
 * posted work has run before a view is read.
 */
package com.lannonia.runtime.screentime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;

/**
 * The host's part in the tests: installed apps, their usage, the app's permissions, and the taps
 * and reads a user makes on the real views.
 */
public final class Host {
    /**
     * One minute in milliseconds, the unit of the usage stats; 90 minutes is 5,400,000.
     */
    public static final long MINUTE = 60 * 1000;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stores keep the first Context they get, which would be an earlier test's. */
    public static void resetStores() throws Exception {
        // Every static field of the three stores is set to null, so the next getInstance builds a
        // new store around the Context of the running test.
        for (Class<?> store : new Class<?>[]{SharePreAllow.class, SharePreLimit.class, SharePreLock.class}) {
            for (Field field : store.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Installs an app with a launcher activity. */
    public static void install(String packageName, String label) {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        // The label is set as nonLocalizedLabel, so it needs no string resource in the shadow
        // package.
        applicationInfo.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = applicationInfo;
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // A launcher activity with a MAIN/LAUNCHER filter lets the app turn up in queries for
        // launchable activities as well as in the installed packages.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Usage of today, as the daily stats report it, ending now. */
    public static void usedToday(String packageName, long minutes) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        // The first timestamp is today at hour 0 and minute 0, and the last is now, set in
        // addStats, so the daily stats span today so far.
        addStats(UsageStatsManager.INTERVAL_DAILY, packageName, midnight.getTimeInMillis(), minutes);
    }

    /** Usage of this week, as the best-fitting stats report it. */
    public static void usedThisWeek(String packageName, long minutes) {
        // The first timestamp is one hour back, so these stats reach into this week under
        // INTERVAL_BEST.
        addStats(UsageStatsManager.INTERVAL_BEST, packageName, System.currentTimeMillis() - 60 * MINUTE, minutes);
    }

    private static void addStats(int interval, String packageName, long from, long minutes) {
        long now = System.currentTimeMillis();
        UsageStatsManager manager = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        // The minutes become the foreground total in milliseconds, for example 90 gives 5,400,000.
        // The last time used is now.
        shadowOf(manager).addUsageStats(interval, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(from).setLastTimeStamp(now)
                .setLastTimeUsed(now).setTotalTimeInForeground(minutes * MINUTE).build());
    }

    public static void setUsageAccess(boolean granted) {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // The mode is set for this app's own uid and package. MODE_IGNORED is how access counts as
        // not granted.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                app().getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    public static void grantAll() {
        setUsageAccess(true);
        // Usage access plus overlay permission, so screens that check both can open.
        ShadowSettings.setCanDrawOverlays(true);
    }

    public static void idle() {
        // Runs every task already posted to the main looper, which covers work that clicks or
        // layout post for later.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(View view) {
        view.performClick();
        idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row at this position of a list, laid out as the screen shows it. */
    public static View row(RecyclerView list, int position) {
        idle();
        // Idling first lets the list lay out. Only rows that are laid out have a holder, so a row
        // off screen has to be scrolled to first, as AppLimitsTest does.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static int rows(RecyclerView list) {
        // The adapter's count covers every item, laid out or not.
        return list.getAdapter().getItemCount();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
