/*
 * Robolectric tests that start MainActivity after arranging installed apps, today's usage and
 * permissions through Host, then check what the screen shows. They cover the total-time text, the
 * bar chart's entries, the two permission dialogs and the settings intents they send, the rate
 * prompt on back, and the policy link. Each test builds its own state after setUp, and reads the
 * chart's data set or the latest dialog once start has returned.
 */
package com.lannonia.runtime.screentime.activity;

import static com.lannonia.runtime.screentime.Host.tap;
import static com.lannonia.runtime.screentime.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.lannonia.runtime.screentime.Host;
import com.lannonia.runtime.screentime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test arranges apps, usage and permissions itself and
        // expects none left over from another test.
        Host.resetStores();
    }

    private MainActivity start() {
        // setup() drives the activity through create, start and resume, so any dialog shown in
        // those callbacks is already the latest dialog when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private BarDataSet bars(MainActivity main) {
        // Reads the single data set the activity handed to the chart; if the activity never set
        // chart data, getData() is null and this throws.
        return ((BarChart) main.findViewById(R.id.chartMain)).getData().getDataSet();
    }

    @Test
    public void showsTodaysTotalAndOneBarPerApp() {
        Host.install("com.example.mail", "Mail");
        Host.install("com.example.game", "Game");
        Host.usedToday("com.example.mail", 30);
        Host.usedToday("com.example.game", 45);
        Host.grantAll();

        MainActivity main = start();

        // The 30 and 45 add up to 75, which the screen must show as hours then minutes: 1h15m.
        assertEquals("1h15m", text(main, R.id.tvSumtime));
        assertEquals(2, bars(main).getEntryCount());
        // With every permission granted before start, no permission dialog may appear.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void chartsTheFourLargestAppsOnly() {
        // Five apps with usage 10, 20, 30, 40 and 50, in that order of install.
        for (int i = 1; i <= 5; i++) {
            Host.install("com.example.app" + i, "App " + i);
            Host.usedToday("com.example.app" + i, i * 10);
        }
        Host.grantAll();

        BarDataSet bars = bars(start());

        // Only four bars: the first is App 5 with 50 and the fourth is App 2 with 20, so the bars
        // run from largest to smallest and App 1 with 10 is dropped.
        assertEquals(4, bars.getEntryCount());
        assertEquals(50f, bars.getEntries().get(0).getY(), 0);
        assertEquals(20f, bars.getEntries().get(3).getY(), 0);
    }

    @Test
    public void withoutUsageAccessAsksForItUntilGrantedOrFinished() {
        Host.grantAll();
        // Only usage access is taken back, so the dialog that opens must be the usage one.
        Host.setUsageAccess(false);
        MainActivity main = start();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The activity must open the settings with startActivityForResult, since only then is
        // there a result to feed back below.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", settings.getAction());

        // Back from the settings without access: the dialog comes again, and Finish closes the app.
        shadowOf(main).receiveResult(settings, 0, null);
        // Result code 0 is RESULT_CANCELED and access is still off, so a new dialog instance must
        // be showing, not the first one.
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        tap(again.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutOverlayPermissionAsksForIt() {
        // grantAll is not called here; the test expects the dialog that opens to be the overlay
        // one.
        Host.setUsageAccess(true);
        MainActivity main = start();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.getAction());
        // The data must be "package:" followed by this app's own package, so the settings screen
        // opens on this app.
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }

    @Test
    public void backShowsTheRatePromptUntilRated() {
        Host.grantAll();
        MainActivity main = start();

        // The first back press must not finish. The prompt is a framework android.app.AlertDialog,
        // which is why ShadowAlertDialog is read here and not ShadowDialog.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The positive button counts as rated, so the next back press finishes the activity with
        // no prompt.
        tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void policyOpensTheAddressOfStrings() {
        Host.grantAll();
        MainActivity main = start();

        tap(main.findViewById(R.id.imPolicy));

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The link comes from R.string.policy, so changing that string changes where the view
        // intent points.
        assertEquals(Uri.parse(main.getString(R.string.policy)), open.getData());
    }
}
