/*
 * On each start, checks whether JsictService is running and initialises it if not, then re-arms a
 * 120-second Daemon alarm that starts this service again.
 */
package com.ralviria.tykj.push.library;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralviria.tykj.push.daemon.Daemon;

/**
 * 守护服务：JsictService不在运行时重新启动它
 */
public class WatchDogService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!BootReceiver.isServiceRunning(getApplicationContext(), JsictService.class.getName())) {
            JsictService.init(getApplicationContext());
        }
        Daemon.run(this, WatchDogService.class, 120);
        // START_STICKY asks Android to recreate the service after it is killed, which adds a
        // second path besides the alarm.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
