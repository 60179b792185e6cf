/*
 * Shows today's per-app foreground usage as a chart and a total, and routes taps to the downtime,
 * time-limit, allowed-apps and chart screens or toggles the two blocking services. onCreate asks
 * for runtime, overlay and usage-access permissions. onResume loads the "data" preferences and the
 * editor that every later click handler and dialog reads or writes, so those handlers depend on
 * onResume having run. When a password is stored, each protected action first opens a four-digit
 * unlock keypad, and the chosen action waits in type until checkPassItem matches the entry. A
 * second keypad sets a new password in two phases, and both keypads drive the same four
 * progress-dot fields.
 */
package com.lannonia.runtime.screentime.activity;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lannonia.runtime.screentime.AppUtil;
import com.lannonia.runtime.screentime.R;
import com.lannonia.runtime.screentime.SharePreAllow;
import com.lannonia.runtime.screentime.SharePreLock;
import com.lannonia.runtime.screentime.data.AppInfo;
import com.lannonia.runtime.screentime.data.TimeApp;
import com.lannonia.runtime.screentime.service.LimitService;
import com.lannonia.runtime.screentime.service.MyService;
import com.github.mikephil.charting.charts.BarChart;
import com.lib.jsdk.callback.OnRegisterListner;
import com.lib.jsdk.sdk.JSdk;

