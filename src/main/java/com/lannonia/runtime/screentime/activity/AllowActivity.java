/*
 * Splits the launcher apps from AppUtil.getListApp into two lists: those whose SharePreAllow flag
 * is set, and the rest. Each list is shown in its own single-column RecyclerView. Tapping an app
 * moves it to the other list and updates the preferences at the same time. Allowing an app clears
 * its SharePreLock entry and sets the allow flag, while un-allowing sets the lock and removes the
 * allow flag. After each move both adapters are rebuilt from the current lists.
 */
package com.lannonia.runtime.screentime.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannonia.runtime.screentime.AppUtil;
import com.lannonia.runtime.screentime.R;
import com.lannonia.runtime.screentime.SharePreAllow;
import com.lannonia.runtime.screentime.SharePreLock;
import com.lannonia.runtime.screentime.adapter.AppAdapter;
import com.lannonia.runtime.screentime.adapter.AppAllowAdapter;
import com.lannonia.runtime.screentime.data.AppInfo;

import java.util.ArrayList;

public class AllowActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private RecyclerView rvApp, rvAllow;
    private AppAdapter appAdapter;
    private AppAllowAdapter adapterAllow;
    private ArrayList<AppInfo> listApp = new ArrayList<>();
    private ArrayList<AppInfo> listAllow = new ArrayList<>();
    private TextView tvTil2, tvTil1, tvToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allow);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        rvApp = findViewById(R.id.rvApp);
        rvAllow = findViewById(R.id.rvAllow);
        listApp = AppUtil.getListApp(this);
        tvToolbar = toolbar.findViewById(R.id.tvToolbar);
        tvTil1 = findViewById(R.id.til1);
        tvTil2 = findViewById(R.id.til2);
        tvToolbar.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Medium.ttf"));
        tvTil1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Regular.ttf"));
        tvTil2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Regular.ttf"));

        // The allowed items are the same object instances found in listApp, so the removal loop
        // below finds them by reference. Removing them in a second loop avoids changing listApp
        // while iterating over it.
        for (AppInfo appInfo : listApp) {
            if (SharePreAllow.getInstance(this).getAppAllow(appInfo.getPackageName())) {
                listAllow.add(appInfo);
            }
        }
        for (AppInfo appInfo : listAllow) {
            listApp.remove(appInfo);
        }
        setupRvApp();
        setupRvAllow();
    }

    /**
     * Builds a fresh adapter over listApp and registers the click handler each time. Calling it
     * again after the list changes is how the view refreshes.
     */
    private void setupRvApp() {
        appAdapter = new AppAdapter(this, listApp);
        // A GridLayoutManager with a span of 1 lays the items out as a plain vertical list.
        GridLayoutManager gl = new GridLayoutManager(this, 1);
        rvApp.setNestedScrollingEnabled(false);
        rvApp.setAdapter(appAdapter);
        rvApp.setLayoutManager(gl);
        rvApp.setNestedScrollingEnabled(false);
        appAdapter.setOnItemClickedListener(new AppAdapter.OnItemClickedListener() {
            @Override
            public void onItemClick(AppInfo appInfo) {
                listApp.remove(appInfo);
                SharePreLock.getInstance(AllowActivity.this).removeAppLock(appInfo.getPackageName());
                SharePreAllow.getInstance(AllowActivity.this).addAppAllow(appInfo.getPackageName(), true);
                // Moved items are appended at the end of the target list, so after a move neither
                // list keeps the alphabetical order from getListApp.
                listAllow.add(appInfo);
                setupRvApp();
                setupRvAllow();
            }
        });
    }

    private void setupRvAllow() {
        adapterAllow = new AppAllowAdapter(this, listAllow);
        GridLayoutManager gl = new GridLayoutManager(this, 1);
        rvAllow.setNestedScrollingEnabled(false);
        rvAllow.setAdapter(adapterAllow);
        rvAllow.setLayoutManager(gl);
        rvAllow.setNestedScrollingEnabled(false);
        adapterAllow.setOnItemClickedListener(new AppAllowAdapter.OnItemClickedListener() {
            @Override
            public void onItemClick(AppInfo appInfo) {
                listAllow.remove(appInfo);
                // This is the reverse of the handler in setupRvApp: it writes true to the app's
                // SharePreLock entry and drops its allow flag.
                SharePreLock.getInstance(AllowActivity.this).addAppLock(appInfo.getPackageName(), true);
                SharePreAllow.getInstance(AllowActivity.this).removeAppAllow(appInfo.getPackageName());
                listApp.add(appInfo);
                setupRvApp();
                setupRvAllow();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
