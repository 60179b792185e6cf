/*
 * Lets the user turn a daily downtime window on or off and choose its start and end with two time
 * pickers. The on/off state and both times, as text and as hour/minute ints, live in the private
 * "data" preferences. onCreate reads them back when "downtime" is true; otherwise the ints keep
 * their defaults of 8:00 and 10:00. Picker changes only update the labels and the ints. Nothing is
 * saved until the user leaves by the back key or the up arrow, and both call returnActivity to
 * write the preferences and then finish with result code 1.
 */
package com.lannonia.runtime.screentime.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.lannonia.runtime.screentime.R;
import com.lannonia.runtime.screentime.service.MyService;

public class DowntimeActivity extends AppCompatActivity {
    private TimePicker tpStart,tpEnd;
    private TextView tvTimeEnd,tvTimeStart,tvEnd,tvStart,tvTool,tvDown;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    private ImageView imSwitch;
    /**
     * Current switch position; it decides whether lyControl is shown and what returnActivity
     * saves.
     */
    private boolean isControl = false;
    private LinearLayout lyEnd,lyStart;
    private CardView lyControl;
    private View view1,view2;
    private String timeStart,timeEnd;
    private Toolbar toolbar;
    private boolean isDowntime;
    private SharedPreferences pre;
    /**
     * Chosen start and end as hour and minute; the defaults stand only when downtime was off,
     * because a saved state overwrites them in onCreate.
     */
    private int hourS = 8;
    private int minS = 0;
    private int hourE = 10;
    private int minE = 0;
    private SharedPreferences.Editor editor;

    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downtime);
        initView();
        intent = new Intent( this,  MyService.class );
        pre = getSharedPreferences("data",MODE_PRIVATE);
        editor = pre.edit();
        // Restore path: isControl follows the saved flag, so leaving without touching the switch
        // saves the same on/off state again.
        isDowntime = pre.getBoolean("downtime",false);
        if(isDowntime){
            isControl = true;
            timeEnd = pre.getString("timeend","");
            timeStart = pre.getString("timestart","");
            // -1 is only a fallback for a missing key; returnActivity writes all four ints
            // whenever it saves an on state.
            hourE = pre.getInt("hourend",-1);
            minE = pre.getInt("minend",-1);
            hourS = pre.getInt("hourstart",-1);
            minS = pre.getInt("minstart",-1);
            // Only the labels get the saved text; the pickers are not moved to the saved times
            // here.
            tvTimeEnd.setText(timeEnd);
            tvTimeStart.setText(timeStart);
            lyControl.setVisibility(View.VISIBLE);
            imSwitch.setImageResource(R.drawable.on);
        }else {
            isControl = false;
            lyControl.setVisibility(View.GONE);
            imSwitch.setImageResource(R.drawable.off);
        }
        // The pickers report every change, and the label text and the ints are kept in step so
        // returnActivity can save both forms.
        tpStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                // Minutes are padded to two digits, so 9:05 shows as "9:05". This string is what
                // gets stored and returned.
                tvTimeStart.setText(hourOfDay+(minute<10?":0":":")+minute);
                hourS = hourOfDay;
                minS = minute;
            }
        });
        tpEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                // Same format for the end time; for example, hour 22 and minute 30 give "22:30".
                tvTimeEnd.setText(hourOfDay+(minute<10?":0":":")+minute);
                hourE = hourOfDay;
                minE = minute;
            }
        });

    }

    /**
     * Binds views, sets up the toolbar with an up arrow and no title, applies fonts and attaches
     * the shared click listener; onCreate calls it first because everything after it uses these
     * views.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tpStart = findViewById(R.id.tpStart);
        tpEnd = findViewById(R.id.tpEnd);
        tvTimeEnd = findViewById(R.id.tvTimeEnd);
        tvTimeStart = findViewById(R.id.tvTimeStart);
        imSwitch = findViewById(R.id.imSwitch);
        lyEnd = findViewById(R.id.lyEnd);
        lyStart = findViewById(R.id.lyStart);
        lyControl = findViewById(R.id.lyControl);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        tvEnd = findViewById(R.id.tvEnd);
        tvStart = findViewById(R.id.tvStart);
        tvTool = toolbar.findViewById(R.id.tvToolbar);
        tvDown = findViewById(R.id.tvDown);
        tvTool.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Quicksand-Medium.ttf"));
        tvStart.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Quicksand-Regular.ttf"));
        tvEnd.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Quicksand-Regular.ttf"));
        tvTimeEnd.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Quicksand-Regular.ttf"));
        tvStart.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Quicksand-Regular.ttf"));
        tvTimeStart.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Quicksand-Regular.ttf"));
        tvDown.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Quicksand-Regular.ttf"));
        imSwitch.setOnClickListener(lsClick);
        lyStart.setOnClickListener(lsClick);
        lyEnd.setOnClickListener(lsClick);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The up arrow saves and returns exactly as the back key does, so both exits leave the
            // same preferences and result.
            case android.R.id.home:{
                Intent intent = new Intent();
                // returnActivity fills the intent's extras first; setResult then hands the intent
                // to the caller with code 1 before the screen closes.
                returnActivity(intent);
                setResult(1,intent);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        returnActivity(intent);
        setResult(1,intent);
        finish();
    }


    /**
     * Saves state according to isControl. When on, it stores both display strings and the four
     * hour and minute ints, and sets "TIME" to start-end, e.g. "8:00-10:00". When off, it resets the
     * ints to -1, adds no "TIME" extra and leaves the stored strings as they were.
     */
    private void returnActivity(Intent intent){
        if(isControl){
            editor.putBoolean("downtime",true);
            editor.putString("timestart",tvTimeStart.getText().toString());
            editor.putString("timeend",tvTimeEnd.getText().toString());

            editor.putInt("hourstart",hourS);
            editor.putInt("minstart",minS);
            editor.putInt("hourend",hourE);
            editor.putInt("minend",minE);
            // commit writes synchronously, so the values are stored before finish runs.
            editor.commit();

            // Built from the labels, so the caller gets the same strings that were saved above.
            intent.putExtra("TIME",tvTimeStart.getText().toString()+"-"+tvTimeEnd.getText().toString());
        }else {
            editor.putBoolean("downtime",false);
            editor.putInt("hourstart",-1);
            editor.putInt("minstart",-1);
            editor.putInt("hourend",-1);
            editor.putInt("minend",-1);
            editor.commit();
        }
    }

    /**
     * One listener serves the switch and both time rows, dispatched by view id. The switch flips
     * isControl and shows or hides the time controls. Tapping a row shows that row's picker, hides
     * the other one and sets view1 and view2 to opposite visibilities.
     */
    private View.OnClickListener lsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imSwitch: {
                    if (isControl) {
                        isControl = false;
                        lyControl.setVisibility(View.GONE);
                        imSwitch.setImageResource(R.drawable.off);
                    } else {
                        isControl = true;
                        lyControl.setVisibility(View.VISIBLE);
                        imSwitch.setImageResource(R.drawable.on);
                    }
                }
                break;
                case R.id.lyStart: {
                    tpStart.setVisibility(View.VISIBLE);
                    tpEnd.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.VISIBLE);
                }
                break;
                case R.id.lyEnd: {
                    tpStart.setVisibility(View.GONE);
                    tpEnd.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.GONE);
                }
            }
        }
    };
}
