/*
 * Checks app limits from the limit screen. The add dialog offers apps that have no limit yet, and
 * a chosen app opens the limit screen. The wheels set hours and minutes, stored in minutes when
 * the user leaves with Back, and the list shows them. Tapping a row opens the limit again, and
 * delete clears it. The list screen is kept as a controller so the tests can pause and resume it
 * as the host would when a screen on top closes.
 */
package com.lannonia.runtime.screentime.activity;

import static com.lannonia.runtime.screentime.Host.row;
import static com.lannonia.runtime.screentime.Host.rows;
import static com.lannonia.runtime.screentime.Host.tap;
import static com.lannonia.runtime.screentime.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannonia.runtime.screentime.Host;
import com.lannonia.runtime.screentime.R;
import com.lannonia.runtime.screentime.SharePreLimit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLimitsTest {
    private ActivityController<TimeLimitActivity> limits;

    @Before
    public void setUp() throws Exception {
        Host.resetStores();
        Host.grantAll();
        Host.install("com.example.game", "Game");
        Host.install("com.example.mail", "Mail");
        Host.install("com.example.maps", "Maps");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.lyLimit));
        // Kept as a controller rather than an activity, so that backTo can pause and resume it.
        limits = Robolectric.buildActivity(TimeLimitActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private Dialog openAddDialog() {
        tap(limits.get().findViewById(R.id.AddMain));
        return ShadowDialog.getLatestDialog();
    }

    /** Taps Add in the dialog and opens the limit screen that it starts. */
    private AddLimitActivity add(Dialog dialog) {
        tap(dialog.findViewById(R.id.tvAdd));
        // Add starts AddLimitActivity from the list screen, so the intent is read from that screen
        // and not from the dialog.
        return open(shadowOf(limits.get()).getNextStartedActivity());
    }

    private AddLimitActivity open(Intent intent) {
        assertEquals(AddLimitActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddLimitActivity.class, intent).setup().get();
    }

    private void backTo(AddLimitActivity add) {
        add.onBackPressed();
        // Leaving the limit screen returns to the list screen, which the host pauses and resumes.
        // The list only shows the new limit after this.
        limits.pause().resume();
    }

    /** A finger put down at one height of the view and lifted at another. */
    private static void touch(View view, float fromRows, float toRows) {
        // The view is split into three equal bands. With a height of 300 a band is 100, so 1.5
        // gives y 150 and 11.5 gives y 1150, far below the view.
        float row = view.getHeight() / 3f;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, fromRows * row, 0));
        // The finger lifts 50 ms after it went down, at the second height. Equal heights make a
        // tap, and different ones a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, toRows * row, 0));
    }

    private static boolean checked(RecyclerView list, int position) {
        return ((CheckBox) row(list, position).findViewById(R.id.imCheck)).isChecked();
    }

    @Test
    public void limitIsAddedShownAndReopenedAtItsValues() {
        Dialog dialog = openAddDialog();
        // All three installed apps are offered, since none has a limit yet.
        assertEquals(3, rows(dialog.findViewById(R.id.rvAppLimit)));
        tap(dialog.findViewById(R.id.tvAdd));
        // Add with no row ticked only shows this Toast.
        assertEquals("Let's choose a app!", ShadowToast.getTextOfLatestToast());

        tap(row(dialog.findViewById(R.id.rvAppLimit), 0));
        AddLimitActivity add = add(dialog);
        assertEquals("Game", text(add, R.id.tvName));
        assertNotNull(((ImageView) add.findViewById(R.id.icon)).getDrawable());
        View hours = add.findViewById(R.id.picker1);
        assertTrue(hours.getHeight() > 0);
        touch(hours, 0.5f, 0.5f);
        touch(hours, 0.5f, 0.5f);
        touch(add.findViewById(R.id.picker2), 1.5f, 11.5f);
        assertEquals("1 hour", text(add, R.id.tvTimeHour));
        assertEquals("20 min", text(add, R.id.tvTimeMin));
        backTo(add);

        // One hour and 20 minutes are stored as 1 * 60 + 20 = 80 minutes.
        assertEquals(80, SharePreLimit.getInstance(Host.app()).getAppLimit("com.example.game"));
        RecyclerView list = limits.get().findViewById(R.id.rvLimit);
        assertEquals(1, rows(list));
        assertEquals("Game", text(row(list, 0), R.id.tvName));
        assertEquals("1 hour 20 min", text(row(list, 0), R.id.time));
        // Game now has a limit, so the dialog offers only Mail and Maps.
        assertEquals(2, rows(openAddDialog().findViewById(R.id.rvAppLimit)));

        tap(row(list, 0));
        AddLimitActivity again = open(shadowOf(limits.get()).getNextStartedActivity());
        assertEquals("1 hour", text(again, R.id.tvTimeHour));
        assertEquals("20 min", text(again, R.id.tvTimeMin));
        tap(again.findViewById(R.id.del));
        assertTrue(again.isFinishing());
        // Delete closes the screen, and the store gives -1 again for Game.
        assertEquals(-1, SharePreLimit.getInstance(Host.app()).getAppLimit("com.example.game"));
    }

    @Test
    public void choosingInANewDialogAfterALimitWasAddedWorks() {
        Dialog dialog = openAddDialog();
        tap(row(dialog.findViewById(R.id.rvAppLimit), 2));
        backTo(add(dialog));
        // Noted so that the assertion below shows an empty Add stores no new value for Maps.
        int mapsLimit = SharePreLimit.getInstance(Host.app()).getAppLimit("com.example.maps");

        // A new dialog has no app chosen: Add with nothing ticked opens nothing.
        dialog = openAddDialog();
        // Earlier starts are cleared, so the null below is about this tap alone.
        shadowOf(limits.get()).clearNextStartedActivities();
        tap(dialog.findViewById(R.id.tvAdd));
        assertEquals("Let's choose a app!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(limits.get()).getNextStartedActivity());
        assertTrue(dialog.isShowing());
        assertEquals(mapsLimit, SharePreLimit.getInstance(Host.app()).getAppLimit("com.example.maps"));
        // A row ticked in a cancelled dialog is not ticked in the next one.
        tap(row(dialog.findViewById(R.id.rvAppLimit), 0));
        tap(dialog.findViewById(R.id.tvCancel));

        RecyclerView apps = openAddDialog().findViewById(R.id.rvAppLimit);
        assertFalse(checked(apps, 0));
        // Maps has a limit, so only Game and Mail are offered.
        assertEquals(2, rows(apps));
        tap(row(apps, 0));
        assertTrue(checked(apps, 0));
        tap(row(apps, 1));
        // Only one row is ticked at a time: ticking row 1 unticks row 0.
        assertFalse(checked(apps, 0));
        assertTrue(checked(apps, 1));
        // The intent carries the package of the ticked row, Mail at position 1, under APPLIMIT.
        assertEquals("com.example.mail", add(ShadowDialog.getLatestDialog()).getIntent().getStringExtra("APPLIMIT"));
    }

    @Test
    public void aLimitOfAnAppUninstalledMeanwhileShowsNoOtherAppsName() {
        // Twelve apps, z10 to z21, get limits of 10 to 21 minutes, so the list has twelve rows.
        for (int i = 10; i < 22; i++) {
            Host.install("com.example.z" + i, "Z " + i);
            SharePreLimit.getInstance(Host.app()).addAppLimit("com.example.z" + i, i);
        }
        ActivityController<TimeLimitActivity> screen = Robolectric.buildActivity(TimeLimitActivity.class).setup();
        // The package goes away after the screen was built, and the resume below rebuilds the list
        // without it installed.
        shadowOf(Host.app().getPackageManager()).removePackage("com.example.z21");
        screen.pause().resume();

        RecyclerView list = screen.get().findViewById(R.id.rvLimit);
        // Scrolling far down lays out the last rows, which only then have a holder for row().
        list.scrollBy(0, 100000);
        // Position 11 is the twelfth and last row. The test expects a single space there as the
        // name, not another app's label.
        assertEquals(" ", text(row(list, 11), R.id.tvName));
    }
}
