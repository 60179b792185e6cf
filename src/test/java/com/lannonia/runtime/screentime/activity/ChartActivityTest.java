/*
 * Checks the usage report that tapping the total on the main screen opens. Stats fed through Host
 * give a daily page and a weekly page, each with a total, a bar chart with one entry per app and a
 * most-used list. The list shows names, times, last use and a share bar, largest first, and keeps
 * at most ten rows.
 */
package com.lannonia.runtime.screentime.activity;

import static com.lannonia.runtime.screentime.Host.row;
import static com.lannonia.runtime.screentime.Host.rows;
import static com.lannonia.runtime.screentime.Host.tap;
import static com.lannonia.runtime.screentime.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.tabs.TabLayout;
import com.lannonia.runtime.screentime.Host;
import com.lannonia.runtime.screentime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.resetStores();
        Host.grantAll();
    }

    /** Taps the total on the main screen and opens the report it starts. */
    private ChartActivity openReport() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the total starts the report, and the assertion checks that its intent names
        // ChartActivity.
        tap(main.findViewById(R.id.tvSumtime));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
    }

    @Test
    public void reportShowsDailyAndWeeklyPagesLargestFirst() {
        Host.install("com.example.mail", "Mail");
        Host.install("com.example.game", "Game");
        // Daily use is 30 + 90 = 120 minutes, shown below as 2h0m. Weekly use is 200 + 100 = 300
        // minutes, shown as 5h0m.
        Host.usedToday("com.example.mail", 30);
        Host.usedToday("com.example.game", 90);
        Host.usedThisWeek("com.example.mail", 200);
        Host.usedThisWeek("com.example.game", 100);

        ChartActivity chart = openReport();

        TabLayout tabs = chart.findViewById(R.id.tab);
        assertEquals("Daily", tabs.getTabAt(0).getText().toString());
        assertEquals("Weekly", tabs.getTabAt(1).getText().toString());

        assertEquals("2h0m", text(chart, R.id.tvSumTime));
        // One bar per app with stats, two here.
        assertEquals(2, ((BarChart) chart.findViewById(R.id.chart)).getData().getDataSet().getEntryCount());
        View first = row(chart.findViewById(R.id.rvMost), 0);
        assertEquals("Game", text(first, R.id.nameApp));
        assertEquals("1h30m", text(first, R.id.tvTime));
        assertTrue(text(first, R.id.lastUse).matches("Last: \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // 75 matches Game's 90 minutes out of the day's 120.
        assertEquals(75, ((ProgressBar) first.findViewById(R.id.seek)).getProgress());

        assertEquals("5h0m", text(chart, R.id.tvSumTimeWeek));
        assertEquals(2, ((BarChart) chart.findViewById(R.id.chartWeek)).getData().getDataSet().getEntryCount());
        View firstOfWeek = row(chart.findViewById(R.id.rvMostWeek), 0);
        // The weekly page sorts its own stats: Mail leads there with 200 minutes, shown as 3h20m,
        // though Game leads the day.
        assertEquals("Mail", text(firstOfWeek, R.id.nameApp));
        assertEquals("3h20m", text(firstOfWeek, R.id.tvTime));
    }

    @Test
    public void mostUsedListKeepsTheTenLargest() {
        // Twelve apps used for 1 to 12 minutes, so each one's minutes set its rank.
        for (int i = 1; i <= 12; i++) {
            Host.install("com.example.app" + i, "App " + i);
            Host.usedToday("com.example.app" + i, i);
        }

        RecyclerView most = openReport().findViewById(R.id.rvMost);

        assertEquals(10, rows(most));
        assertEquals("App 12", text(row(most, 0), R.id.nameApp));
        // App 12 down to App 3 fill the ten rows; App 2 and App 1, the smallest, are left out.
        assertEquals("App 3", text(row(most, 9), R.id.nameApp));
    }
}
