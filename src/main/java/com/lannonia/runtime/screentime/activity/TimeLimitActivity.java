/*
 * Lists the apps that already have a time limit and starts adding or editing one. listApp is
 * loaded once in onCreate, and an app counts as limited when SharePreLimit returns something other
 * than -1 for its package name. onResume rebuilds the limited list and its adapter each time, so a
 * limit saved in AddLimitActivity shows up on return. Tapping a row opens AddLimitActivity with
 * CHECK true and the stored time. The add button opens a dialog listing only apps without a limit;
 * the app tapped there is held in selectedApp and sent with CHECK false when Add is pressed.
 */
package com.lannonia.runtime.screentime.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannonia.runtime.screentime.AppUtil;
import com.lannonia.runtime.screentime.R;
import com.lannonia.runtime.screentime.SharePreLimit;
import com.lannonia.runtime.screentime.adapter.AppLimitAdapter;
import com.lannonia.runtime.screentime.adapter.LimitAdapter;
import com.lannonia.runtime.screentime.data.AppInfo;
import com.lannonia.runtime.screentime.data.AppLimit;

import java.util.ArrayList;

public class TimeLimitActivity extends AppCompatActivity {
    private RecyclerView rvLimit, rvAppLimit;
    /**
     * All apps from AppUtil.getListApp, fetched once; the lists built below hold these same
     * objects.
     */
    private ArrayList<AppInfo> listApp = new ArrayList<>();
    private ArrayList<AppInfo> listAppLimit = new ArrayList<>();
    /**
     * App picked in the open dialog; it is cleared each time a dialog opens and read by lsDia on
     * Add.
     */
    private AppInfo selectedApp = null;
    private AppLimitAdapter appAdapter;
    private LimitAdapter limitAdapter;
    private LinearLayout addMain;
    private ArrayList<AppLimit> listLimit = new ArrayList<>();
    private Dialog dialog;
    private Toolbar toolbar;
    private TextView tvAdd, tvTool;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_limit);
        rvLimit = findViewById(R.id.rvLimit);
        addMain = findViewById(R.id.AddMain);
        //Lấy dữ liệu các app
        listApp = AppUtil.getListApp(TimeLimitActivity.this);
        toolbar = findViewById(R.id.toolbar);
        tvAdd = findViewById(R.id.tvAdd);
        tvTool = toolbar.findViewById(R.id.tvToolbar);
        tvAdd.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Regular.ttf"));
        tvTool.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Medium.ttf"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        addMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, and rvAppLimit is pointed at its list, so
                // updateRvAppLimit below must run after this lookup.
                dialog = new Dialog(TimeLimitActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_limit);
                // Not cancelable: the back key and outside taps do not close it, only Cancel or a
                // successful Add.
                dialog.setCancelable(false);
                TextView tvCancel = dialog.findViewById(R.id.tvCancel);
                TextView tvAdd = dialog.findViewById(R.id.tvAdd);
                rvAppLimit = dialog.findViewById(R.id.rvAppLimit);


                //Lấy giá trị app limit
                tvAdd.setOnClickListener(lsDia);
                tvCancel.setOnClickListener(lsDia);

                // Each new dialog starts with no app chosen and no row ticked.
                selectedApp = null;
                // The dialog list holds the same AppInfo objects as listApp, so clearing them here
                // also clears ticks left from an earlier dialog.
                for (AppInfo appInfo : listApp) {
                    appInfo.setCheck(false);
                }
                // Must come before the listener is set, because this call creates the appAdapter
                // that receives it.
                updateRvAppLimit();
                appAdapter.setOnItemClickedListener(new AppLimitAdapter.OnItemClickedListener() {
                    @Override
                    public void onItemClick(AppInfo appInfo) {
                        // The tapped app is kept in selectedApp and read when Add is pressed.
                        selectedApp = appInfo;
                    }
                });
                dialog.show();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        //Lên dữ liệu rv Limit
        listLimit = new ArrayList<>();
        for (AppInfo appInfo : listApp) {
            // -1 means no limit is stored for the package; any other value becomes an AppLimit,
            // e.g. a stored 30 yields AppLimit(package, 30).
            if (SharePreLimit.getInstance(TimeLimitActivity.this).getAppLimit(appInfo.getPackageName()) != -1) {
                listLimit.add(new AppLimit(appInfo.getPackageName(), SharePreLimit.getInstance(TimeLimitActivity.this).getAppLimit(appInfo.getPackageName())));
            }
        }
        // updateRvLimit makes a new LimitAdapter, so the click listener has to be attached again
        // after every rebuild.
        updateRvLimit();
        limitAdapter.setOnItemClickedListener(new LimitAdapter.OnItemClickedListener() {
            @Override
            public void onItemClick(AppLimit appLimit) {
                Intent intent = new Intent(TimeLimitActivity.this, AddLimitActivity.class);
                intent.putExtra("APPLIMIT", appLimit.getPackageName());
                intent.putExtra("CHECK", true); // Đã tồn tại limit
                intent.putExtra("TIME", appLimit.getTime());
                startActivity(intent);
            }
        });
    }



    //Cập nhật lại list app chưa đặt limit
    private void updateRvAppLimit() {
        //Lấy dữ ra app chưa đặt limit
        listAppLimit = new ArrayList<>();
        // Starts from a copy of all apps and removes each app with a stored limit; for example, 5
        // apps with 2 limited leave 3 in the dialog.
        listAppLimit.addAll(listApp);
        for (AppInfo appInfo : listApp) {
            if (SharePreLimit.getInstance(TimeLimitActivity.this).getAppLimit(appInfo.getPackageName()) != -1) {
                listAppLimit.remove(appInfo);
            }
        }
        //Lên dữ liệu adapter app limit
        appAdapter = new AppLimitAdapter(TimeLimitActivity.this, listAppLimit);
        GridLayoutManager manager = new GridLayoutManager(TimeLimitActivity.this, 1);
        rvAppLimit.setNestedScrollingEnabled(false);
        rvAppLimit.setAdapter(appAdapter);
        rvAppLimit.setLayoutManager(manager);
    }
    /**
     * Rebuilds the adapter over the current listLimit; callers set its click listener afterwards.
     */
    private void updateRvLimit(){
        //Lên dữ liệu adapter limit
        limitAdapter = new LimitAdapter(TimeLimitActivity.this, listLimit);
        GridLayoutManager manager = new GridLayoutManager(TimeLimitActivity.this, 1);
        rvLimit.setNestedScrollingEnabled(false);
        rvLimit.setAdapter(limitAdapter);
        rvLimit.setLayoutManager(manager);
    }
    /**
     * Handles the two dialog buttons by view id. Cancel closes the dialog. Add needs a selected
     * app; without one it shows a toast and leaves the dialog open.
     */
    private View.OnClickListener lsDia = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvCancel: {
                    dialog.dismiss();
                }
                break;
                case R.id.tvAdd: {
                    if (selectedApp != null) {
                        Intent intent = new Intent(TimeLimitActivity.this, AddLimitActivity.class);
                        intent.putExtra("APPLIMIT", selectedApp.getPackageName());
                        // CHECK false with no TIME extra marks a new limit, unlike the row-click
                        // path, which sends true and the stored time.
                        intent.putExtra("CHECK", false);
                        startActivity(intent);
                        dialog.dismiss();
                    } else
                        Toast.makeText(TimeLimitActivity.this, "Let's choose a app!", Toast.LENGTH_LONG).show();

                }
            }
        }
    };

    //Back lại
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Home rebuilds the limit list the same way onResume does and then closes the screen;
            // returning true marks the item as handled.
            case android.R.id.home: {
                //Lên dữ liệu rv Limit
                listLimit = new ArrayList<>();
                for (AppInfo appInfo : listApp) {
                    if (SharePreLimit.getInstance(TimeLimitActivity.this).getAppLimit(appInfo.getPackageName()) != -1) {
                        listLimit.add(new AppLimit(appInfo.getPackageName(), SharePreLimit.getInstance(TimeLimitActivity.this).getAppLimit(appInfo.getPackageName())));
                    }
                }
                updateRvLimit();
                limitAdapter.setOnItemClickedListener(new LimitAdapter.OnItemClickedListener() {
                    @Override
                    public void onItemClick(AppLimit appLimit) {
                        Intent intent = new Intent(TimeLimitActivity.this, AddLimitActivity.class);
                        intent.putExtra("APPLIMIT", appLimit.getPackageName());
                        intent.putExtra("CHECK", true); // Đã tồn tại limit
                        intent.putExtra("TIME", appLimit.getTime());
                        startActivity(intent);
                    }
                });
                finish();

            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
