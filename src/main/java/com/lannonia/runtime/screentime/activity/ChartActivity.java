/*
 * Shows per-app screen time for today and for the week. A tab strip bound to a ViewPager switches
 * between the two pages, and each page has a bar chart, a total-time label and a list of the most
 * used apps. onCreate only binds views, fonts and the pager. All data loading happens in onResume,
 * which calls getDataDay and getDataWeek, so the figures are rebuilt each time the screen returns
 * to the front. Each loader fetches a list from AppUtil, sorts it, copies its last ten entries in
 * reverse into a top list, charts the full list, sums the foreground time and rebuilds its
 * RecyclerView adapter.
 */
package com.lannonia.runtime.screentime.activity;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lannonia.runtime.screentime.AppUtil;
import com.lannonia.runtime.screentime.R;
import com.lannonia.runtime.screentime.adapter.AppMostAdapter;
import com.lannonia.runtime.screentime.adapter.ViewPagerAdapterLayout;
import com.lannonia.runtime.screentime.data.TimeApp;
import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;

public class ChartActivity extends AppCompatActivity {

    private BarChart chartDay,chartWeek;
    /**
     * Full daily list from AppUtil, replaced on every load.
     */
    private ArrayList<TimeApp> listTime = new ArrayList<>();
    private TextView tvMostUsed,tvChart,tvSumWeek,tvSumDay;
    /**
     * The up-to-ten entries shown in the day list; getDataDay clears and refills it in place, then
     * hands it to a new adapter.
     */
    private ArrayList<TimeApp> listNew = new ArrayList<>();
    /**
     * Weekly counterparts of listTime and listNew, filled the same way by getDataWeek.
     */
    private ArrayList<TimeApp> listTimeWeek = new ArrayList<>();
    private ArrayList<TimeApp> listNewWeek = new ArrayList<>();
    private Toolbar toolbar;
    private TabLayout tab;
    private ViewPager pager;
    private ViewPagerAdapterLayout adapter;
    private RecyclerView rvMostDay,rvMostWeek;
    private AppMostAdapter adapterDay,adapterWeek;
    private NestedScrollView nestedScrollDay,nestedScrollWeek;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        tab = findViewById(R.id.tab);
        pager = findViewById(R.id.pager);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvMostUsed = findViewById(R.id.tvMostUsed);
        tvChart = toolbar.findViewById(R.id.tvChart);
        chartDay = findViewById(R.id.chart);
        tvSumDay = findViewById(R.id.tvSumTime);
        rvMostDay = findViewById(R.id.rvMost);
        nestedScrollDay = findViewById(R.id.nesScrollDay);
        chartWeek = findViewById(R.id.chartWeek);
        tvSumWeek = findViewById(R.id.tvSumTimeWeek);
        rvMostWeek = findViewById(R.id.rvMostWeek);
        nestedScrollDay = findViewById(R.id.nesScrollDay);
        // Each call loads the typeface from assets again; the toolbar title uses the medium weight
        // and the labels use the regular one.
        tvChart.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Quicksand-Medium.ttf"));
        tvMostUsed.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Quicksand-Regular.ttf"));
        tvSumDay.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Quicksand-Regular.ttf"));
        tvSumWeek.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Quicksand-Regular.ttf"));
        setupViewPager(pager);
        tab.setupWithViewPager(pager);



    }

    /**
     * Runs on every return to the screen, so both pages show fresh figures; the API level mark
     * follows the two loaders it calls.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onResume() {
        super.onResume();
        getDataDay();
        getDataWeek();
    }

    /**
     * Attaches the pager adapter and opens on the first page (index 0); onCreate then links the
     * tab strip to this pager.
     */
    private void setupViewPager(ViewPager viewPager) {
         adapter = new ViewPagerAdapterLayout();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The toolbar up arrow just closes this screen; returning true marks the click as
            // handled, so super is not reached.
            case android.R.id.home:{
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Loads today's per-app times, sorts them with ForegroundTimeComparator and copies the last
     * ten sorted entries into listNew from the end backwards, so the last sorted entry comes
     * first. Example: with 15 entries, i runs from 15 down to 6 and indices 14 to 5 are copied,
     * ten in all; with 3 entries, indices 2, 1 and 0 are copied; with none, listNew stays empty.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void getDataDay(){
        this.listTime = AppUtil.getScreenTime(this);
        Collections.sort(listTime, new AppUtil.ForegroundTimeComparator());
        // Cleared first because listNew is reused across resumes; without this, each return to the
        // screen would append another ten rows.
        listNew.clear();
        if (listTime.size()>10) {
            for (int i = listTime.size(); i > listTime.size() - 10; i--) {
                listNew.add(listTime.get(i - 1));
            }
        }else {
            for (int i = listTime.size(); i >0; i--) {
                listNew.add(listTime.get(i - 1));
            }
        }

        //setup BarChart
        AppUtil.setupChart(chartDay,listTime);

        //set Text SumTime
        long sumTime = 0;
        // The total covers every app in listTime, not just the ten in the list, and is kept in a
        // long so large sums do not overflow.
        for(TimeApp timeApp : listTime){
            sumTime =sumTime + timeApp.getUsageStats().getTotalTimeInForeground();
        }
        tvSumDay.setText(AppUtil.converttoTime(sumTime));
        setupRvMostDay();
    }
    /**
     * Builds a fresh adapter over listNew on every load; a one-column GridLayoutManager lays the
     * rows out as a plain vertical list.
     */
    private void setupRvMostDay(){
        adapterDay = new AppMostAdapter(listNew,ChartActivity.this);
        GridLayoutManager manager = new GridLayoutManager(ChartActivity.this, 1);
        rvMostDay.setNestedScrollingEnabled(false);
        rvMostDay.setAdapter(adapterDay);
        rvMostDay.setLayoutManager(manager);
        rvMostDay.setNestedScrollingEnabled(false);
    }

    /**
     * Same steps as getDataDay, applied to the weekly data from AppUtil.getScreenTimeWeek and
     * filling listNewWeek, chartWeek and tvSumWeek.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void getDataWeek(){
        this.listTimeWeek = AppUtil.getScreenTimeWeek(this);
        Collections.sort(listTimeWeek, new AppUtil.ForegroundTimeComparator());
        // Cleared for the same reason as listNew: the list is reused across resumes.
        listNewWeek.clear();
        if (listTimeWeek.size()>10) {
            for (int i = listTimeWeek.size(); i > listTimeWeek.size() - 10; i--) {
                listNewWeek.add(listTimeWeek.get(i - 1));
            }
        }else {
            for (int i = listTimeWeek.size(); i >0; i--) {
                listNewWeek.add(listTimeWeek.get(i - 1));
            }
        }

        //setup BarChart
        AppUtil.setupChart(chartWeek,listTimeWeek);

        //set Text SumTime
        long sumTime = 0;
        for(TimeApp timeApp : listTimeWeek){
            sumTime =sumTime + timeApp.getUsageStats().getTotalTimeInForeground();
        }
        tvSumWeek.setText(AppUtil.converttoTime(sumTime));
        setupRvMostWeek();
    }
    /**
     * Week counterpart of setupRvMostDay, showing listNewWeek in rvMostWeek.
     */
    private void setupRvMostWeek(){
        adapterWeek = new AppMostAdapter(listNewWeek,ChartActivity.this);
        GridLayoutManager manager = new GridLayoutManager(ChartActivity.this, 1);
        rvMostWeek.setNestedScrollingEnabled(false);
        rvMostWeek.setAdapter(adapterWeek);
        rvMostWeek.setLayoutManager(manager);
        rvMostWeek.setNestedScrollingEnabled(false);
    }

}
