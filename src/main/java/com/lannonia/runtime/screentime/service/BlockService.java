package com.lannonia.runtime.screentime.service;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.lannonia.runtime.screentime.SharePreLock;

/**
 * About once a second, from onStartCommand until onDestroy, checks the app in the foreground and
 * sends it home when the lock store holds it and the subclass's rule gives a reason to block it.
 */
public abstract class BlockService extends Service {
    private static final long PERIOD = 1000;
    // The foreground app is the one of the latest move to the foreground, however long ago, as
    // long as no other app came after it; a day back is far enough to find it.
    private static final long RECENT = 24 * 60 * 60 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running = false;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            String packageName = getForegroundApp();
            if (packageName != null && !packageName.equals(getPackageName())
                    && SharePreLock.getInstance(BlockService.this).getAppLock(packageName)) {
                String reason = blockReason(packageName);
                if (reason != null) {
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(home);
                    Toast.makeText(BlockService.this, reason, Toast.LENGTH_SHORT).show();
                }
            }
            handler.postDelayed(this, PERIOD);
        }
    };

    /**
     * The Toast text that tells why this locked app is sent home now, or null to leave it.
     */
    protected abstract String blockReason(String packageName);

    private String getForegroundApp() {
        UsageStatsManager manager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = manager.queryEvents(now - RECENT, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String packageName = null;
        long latest = Long.MIN_VALUE;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND && event.getTimeStamp() >= latest) {
                latest = event.getTimeStamp();
                packageName = event.getPackageName();
            }
        }
        return packageName;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            handler.post(check);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
