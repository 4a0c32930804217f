/*
 * Long-lived service that listens for a push broadcast, parses its JSON payload and posts a system
 * notification. onCreate registers the inner receiver behind a permission and hands the class to
 * Daemon.run; onDestroy unregisters it and starts the service again. onReceive calls
 * messageHandler, which fills the static fields contentTitle, contentText and messageType, then
 * reads them back to decide whether to notify and which activity to open, so that call must come
 * first.
 */
package com.ralviria.tykj.push.library;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralviria.tykj.Manifest;
import com.ralviria.tykj.R;
import com.ralviria.tykj.push.daemon.Daemon;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class BroadcastReceiverService extends Service {

    MyReceiver myReceiver;
    /**
     * Static, so counting continues across service instances in the same process.
     */
    static int count = 0;
    int icon;
    Class noteClass;
    boolean used = false;
    static String contentTitle, contentText, messageType;
    private static final String TAG = "BroadcastService";

    @Override
    public void onCreate() {
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralviria.tykj_jsict.notification.message");
        // Only senders holding the JPUSH_MESSAGE permission can deliver this action.
        registerReceiver(myReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
        Log.e(TAG, "onCreate: \u6210\u529f");
        Daemon.run(this, BroadcastReceiverService.class,2*60);
    }

    @Override
    public void onStart(Intent intent, int startid) {
        Log.e(TAG, "onStart: \u6210\u529f");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        // Restart the service so it keeps listening for push messages
        Intent intentNote = new Intent(this, BroadcastReceiverService.class);
        startService(intentNote);
        Log.e(TAG, "onDestroy: \u6210\u529f");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Gives 0 for the first message, 1 for the next, and so on; distinct ids keep
            // notifications from replacing each other. The value wraps negative after
            // Integer.MAX_VALUE.
            final int ids = count++;
            String msg = intent.getStringExtra("message");
            Log.e(TAG, "onReceive: " + msg);
            messageHandler(msg);
            // Posts only when messageType is still empty and alert was read. For example, a
            // payload with title and alert but no extras throws at the extras lookup, leaving
            // messageType "" and contentText set, so it is shown. A non-empty MessageType
            // suppresses it.
            if (messageType.equals("") && contentText != null) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(
                        context)
                        .setSmallIcon(R.drawable.push_message_icon)
                        .setContentTitle("\u5929\u7ffc\u770b\u5bb6"
                                + contentTitle)
                        .setContentText(contentText);
                builder.setTicker(contentTitle);
                builder.setAutoCancel(true);
                builder.setDefaults(Notification.DEFAULT_ALL);

                // The branches differ only in the target: IndexActivity in the foreground,
                // MainActivity otherwise.
                if (isAppOnForeground()) {
                    Intent resultIntent = new Intent();
                    resultIntent.setClassName(context,"com.ralviria.tykj.ui.IndexActivity");
                    if (messageType.equals("msg06-1") || messageType.equals("msg06-2") || messageType.equals("msg06-3") || messageType.equals("msg06-4")) {
                        resultIntent.putExtra("push", "1");
                    }else {
                        resultIntent.putExtra("push", "0");
                    }
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request
                    // code, so these extras are the ones delivered.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context, ids, resultIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.setContentIntent(resultPendingIntent);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(ids, builder.build());
                } else {
                    Intent resultIntent = new Intent();
                    resultIntent.setClassName(context,"com.ralviria.tykj.MainActivity");
                    if (messageType.equals("msg06-1") || messageType.equals("msg06-2") || messageType.equals("msg06-3") || messageType.equals("msg06-4")) {
                        resultIntent.putExtra("push", "1");
                    }else {
                        resultIntent.putExtra("push", "0");
                    }
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context, ids, resultIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.setContentIntent(resultPendingIntent);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(ids, builder.build());
                }
            }

        }

        /*
         * Whether this app's process is running in the foreground.
         */
        public boolean isAppOnForeground() {
            // Returns a list of application processes that are running on the
            // device
            ActivityManager activityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();
            // A null list is treated as not in the foreground.
            if (appProcesses == null){
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            return false;
        }
    }

    protected void messageHandler(String msg) {
        // Reset first so a failed parse never keeps the previous message's values. On an
        // exception, fields read before it, in the order title, alert, MessageType, stay set.
        messageType = "";
        contentTitle = null;
        contentText = null;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            contentTitle = jsonObject.getString("title");
            contentText = jsonObject.getString("alert");
            messageType = jsonObject.getJSONObject("extras").getString("MessageType");
        } catch (Exception e) {
            Log.e(TAG, "messageHandler: ", e);
        }
    }

    /**
     * Takes title and text straight from the arguments and leaves messageType unchanged; a null
     * msg throws at split.
     */
    protected void messageHandler(String msg, String s1, String s2) {
        String str[] = msg.split("\"");
        contentTitle = s1;
        contentText = s2;
        Log.e(TAG, "messageHandler: 3");
    }
}
