package com.dalvirix.jiofi_manager.Options;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.dalvirix.jiofi_manager.helper.NotificationHelper;

/**
 * Started with the first anti-lost notification: after Wait_For_Ring_on_AntiLost seconds it shows
 * the final, ringing one, unless that was cancelled meanwhile, then stops itself.
 */
public class Sound_AntiLost extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                NotificationHelper.AntiLost_ShowNotification_Final(Sound_AntiLost.this);
                stopSelf();
            }
        }, NotificationHelper.Wait_For_Ring_on_AntiLost * 1000);
        return START_NOT_STICKY;
    }
}
