/*
 * Schedules a repeating wake-up alarm that starts the given service every interval seconds, first
 * firing one interval from now.
 */
package com.ralviria.tykj.push.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 守护：每隔interval秒重新启动一次指定的服务，服务被杀死后可以自动拉起
 */
public class Daemon {

    public static void run(Service service, Class<?> daemonServiceClazz, int interval) {
        Intent intent = new Intent(service, daemonServiceClazz);
        // Request code 0 with FLAG_UPDATE_CURRENT gives repeated calls for the same class one
        // shared PendingIntent, so each call replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getService(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        long intervalMillis = interval * 1000L;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + intervalMillis, intervalMillis, pendingIntent);
    }
}
