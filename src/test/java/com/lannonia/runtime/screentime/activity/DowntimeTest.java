/*
 * Checks the downtime screen, which the main screen starts for a result with request code 1. The
 * switch shows the controls, tapping start or end shows one time wheel at a time, and Back saves
 * the switch and times into the data preferences. The main screen then shows the window, or the
 * plain word Downtime once it is switched off. The tests hand the result back and resume the main
 * screen themselves, in the order the host would.
 */
package com.lannonia.runtime.screentime.activity;

import static com.lannonia.runtime.screentime.Host.tap;
import static com.lannonia.runtime.screentime.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.lannonia.runtime.screentime.Host;
import com.lannonia.runtime.screentime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DowntimeTest {
    /**
     * The controller lets back() pause and resume the main screen around the result.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The intent that started the screen, handed back with the result to receiveResult.
     */
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        Host.resetStores();
        Host.grantAll();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Taps Downtime on the main screen and opens the screen it starts for a result. */
    private DowntimeActivity open() {
        tap(main.findViewById(R.id.lyDowntime));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        opened = started.intent;
        return Robolectric.buildActivity(DowntimeActivity.class, opened).setup().get();
    }

    /** Leaves with Back and hands the result to the main screen, which resumes, as the host does. */
    private void back(DowntimeActivity downtime) {
        // The main screen is paused while the screen on top finishes. The result is delivered
        // before it resumes, so it can show the new times.
        controller.pause();
        downtime.onBackPressed();
        assertTrue(downtime.isFinishing());
        shadowOf(main).receiveResult(opened, shadowOf(downtime).getResultCode(), shadowOf(downtime).getResultIntent());
        controller.resume();
    }

    /** Turns the wheels to the time; the last turn always changes the minute, so it is reported. */
    private static void pick(TimePicker picker, int hour, int minute) {
        picker.setHour(hour);
        // Without this step, setting minute 0 on a wheel already at 0 would change nothing. Going
        // to 1 first and then to 0 makes the last change a real one.
        picker.setMinute((minute + 1) % 60);
        picker.setMinute(minute);
    }

    private static int switchImage(DowntimeActivity downtime) {
        return shadowOf(((ImageView) downtime.findViewById(R.id.imSwitch)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void scheduleIsSavedShownAndReopened() {
        DowntimeActivity downtime = open();
        // The controls stay hidden until the switch is turned on.
        assertEquals(View.GONE, downtime.findViewById(R.id.lyControl).getVisibility());
        tap(downtime.findViewById(R.id.imSwitch));
        assertEquals(View.VISIBLE, downtime.findViewById(R.id.lyControl).getVisibility());
        assertEquals(R.drawable.on, switchImage(downtime));
        tap(downtime.findViewById(R.id.lyStart));
        assertEquals(View.VISIBLE, downtime.findViewById(R.id.tpStart).getVisibility());
        pick(downtime.findViewById(R.id.tpStart), 21, 30);
        tap(downtime.findViewById(R.id.lyEnd));
        // Opening the end time hides the start wheel, so only one wheel shows at a time.
        assertEquals(View.GONE, downtime.findViewById(R.id.tpStart).getVisibility());
        pick(downtime.findViewById(R.id.tpEnd), 7, 0);
        back(downtime);

        // The hour has no leading zero and the minute has two digits.
        assertEquals("21:30-7:00", text(main, R.id.subDowntime));
        // Mode 0 is MODE_PRIVATE, and data is the name of the file the screen writes.
        SharedPreferences data = main.getSharedPreferences("data", 0);
        assertTrue(data.getBoolean("downtime", false));
        assertEquals(21, data.getInt("hourstart", -1));
        assertEquals(30, data.getInt("minstart", -1));
        assertEquals(7, data.getInt("hourend", -1));
        // Start 21 * 60 + 30 = 1290 comes after end 7 * 60 = 420, the window past midnight that
        // MyService handles.
        assertEquals(0, data.getInt("minend", -1));

        DowntimeActivity again = open();
        assertEquals("21:30", text(again, R.id.tvTimeStart));
        assertEquals("7:00", text(again, R.id.tvTimeEnd));
        assertEquals(R.drawable.on, switchImage(again));
    }

    @Test
    public void switchedOffClearsTheStoredHours() {
        DowntimeActivity downtime = open();
        tap(downtime.findViewById(R.id.imSwitch));
        back(downtime);
        // Switched on without picking, the window shown is 8:00 to 10:00.
        assertEquals("8:00-10:00", text(main, R.id.subDowntime));

        DowntimeActivity again = open();
        tap(again.findViewById(R.id.imSwitch));
        assertEquals(R.drawable.off, switchImage(again));
        back(again);

        SharedPreferences data = main.getSharedPreferences("data", 0);
        assertFalse(data.getBoolean("downtime", true));
        // Switching off stores -1 for the hours and minutes, read here through defaults of 0, so
        // -1 can only come from the store.
        assertEquals(-1, data.getInt("hourstart", 0));
        assertEquals(-1, data.getInt("minend", 0));
        assertEquals("Downtime", text(main, R.id.subDowntime));
    }
}
