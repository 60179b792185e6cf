/*
 * Robolectric test of turning Screen Time on and off from MainActivity. Turning it on must lock
 * every installed app that is not on the allow list and start MyService and then LimitService. A
 * newly started activity must show the on state and start both services again, and turning off
 * must stop them in the same order. Started and stopped services are read in order from the
 * application's shadow.
 */
package com.lannonia.runtime.screentime.activity;

import static com.lannonia.runtime.screentime.Host.tap;
import static com.lannonia.runtime.screentime.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lannonia.runtime.screentime.Host;
import com.lannonia.runtime.screentime.R;
import com.lannonia.runtime.screentime.SharePreAllow;
import com.lannonia.runtime.screentime.SharePreLock;
import com.lannonia.runtime.screentime.service.LimitService;
import com.lannonia.runtime.screentime.service.MyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class TurnOnTest {
    private ShadowApplication host;

    @Before
    public void setUp() throws Exception {
        Host.resetStores();
        Host.grantAll();
        // The shadow records each started and stopped service in order, and each getNext call
        // takes the next one off that record.
        host = shadowOf(Host.app());
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Order matters: MyService must be started or stopped before LimitService.
     */
    private void assertBothServices(String next1, String next2) {
        assertEquals(MyService.class.getName(), next1);
        assertEquals(LimitService.class.getName(), next2);
    }

    @Test
    public void turningOnLocksAppsNotAllowedAndStartsTheServicesUntilTurnedOff() {
        Host.install("com.example.game", "Game");
        Host.install("com.example.mail", "Mail");
        // Mail is on the allow list, so only Game may be locked when Screen Time turns on.
        SharePreAllow.getInstance(Host.app()).addAppAllow("com.example.mail", true);
        MainActivity main = start();
        assertEquals("Turn On Screen Time", text(main, R.id.tvTurnOff));
        // Before turning on, starting the activity must start no service.
        assertNull(host.getNextStartedService());

        tap(main.findViewById(R.id.tvTurnOff));
        assertEquals("Turn Off Screen Time", text(main, R.id.tvTurnOff));
        assertTrue(SharePreLock.getInstance(Host.app()).getAppLock("com.example.game"));
        assertFalse(SharePreLock.getInstance(Host.app()).getAppLock("com.example.mail"));
        // Java evaluates arguments left to right, so the first call reads the first service
        // started.
        assertBothServices(host.getNextStartedService().getComponent().getClassName(),
                host.getNextStartedService().getComponent().getClassName());

        // A second activity over the same stores must show the on state and start both services
        // again; the earlier starts were already taken off the record above.
        MainActivity restarted = start();
        assertEquals("Turn Off Screen Time", text(restarted, R.id.tvTurnOff));
        assertBothServices(host.getNextStartedService().getComponent().getClassName(),
                host.getNextStartedService().getComponent().getClassName());

        tap(restarted.findViewById(R.id.tvTurnOff));
        assertEquals("Turn On Screen Time", text(restarted, R.id.tvTurnOff));
        // Turning off must stop both services, MyService first.
        assertBothServices(host.getNextStoppedService().getComponent().getClassName(),
                host.getNextStoppedService().getComponent().getClassName());
    }
}
