/*
 * Lets the user pick an hour-and-minute limit for the app whose package name arrives in the
 * APPLIMIT extra, and shows that app's icon and label. The choice is saved as total minutes
 * through SharePreLimit when the screen is left by the toolbar up button or the back key. When the
 * CHECK extra is true and TIME holds a stored limit, the pickers start from that limit instead of
 * the 3 h 30 min default. The delete row removes any stored limit and closes the screen without
 * saving.
 */
package com.lannonia.runtime.screentime.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lannonia.runtime.screentime.R;
import com.lannonia.runtime.screentime.SharePreLimit;
import com.lantouzi.library.pickerview.PickerView;

import java.util.ArrayList;
import java.util.List;

public class AddLimitActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private PickerView pickHour, pickMin;
    /**
     * Holds the current selection. It starts at 3 h 30 min to match the initial picker positions,
     * and changes only when a picker settles or a stored TIME is loaded.
     */
    private int hour = 3, min = 30;
    private TextView tvTimeHour, tvTimeMin, tvName;
    private List<String> listHour, listMin;
    private ImageView imIcon;
    private String packageName;
    private int time;
    private boolean check;
    private LinearLayout del;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_limit);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvTimeHour = findViewById(R.id.tvTimeHour);
        tvTimeMin = findViewById(R.id.tvTimeMin);
        tvName = findViewById(R.id.tvName);
        imIcon = findViewById(R.id.icon);
        pickHour = findViewById(R.id.picker1);
        pickMin = findViewById(R.id.picker2);
        del = findViewById(R.id.del);
        // The pickers are filled before the intent is read, because the CHECK branch below
        // reselects them using listHour and listMin.
        setPickTimeHour();
        setPickTimeMin();

        Intent intent = getIntent();
        packageName = intent.getStringExtra("APPLIMIT");
        check = intent.getBooleanExtra("CHECK", false);
        if (check) {
            // TIME is in minutes: 150 splits into hour=2 and min=30. A missing TIME yields -1,
            // which keeps the defaults.
            time = intent.getIntExtra("TIME", -1);
            if (time != -1) {
                hour = time / 60;
                min = time % 60;
                tvTimeHour.setText(hour + " hour");
                tvTimeMin.setText(min + " min");
                pickMin.setSelections(listMin, min);
                pickHour.setSelections(listHour, hour);
            }
        }
        // If the package cannot be found, the icon and label stay unset, the stack trace is
        // printed, and the screen still opens.
        try {
            Drawable drawable = getPackageManager().getApplicationIcon(packageName);
            imIcon.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            String applicationName = (String) pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
            tvName.setText(applicationName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        pickHour.setOnPickChangeListener(new PickerView.OnPickerListener() {
            @Override
            public void onPicked(int selected) {
                tvTimeHour.setVisibility(View.VISIBLE);
                tvTimeHour.setText(selected + " hour");
                hour = selected;
            }

            // Only settled selections count. Positions passed while scrolling are ignored.
            @Override
            public void onPicking(int selected) {

            }
        });
        pickMin.setOnPickChangeListener(new PickerView.OnPickerListener() {
            @Override
            public void onPicked(int selected) {
                tvTimeMin.setVisibility(View.VISIBLE);
                tvTimeMin.setText(selected + " min");
                min = selected;
            }

            @Override
            public void onPicking(int selected) {

            }
        });
        // Finishing from here bypasses onOptionsItemSelected and onBackPressed, so the limit that
        // was just removed is not written back.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharePreLimit.getInstance(AddLimitActivity.this).removeAppLimit(packageName);
                finish();
            }
        });

    }

    /**
     * Hours run from 0 to 11 as strings, so a limit picked here is at most 11 h 59 min.
     */
    private void setPickTimeHour() {
        listHour = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            listHour.add(i + "");

        }
        pickHour.setSelections(listHour, 3);
    }

    private void setPickTimeMin() {
        listMin = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            listMin.add(i + "");

        }
        pickMin.setSelections(listMin, 30);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Saved as total minutes, so 2 h 15 min is stored as 135. The write runs after
                // finish(), which only schedules the close, so it still executes.
                SharePreLimit.getInstance(this).addAppLimit(packageName, hour * 60 + min);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Performs the same save as the up button, for the system back key.
        super.onBackPressed();
        SharePreLimit.getInstance(this).addAppLimit(packageName, hour * 60 + min);
    }
}
