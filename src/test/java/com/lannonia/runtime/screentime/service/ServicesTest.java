/*
 * Robolectric tests of MyService and LimitService, which send a locked foreground app to the home
 * screen. Each test adds a move-to-foreground usage event, locks apps and saves a downtime window
 * or a daily limit, then starts a service and runs the queued work through Host.idle. sentHome
 * then counts the home intents started since it was last called. MyService is checked against the
 * downtime window, including one that passes midnight, and LimitService against the app's limit.
 * The last test checks that a second start adds no second loop and that destroy ends the loop.
 */
package com.lannonia.runtime.screentime.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lannonia.runtime.screentime.AppUtil;
import com.lannonia.runtime.screentime.Host;
import com.lannonia.runtime.screentime.SharePreLimit;
import com.lannonia.runtime.screentime.SharePreLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private static final String MAIL = "com.example.mail";

    @Before
    public void setUp() throws Exception {
        Host.resetStores();
        Host.install(MAIL, "Mail");
    }

    /** The app that the user brought to the foreground two seconds ago. */
    private static void inForeground(String packageName) {
        // Two seconds ago, 2000 ms.
        inForeground(packageName, 2000);
    }

    /** The app that the user brought to the foreground this many ms ago, and that is still there. */
    private static void inForeground(String packageName, long ago) {
        UsageStatsManager manager = (UsageStatsManager) Host.app().getSystemService(Context.USAGE_STATS_SERVICE);
        // Only a move-to-foreground event is added, with no later move to the background, so the
        // app counts as still in front.
        shadowOf(manager).addEvent(packageName, System.currentTimeMillis() - ago, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private static void lock(String packageName) {
        SharePreLock.getInstance(Host.app()).addAppLock(packageName, true);
    }

    /** Saves a downtime window as DowntimeActivity does, in minutes of the day from now. */
    private static void downtime(int fromNow, int toNow) {
        Calendar calendar = Calendar.getInstance();
        // Minutes since midnight, for example 23:30 gives 1410.
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // Adding 1440 keeps a negative sum positive before the modulo. At 23:30, -60 and 60 give
        // 1350 and 1470 % 1440 = 30, so 22:30 to 00:30; at 00:20, -60 gives -40 + 1440 = 1400,
        // which is 23:20.
        downtimeAt((now + fromNow + 1440) % 1440, (now + toNow + 1440) % 1440);
    }

    private static void downtimeAt(int start, int end) {
        // Start and end are saved as hour and minute, so 1350 becomes hour 22 and minute 30.
        Host.app().getSharedPreferences(AppUtil.DATA, Context.MODE_PRIVATE).edit()
                .putBoolean(AppUtil.DOWNTIME, true)
                .putInt(AppUtil.HOURSTART, start / 60).putInt(AppUtil.MINSTART, start % 60)
                .putInt(AppUtil.HOUREND, end / 60).putInt(AppUtil.MINEND, end % 60).commit();
    }

    private static <T extends Service> ServiceController<T> start(Class<T> service) {
        // startCommand(0, 1) passes flags 0 and start id 1; Host.idle then lets the service's
        // first check run before the assertions.
        ServiceController<T> controller = Robolectric.buildService(service).create().startCommand(0, 1);
        Host.idle();
        return controller;
    }

    /** How many times the home screen was started since the last call. */
    private static int sentHome() {
        int count = 0;
        Intent intent;
        // Drains every queued start, so each call counts only starts since the last call. Each
        // start must be a home intent with FLAG_ACTIVITY_NEW_TASK, as a start from a service
        // needs.
        while ((intent = shadowOf(Host.app()).getNextStartedActivity()) != null) {
            assertEquals(Intent.ACTION_MAIN, intent.getAction());
            assertEquals(true, intent.hasCategory(Intent.CATEGORY_HOME));
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
            count++;
        }
        return count;
    }

    @Test
    public void downtimeSendsALockedAppHome() {
        lock(MAIL);
        inForeground(MAIL, 4 * Host.MINUTE);
        // From an hour ago to an hour ahead always holds now, even when the window passes
        // midnight.
        downtime(-60, 60);

        start(MyService.class);

        // Exactly one start of the home screen.
        assertEquals(1, sentHome());
        assertEquals("This app is blocked during downtime", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void limitSendsALockedAppPastItsLimitHome() {
        lock(MAIL);
        inForeground(MAIL, 3 * Host.MINUTE);
        Host.usedToday(MAIL, 45);
        // Used 45 against a limit of 30, so the limit is reached.
        SharePreLimit.getInstance(Host.app()).addAppLimit(MAIL, 30);

        start(LimitService.class);

        assertEquals(1, sentHome());
        assertEquals("The time limit of this app is reached", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downtimeLeavesAppsOutsideTheWindow() {
        lock(MAIL);
        inForeground(MAIL);
        // One to two hours ahead does not hold now, so the app stays.
        downtime(60, 120);

        start(MyService.class);

        assertEquals(0, sentHome());
    }

    @Test
    public void aWindowPastMidnightHoldsOnBothSides() {
        lock(MAIL);
        inForeground(MAIL);
        Calendar calendar = Calendar.getInstance();
        // At 00:30, now is 30 and the window is 23:00 to 01:00; at 14:00, now is 840 and the
        // window is 13:30 to 00:10.
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // From before now until early morning, or from late evening until after now.
        downtimeAt(now >= 60 ? now - 30 : 23 * 60, now >= 60 ? 10 : now + 30);

        start(MyService.class);

        assertEquals(1, sentHome());
    }

    @Test
    public void appsWithoutALockAndThisAppAreNeverSentAway() {
        inForeground(MAIL);
        downtime(-60, 60);
        start(MyService.class);
        assertEquals(0, sentHome());

        // Even when locked and in front, this app's own package must not be sent home.
        lock(Host.app().getPackageName());
        inForeground(Host.app().getPackageName());
        start(MyService.class);
        assertEquals(0, sentHome());
    }

    @Test
    public void anAppUnderItsLimitStays() {
        lock(MAIL);
        inForeground(MAIL);
        Host.usedToday(MAIL, 45);
        // Used 45 against a limit of 60, so the app stays.
        SharePreLimit.getInstance(Host.app()).addAppLimit(MAIL, 60);

        start(LimitService.class);

        assertEquals(0, sentHome());
    }

    @Test
    public void aSecondStartRunsNoSecondLoopAndDestroyEndsIt() {
        lock(MAIL);
        inForeground(MAIL);
        downtime(-60, 60);

        ServiceController<MyService> service = start(MyService.class);
        // A second start, with start id 2, must not add a second loop: one home start in all.
        service.startCommand(0, 2);
        Host.idle();
        assertEquals(1, sentHome());
        // One more second of main-looper time must add no further home start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, sentHome());

        service.destroy();
        // After destroy, five seconds of looper time must start nothing, so no check may stay
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, sentHome());
    }
}