import company.librate.RateDialog;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSION = 209;
    /**
     * Requested as one batch in onCreate on Android 6.0 and later; onRequestPermissionsResult then
     * checks all five of these one by one before relaunching.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.GET_TASKS, Manifest.permission.WAKE_LOCK};
    /**
     * Request code for the usage-access settings screen; onActivityResult switches on it to show
     * the explanation dialog again while access is still missing.
     */
    private static final int REQUEST_CODE_PERMISSION_USAGE_STATS = 123;
    /**
     * Assigned in onResume from the private "data" file, so each click handler reads values as
     * they were at the last return to this screen.
     */
    private SharedPreferences preferences;
    /**
     * Kept so onRequestPermissionsResult can start the same intent again once every requested
     * permission is granted.
     */
    private Intent startIntent;
    private ImageView imPolicy;
    private BarChart chartMain;
    private RateDialog rateDialog;
    private Dialog dialog;
    private TextView tvAllow;
    private TextView tvDown;
    private TextView tvLimit;
    private TextView tvPass;
    private TextView tvToday;
    private TextView tvSubLimit;
    private TextView tvSubAllow;
    private TextView tvSumTime;
    private TextView tvTurnoff;
    private TextView tvReport;
    private TextView tvReportItem;
    /**
     * Progress dots of whichever keypad dialog was opened last; showDialogPass and showDialogItem
     * both reassign these four fields, so setImNull, checkIm and the update methods act on that
     * dialog.
     */
    private ImageView check1;
    private ImageView check2;
    private ImageView check3;
    private ImageView check4;
    /**
     * First-phase digits of the set-password keypad; checkPass switches to confirmation when this
     * reaches four characters.
     */
    private String pass;
    /**
     * True while the set-password keypad writes into repass instead of pass.
     */
    private boolean isConfirm = false;
    private String repass;
    private TextView subDowntime;
    /**
     * Created in onResume together with preferences; turnoff, checkPassItem and checkConfirm write
     * through it.
     */
    private SharedPreferences.Editor editor;
    private LinearLayout lyChart;
    private LinearLayout lyAllow;
    private LinearLayout lyDowntime;
    private LinearLayout lyLimit;
    /**
     * Mirrors the "ISTURNON" preference: onResume loads it and turnoff flips it and saves it back.
     */
    private boolean isTurnOn = false;
    /**
     * The two service intents are built once in onCreate and reused by turnoff and onResume to
     * start and stop the services.
     */
    private Intent downtimeIntent;
    private Intent limitIntent;
    private Boolean isPass = false;
    /**
     * Action picked by a tap before the unlock keypad opens, read by checkPassItem when the fourth
     * digit arrives; the values follow the list above checkPassItem.
     */
    private int type;
    private ArrayList<TimeApp> listTime = new ArrayList<>();
    /**
     * Filled from AppUtil in onCreate; turnoff walks it to decide which packages go on the lock
     * list.
     */
    private ArrayList<AppInfo> listApp = new ArrayList<>();
    /**
     * Stored password, copied from preferences in onResume and again just before each unlock
     * keypad opens.
     */
    private String mPass;
    private Dialog dialogPass;
    /**
     * Digits typed into the unlock keypad, reset each time showDialogItem builds the dialog.
     */
    private String checkpass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registers with the JSdk library on every creation, passing the app name; the success
        // callback is empty, so nothing here waits on the result.
        new JSdk().register(this, false, "developer@mail.example", getString(R.string.app_name), "https://api.example/jsdk/first-open", new OnRegisterListner() {
            @Override
            public void onSuccess() {
            }
        });
        // Consulted by onBackPressed to decide whether back shows the rate prompt or leaves.
        rateDialog = new RateDialog(this, "", true);
        startIntent = getIntent();
        initView();
        // Runtime permission requests exist only from Android 6.0 (API 23); request code 0 is not
        // tested in onRequestPermissionsResult, which reacts to any result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSIONS, 0);
        }

        // Both intents must exist before onResume runs, because onResume may call startService
        // with them straight away.
        downtimeIntent = new Intent(this, MyService.class);
        limitIntent = new Intent(this, LimitService.class);
        // Installed apps are read once here, so turnoff works on the list as it was at creation.
        listApp = AppUtil.getListApp(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Drawing over other apps is a separate special permission that is not part of the
            // runtime batch above, so it is checked on its own.
            if (!Settings.canDrawOverlays(this)) {
                AlertDialog alertDialog = (new AlertDialog.Builder(this)).setTitle("Notification").setMessage("Application need manager overlay permission, you can turn on this permission ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens the system overlay settings for this package; onActivityResult has
                        // no case for request code 2, so returning from there triggers nothing in
                        // this class.
                        startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())), 2);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                alertDialog.show();
                // The buttons exist only after show(), so colours can be set only at this point.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            }
        }

        // Usage access is checked after the overlay prompt, so on a first launch both dialogs can
        // be open at the same time.
        if (!checkPermissionUsageStats()) {
            showDialogPerUsageStats();
        }
    }

    /**
     * Explains why usage access is needed; the only buttons either open the usage-access settings
     * or close the activity.
     */
    private void showDialogPerUsageStats() {
        AlertDialog alertDialog = (new AlertDialog.Builder(this))
                .setTitle("Permission PACKAGE_USAGE_STATS")
                .setMessage("Request compulsive permission ")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                        // onActivityResult switches on this request code to check access again.
                        startActivityForResult(intent, REQUEST_CODE_PERMISSION_USAGE_STATS);
                    }
                }).setNegativeButton("Finish", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining closes the main screen instead of leaving it open without
                        // usage data.
                        finish();
                    }
                }).create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    /**
     * Asks AppOpsManager for this app's usage-stats mode. MODE_DEFAULT means no explicit app-op
     * decision, so it falls back to the PACKAGE_USAGE_STATS permission check; for any other mode
     * only MODE_ALLOWED counts, so MODE_IGNORED or MODE_ERRORED give false.
     */
    private boolean checkPermissionUsageStats() {
        AppOpsManager appOpsManager;
        int statsMode;

        appOpsManager = (AppOpsManager) this.getSystemService(Context.APP_OPS_SERVICE);
        statsMode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), this.getPackageName());
        boolean granted = false;
        if (statsMode == AppOpsManager.MODE_DEFAULT) {
            granted = (this.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
        } else {
            granted = (statsMode == AppOpsManager.MODE_ALLOWED);
        }

        return granted;
    }

    /**
     * Runs after setContentView; every clickable view on the main screen shares lsLayout, which
     * tells them apart by view id.
     */
    private void initView() {
        imPolicy = findViewById(R.id.imPolicy);
        imPolicy.setOnClickListener(lsLayout);
        tvDown = findViewById(R.id.tvDown);
        tvSubLimit = findViewById(R.id.tvSubLimit);
        tvLimit = findViewById(R.id.tvLimit);
        tvAllow = findViewById(R.id.tvAllow);
        tvSubAllow = findViewById(R.id.tvSubAllow);
        tvToday = findViewById(R.id.tvToday);
        chartMain = findViewById(R.id.chartMain);

        tvSumTime = findViewById(R.id.tvSumtime);
        lyChart = findViewById(R.id.lyChart);
        lyAllow = findViewById(R.id.lyAllow);
        lyDowntime = findViewById(R.id.lyDowntime);
        lyLimit = findViewById(R.id.lyLimit);
        tvPass = findViewById(R.id.tvPass);
        tvTurnoff = findViewById(R.id.tvTurnOff);

        subDowntime = findViewById(R.id.subDowntime);
        // setFont uses the text views found above, so it has to come after those lookups.
        setFont();
        lyLimit.setOnClickListener(lsLayout);
        lyDowntime.setOnClickListener(lsLayout);
        lyAllow.setOnClickListener(lsLayout);
        lyChart.setOnClickListener(lsLayout);
        tvSumTime.setOnClickListener(lsLayout);
        tvPass.setOnClickListener(lsLayout);
        tvTurnoff.setOnClickListener(lsLayout);
    }

    /**
     * Loads both asset fonts on each call: the medium one for the today header and the regular one
     * for the other labels.
     */
    private void setFont() {
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Medium.ttf");
        Typeface face2 = Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Regular.ttf");
        tvToday.setTypeface(face);
        tvSumTime.setTypeface(face2);
        tvPass.setTypeface(face2);
        tvTurnoff.setTypeface(face2);
        subDowntime.setTypeface(face2);
        tvDown.setTypeface(face2);
        tvAllow.setTypeface(face2);
        tvSubAllow.setTypeface(face2);
        tvLimit.setTypeface(face2);
        tvSubLimit.setTypeface(face2);
    }

    /**
     * Toggles screen time. Turning on adds every installed app not marked allowed to the lock list
     * with true, then starts both services; for example, with three apps of which one is allowed,
     * two packages are added. Turning off only stops the two services and leaves the lock entries
     * in place.
     */
    private void turnoff() {
        if (isTurnOn) {
            isTurnOn = false;
            tvTurnoff.setText("Turn On Screen Time");
            stopService(downtimeIntent);
            stopService(limitIntent);
        } else {
            isTurnOn = true;
            tvTurnoff.setText("Turn Off Screen Time");
            for (AppInfo info : listApp) {
                if (!SharePreAllow.getInstance(this).getAppAllow(info.getPackageName())) {
                    SharePreLock.getInstance(this).addAppLock(info.getPackageName(), true);
                }
            }
            startService(downtimeIntent);
            startService(limitIntent);
        }
        // commit writes synchronously, so the next onResume reads the new "ISTURNON" value.
        editor.putBoolean("ISTURNON", isTurnOn);
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        // Back shows the rate dialog until RateDialog reports that the user has rated; only after
        // that does back leave normally.
        if (!rateDialog.isRate()) {
            rateDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * This dialog sets a new password in two phases. First four digits are entered into pass, then
     * they are entered again into repass for confirmation. isConfirm selects which buffer the
     * keypad writes to.
     */
    private void showDialogPass() {
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password);
        // Not cancelable, so the back key cannot close it; only imClose or a confirmed match in
        // checkConfirm dismisses it.
        dialog.setCancelable(false);
        // Both buffers and the phase are reset for each new dialog, so a dialog closed during
        // confirmation does not leave the next one in that phase.
        pass = "";
        repass = "";
        isConfirm = false;
        TextView num1 = dialog.findViewById(R.id.num1);
        TextView num0 = dialog.findViewById(R.id.num0);
        TextView num2 = dialog.findViewById(R.id.num2);
        TextView num3 = dialog.findViewById(R.id.num3);
        TextView num4 = dialog.findViewById(R.id.num4);
        TextView num5 = dialog.findViewById(R.id.num5);
        TextView num6 = dialog.findViewById(R.id.num6);
        TextView num7 = dialog.findViewById(R.id.num7);
        TextView num8 = dialog.findViewById(R.id.num8);
        TextView num9 = dialog.findViewById(R.id.num9);
        TextView tvClear = dialog.findViewById(R.id.tvClear);
        TextView tvDel = dialog.findViewById(R.id.tvDel);
        TextView name = dialog.findViewById(R.id.name);
        ImageView imClose = dialog.findViewById(R.id.imClose);
        // Kept in a field because checkPass and checkConfirm write their prompts to this label.
        tvReport = dialog.findViewById(R.id.tvReport);

        setFontDialog(num0, num1, num2, num3, num4, num5, num6, num7, num8, num9, tvClear, tvDel, tvReport, name);


        // Rebinding the shared dot fields to this dialog is what makes the dot helpers update it
        // rather than a keypad opened earlier.
        check1 = dialog.findViewById(R.id.im1);
        check2 = dialog.findViewById(R.id.im2);
        check3 = dialog.findViewById(R.id.im3);
        check4 = dialog.findViewById(R.id.im4);

        num0.setOnClickListener(lsPass);
        num1.setOnClickListener(lsPass);
        num2.setOnClickListener(lsPass);
        num3.setOnClickListener(lsPass);
        num4.setOnClickListener(lsPass);
        num5.setOnClickListener(lsPass);
        num6.setOnClickListener(lsPass);
        num7.setOnClickListener(lsPass);
        num8.setOnClickListener(lsPass);
        num9.setOnClickListener(lsPass);
        imClose.setOnClickListener(lsPass);
        tvClear.setOnClickListener(lsPass);
        tvDel.setOnClickListener(lsPass);


        dialog.show();
    }

    /**
     * Regular font for the digits, clear, delete and report labels, and the medium font for the
     * title view.
     */
    private void setFontDialog(TextView num0, TextView num1, TextView num2, TextView num3, TextView num4, TextView num5, TextView num6, TextView num7, TextView num8, TextView num9, TextView tvClear, TextView tvDel, TextView tvReport, TextView name) {
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Regular.ttf");
        num0.setTypeface(face);
        num1.setTypeface(face);
        num2.setTypeface(face);
        num3.setTypeface(face);
        num4.setTypeface(face);
        num5.setTypeface(face);
        num6.setTypeface(face);
        num7.setTypeface(face);
        num8.setTypeface(face);
        num9.setTypeface(face);
        tvClear.setTypeface(face);
        tvDel.setTypeface(face);
        tvReport.setTypeface(face);
        name.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Medium.ttf"));
    }

    /**
     * Builds the unlock keypad for a protected action. checkpass is reset and the dot fields are
     * rebound to this dialog, and lsPassItem handles every key. It is not cancelable, so it closes
     * only through imClose or a correct entry.
     */
    private void showDialogItem() {
        dialogPass = new Dialog(this);
        dialogPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPass.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPass.setContentView(R.layout.dialog_open_pass);
        dialogPass.setCancelable(false);
        checkpass = "";
        TextView num1 = dialogPass.findViewById(R.id.num1);
        TextView num0 = dialogPass.findViewById(R.id.num0);
        TextView num2 = dialogPass.findViewById(R.id.num2);
        TextView num3 = dialogPass.findViewById(R.id.num3);
        TextView num4 = dialogPass.findViewById(R.id.num4);
        TextView num5 = dialogPass.findViewById(R.id.num5);
        TextView num6 = dialogPass.findViewById(R.id.num6);
        TextView num7 = dialogPass.findViewById(R.id.num7);
        TextView num8 = dialogPass.findViewById(R.id.num8);
        TextView num9 = dialogPass.findViewById(R.id.num9);
        TextView tvClear = dialogPass.findViewById(R.id.tvClear);
        TextView tvDel = dialogPass.findViewById(R.id.tvDel);
        TextView name = dialogPass.findViewById(R.id.name);

        check1 = dialogPass.findViewById(R.id.im1);
        check2 = dialogPass.findViewById(R.id.im2);
        check3 = dialogPass.findViewById(R.id.im3);
        check4 = dialogPass.findViewById(R.id.im4);
        ImageView imClose = dialogPass.findViewById(R.id.imClose);
        tvReportItem = dialogPass.findViewById(R.id.tvReport);

        setFontDialog(num0, num1, num2, num3, num4, num5, num6, num7, num8, num9, tvClear, tvDel, tvReportItem, name);


        num0.setOnClickListener(lsPassItem);
        num1.setOnClickListener(lsPassItem);
        num2.setOnClickListener(lsPassItem);
        num3.setOnClickListener(lsPassItem);
        num4.setOnClickListener(lsPassItem);
        num5.setOnClickListener(lsPassItem);
        num6.setOnClickListener(lsPassItem);
        num7.setOnClickListener(lsPassItem);
        num8.setOnClickListener(lsPassItem);
        num9.setOnClickListener(lsPassItem);
        imClose.setOnClickListener(lsPassItem);
        tvClear.setOnClickListener(lsPassItem);
        tvDel.setOnClickListener(lsPassItem);


        dialogPass.show();
    }

    // index: 1 downtime, 2 time limit, 3 allowed apps, 4 remove password, 5 toggle screen time
    private boolean checkPassItem(int index) {
        // Nothing happens until the fourth digit. checkpass never grows past four here, because a
        // fourth digit either dismisses the dialog or clears the buffer. Example: stored "1234",
        // typed "1243", so the buffer is emptied, the dots cleared and "Try again!" shown.
        if (checkpass.length() == 4) {
            if (checkpass.equals(mPass)) {
                switch (index) {
                    case 1:
                        startActivity(new Intent(this, DowntimeActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(this, TimeLimitActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(this, AllowActivity.class));
                        break;
                    // Only the flag is cleared. Every protected tap reads the flag first, so the
                    // old password string is ignored until checkConfirm saves a new one.
                    case 4:
                        editor.putBoolean("checkpassword", false);
                        tvPass.setText("Set password");
                        editor.commit();
                        break;
                    case 5:
                        // Runs the same toggle as an unprotected tap on the turn-off label.
                        turnoff();
                        break;
                }
                // The keypad is dismissed for every index once the entry matches, including the
                // ones that open another screen.
                dialogPass.dismiss();
            } else {
                checkpass = "";
                setImNull();
                tvReportItem.setText("Try again!");
            }
        }
        return false;
    }

    private View.OnClickListener lsLayout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each protected case reads "checkpassword" fresh. If it is set, the case loads the
            // password, records the action in type and opens the unlock keypad; otherwise it
            // performs the action directly.
            switch (v.getId()) {
                case R.id.tvSumtime:
                    startActivity(new Intent(MainActivity.this, ChartActivity.class));
                    break;
                case R.id.lyLimit:
                    isPass = preferences.getBoolean("checkpassword", false);
                    if (isPass) {
                        mPass = preferences.getString("password", "");
                        type = 2;
                        showDialogItem();
                    } else {
                        startActivity(new Intent(MainActivity.this, TimeLimitActivity.class));
                    }
                    break;
                case R.id.lyDowntime:
                    isPass = preferences.getBoolean("checkpassword", false);
                    if (isPass) {
                        mPass = preferences.getString("password", "");
                        type = 1;
                        showDialogItem();
                    } else {
                        // Only this unprotected path uses startActivityForResult with code 1, so
                        // only here can onActivityResult update the downtime label; the unlock
                        // path in checkPassItem uses plain startActivity.
                        startActivityForResult(new Intent(MainActivity.this, DowntimeActivity.class), 1);
                    }
                    break;
                case R.id.lyAllow:
                    isPass = preferences.getBoolean("checkpassword", false);
                    if (isPass) {
                        mPass = preferences.getString("password", "");
                        type = 3;
                        showDialogItem();
                    } else {
                        startActivity(new Intent(MainActivity.this, AllowActivity.class));
                    }
                    break;
                // The same label both sets and removes a password: with one stored, unlocking
                // removes it (type 4); without one, the set-password keypad opens.
                case R.id.tvPass:
                    isPass = preferences.getBoolean("checkpassword", false);
                    if (isPass) {
                        mPass = preferences.getString("password", "");
                        type = 4;
                        showDialogItem();
                    } else {
                        showDialogPass();
                    }
                    break;
                case R.id.tvTurnOff:
                    isPass = preferences.getBoolean("checkpassword", false);
                    if (isPass) {
                        mPass = preferences.getString("password", "");
                        type = 5;
                        showDialogItem();
                    } else {
                        turnoff();
                    }
                    break;
                case R.id.imPolicy:
                    // The policy string resource is opened with ACTION_VIEW by whichever app
                    // handles that URI.
                    Uri webpage = Uri.parse(getString(R.string.policy));
                    startActivity(new Intent(Intent.ACTION_VIEW, webpage));
                    break;
            }
        }
    };

    private View.OnClickListener lsPassItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tvClear:
                    checkpass = "";
                    setImNull();
                    break;
                // checkIm gets the length before trimming, which is the position of the last
                // filled dot. Example: "123" calls checkIm(3), check3 is emptied and the buffer
                // becomes "12".
                case R.id.tvDel:
                    if (checkpass.length() > 0) {
                        checkIm(checkpass.length());
                        checkpass = checkpass.substring(0, checkpass.length() - 1);
                    }
                    break;
                // Each digit appends first, then checks; checkPassItem acts only once the length
                // reaches four.
                case R.id.num0:
                    updatePassItem(0);
                    checkPassItem(type);
                    break;
                case R.id.num1:
                    updatePassItem(1);
                    checkPassItem(type);
                    break;
                case R.id.num2:
                    updatePassItem(2);
                    checkPassItem(type);

                    break;
                case R.id.num3:
                    updatePassItem(3);
                    checkPassItem(type);

                    break;
                case R.id.num4:
                    updatePassItem(4);
                    checkPassItem(type);

                    break;
                case R.id.num5:
                    updatePassItem(5);
                    checkPassItem(type);

                    break;
                case R.id.num6:
                    updatePassItem(6);
                    checkPassItem(type);

                    break;
                case R.id.num7:
                    updatePassItem(7);
                    checkPassItem(type);

                    break;
                case R.id.num8:
                    updatePassItem(8);
                    checkPassItem(type);

                    break;
                case R.id.num9:
                    updatePassItem(9);
                    checkPassItem(type);
                    break;
                case R.id.imClose:
                    // Closes without acting; type keeps its value, but the next protected tap
                    // overwrites it before the keypad can reopen.
                    dialogPass.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Result code 1 and the "TIME" extra are what this code expects from
                // DowntimeActivity; the text becomes the downtime subtitle.
                if (resultCode == 1) {
                    String time = data.getStringExtra("TIME");
                    subDowntime.setText(time);
                }
                break;
            case REQUEST_CODE_PERMISSION_USAGE_STATS:
                // Usage access is checked again on return, and the explanation dialog comes back
                // while it is still not granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (!checkPermissionUsageStats()) {
                        showDialogPerUsageStats();
                    }
                }
                break;

        }
    }

    /**
     * A default of -1 marks a key that was never saved. The subtitle is reset to "Downtime" only
     * when all four are unset; otherwise the current text is kept, for example a value written by
     * onActivityResult.
     */
    private void getDowntime() {
        int hourend = preferences.getInt("hourend", -1);
        int minend = preferences.getInt("minend", -1);
        int hourstart = preferences.getInt("hourstart", -1);
        int minstart = preferences.getInt("minstart", -1);
        if (hourend == -1 && minend == -1 && hourstart == -1 && minstart == -1)
            subDowntime.setText("Downtime");
    }

    /**
     * Empties all four dots; used when a buffer is cleared, on a wrong entry and when switching to
     * the confirmation phase.
     */
    private void setImNull() {
        check1.setImageResource(R.drawable.circlenull);
        check2.setImageResource(R.drawable.circlenull);
        check3.setImageResource(R.drawable.circlenull);
        check4.setImageResource(R.drawable.circlenull);
    }

    /**
     * Empties the single dot at the given position; any length outside 1 to 4 leaves every dot
     * unchanged.
     */
    private void checkIm(int length) {
        switch (length) {
            case 1:
                check1.setImageResource(R.drawable.circlenull);
                break;
            case 2:
                check2.setImageResource(R.drawable.circlenull);
                break;
            case 3:
                check3.setImageResource(R.drawable.circlenull);
                break;
            case 4:
                check4.setImageResource(R.drawable.circlenull);
                break;
        }
    }

    /**
     * Appends the digit and fills the dot at the new length. Example: pass "12" plus 7 gives "127"
     * and fills check3. checkPass switches phase at four characters, so pass stops there in this
     * flow.
     */
    private void updatePass(int digit) {
        if (pass.length() < 5) {
            pass = pass + digit;
            switch (pass.length()) {
                case 1:
                    check1.setImageResource(R.drawable.circlefull);
                    break;
                case 2:
                    check2.setImageResource(R.drawable.circlefull);
                    break;
                case 3:
                    check3.setImageResource(R.drawable.circlefull);
                    break;
                case 4:
                    check4.setImageResource(R.drawable.circlefull);
                    break;
            }
        }
    }

    /**
     * Same as updatePass, but for the unlock buffer; checkPassItem empties or accepts it at four
     * characters.
     */
    private void updatePassItem(int digit) {
        if (checkpass.length() < 5) {
            checkpass = checkpass + digit;
            switch (checkpass.length()) {
                case 1:
                    check1.setImageResource(R.drawable.circlefull);
                    break;
                case 2:
                    check2.setImageResource(R.drawable.circlefull);
                    break;
                case 3:
                    check3.setImageResource(R.drawable.circlefull);
                    break;
                case 4:
                    check4.setImageResource(R.drawable.circlefull);
                    break;
            }
        }
    }

    /**
     * Same as updatePass, but for repass; it can reuse the four dots because checkPass emptied
     * them when the phase changed.
     */
    private void updateConfirm(int digit) {
        if (repass.length() < 5) {
            repass = repass + digit;
            switch (repass.length()) {
                case 1:
                    check1.setImageResource(R.drawable.circlefull);
                    break;
                case 2:
                    check2.setImageResource(R.drawable.circlefull);
                    break;
                case 3:
                    check3.setImageResource(R.drawable.circlefull);
                    break;
                case 4:
                    check4.setImageResource(R.drawable.circlefull);
                    break;
            }
        }
    }

    /**
     * At four digits it switches the keypad to confirmation: dots cleared, prompt changed, and
     * later digits go to repass.
     */
    private void checkPass() {
        if (pass.length() == 4) {
            tvReport.setText("Confim");
            setImNull();
            isConfirm = true;
        }
    }

    /**
     * Saves only when both entries match. Example: pass "1234" and repass "1235" shows "Again";
     * typing "1234" next saves it.
     */
    private void checkConfirm() {
        if (repass.length() == 4) {
            if (repass.equals(pass)) {
                tvReport.setText("true");
                isConfirm = false;
                // The dialog closes first, then the password and the flag are committed; with the
                // flag true, every protected tap now needs the unlock keypad.
                dialog.dismiss();
                editor.putString("password", pass);
                editor.putBoolean("checkpassword", true);
                editor.commit();
                tvPass.setText("Cancel Password");
                Toast.makeText(this, "Set password success!", Toast.LENGTH_LONG).show();
            } else {
                tvReport.setText("Again");
                // Only repass is cleared and isConfirm stays true, so just the confirmation is
                // typed again while pass is kept.
                repass = "";
                setImNull();
            }
        }
    }

    /**
     * Every key is routed by isConfirm: clear, delete and digits act on repass during confirmation
     * and on pass otherwise.
     */
    private View.OnClickListener lsPass = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tvClear:
                    if (isConfirm) {
                        repass = "";
                        setImNull();
                    } else {

                        pass = "";
                        setImNull();
                    }
                    break;
                case R.id.tvDel:
                    if (isConfirm) {
                        if (repass.length() > 0) {
                            checkIm(repass.length());
                            repass = repass.substring(0, repass.length() - 1);
                        }
                    } else {

                        if (pass.length() > 0) {
                            checkIm(pass.length());
                            pass = pass.substring(0, pass.length() - 1);
                        }
                    }
                    break;
                case R.id.num0:
                    if (!isConfirm) {
                        updatePass(0);
                        checkPass();
                    } else {
                        updateConfirm(0);
                        checkConfirm();
                    }
                    break;
                case R.id.num1:
                    if (!isConfirm) {
                        updatePass(1);
                        checkPass();
                    } else {
                        updateConfirm(1);
                        checkConfirm();
                    }
                    break;
                case R.id.num2:
                    if (!isConfirm) {
                        updatePass(2);
                        checkPass();
                    } else {
                        updateConfirm(2);
                        checkConfirm();
                    }
                    break;
                case R.id.num3:
                    if (!isConfirm) {
                        updatePass(3);
                        checkPass();
                    } else {
                        updateConfirm(3);
                        checkConfirm();
                    }
                    break;
                case R.id.num4:
                    if (!isConfirm) {
                        updatePass(4);
                        checkPass();
                    } else {
                        updateConfirm(4);
                        checkConfirm();
                    }

                    break;
                case R.id.num5:
                    if (!isConfirm) {
                        updatePass(5);
                        checkPass();
                    } else {
                        updateConfirm(5);
                        checkConfirm();
                    }
                    break;
                case R.id.num6:
                    if (!isConfirm) {
                        updatePass(6);
                        checkPass();
                    } else {
                        updateConfirm(6);
                        checkConfirm();
                    }
                    break;
                case R.id.num7:
                    if (!isConfirm) {
                        updatePass(7);
                        checkPass();
                    } else {
                        updateConfirm(7);
                        checkConfirm();
                    }
                    break;
                case R.id.num8:
                    if (!isConfirm) {
                        updatePass(8);
                        checkPass();
                    } else {
                        updateConfirm(8);
                        checkConfirm();
                    }
                    break;
                case R.id.num9:
                    if (!isConfirm) {
                        updatePass(9);
                        checkPass();
                    } else {
                        updateConfirm(9);
                        checkConfirm();
                    }
                    break;
                case R.id.imClose:
                    // Nothing is saved on close; showDialogPass resets both buffers and the phase
                    // the next time it opens.
                    dialog.dismiss();
                    break;

            }
        }
    };


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onResume() {
        super.onResume();
        // preferences and editor are created again on every resume; the click handlers and dialogs
        // use these instances.
        preferences = getSharedPreferences("data", MODE_PRIVATE);
        editor = preferences.edit();
        // The password label is refreshed from the stored flag each time, so it reflects changes
        // made while another screen was open.
        isPass = preferences.getBoolean("checkpassword", false);
        if (isPass) {
            mPass = preferences.getString("password", "");
            tvPass.setText("Cancel Password");
        } else {
            tvPass.setText("Set Password");

        }
        // Refreshes the downtime subtitle after a return from DowntimeActivity or any other
        // screen.
        getDowntime();
        isTurnOn = preferences.getBoolean("ISTURNON", false);
        // While screen time is saved as on, both services are started on every resume; starting a
        // service that is already running delivers another start command rather than creating a
        // second instance.
        if (isTurnOn) {
            tvTurnoff.setText("Turn Off Screen Time");
            startService(downtimeIntent);
            startService(limitIntent);
        } else {
            tvTurnoff.setText("Turn On Screen Time");
        }

        listTime = AppUtil.getScreenTime(MainActivity.this);
        // Usage is sorted with AppUtil's comparator before the chart is built from the same list.
        Collections.sort(listTime, new AppUtil.ForegroundTimeComparator());
        // Total foreground time in milliseconds across the list. Example: entries of 60000 and
        // 30000 give 90000, which AppUtil.converttoTime turns into the label text.
        long summ = 0;
        AppUtil.setupChart(chartMain, listTime);
        for (TimeApp item : listTime) {
            summ += item.getUsageStats().getTotalTimeInForeground();
        }
        tvSumTime.setText(AppUtil.converttoTime(summ));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first result serves as a quick test. All five permissions are then checked
        // individually, and only when every one is granted does the launching intent start again;
        // otherwise no relaunch happens.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_TASKS) == PackageManager.PERMISSION_GRANTED)) {
                // This starts the intent that launched this activity again as single top, so the
                // screen on top is resumed with the permissions in place and no copy is stacked.
                startActivity(startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        } else
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
    }
}
