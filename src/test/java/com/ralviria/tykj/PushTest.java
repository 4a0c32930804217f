package com.ralviria.tykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;


import com.ralviria.stub.PushServerStub;
import com.ralviria.tykj.push.library.BroadcastReceiverService;
import com.ralviria.tykj.push.library.Constants;
import com.ralviria.tykj.push.library.JsictService;
import com.ralviria.tykj.push.library.PushMessageProtocol.MessageType;
import com.ralviria.tykj.push.library.PushMessageProtocol.PushMessage;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String IMEI = "860000000000001";

    private Context app;
    private NotificationManager notifications;
    private PushServerStub server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        server = new PushServerStub(PushServerStub.PORT).start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // the client sees the connection drop and marks itself disconnected for the next test
        waitFor(() -> !isConnected());
    }

    @Test
    public void serviceConnectsAndPushShowsNotificationOpeningIndex() throws Exception {
        Robolectric.buildService(JsictService.class).create().startCommand(0, 1);
        waitFor(() -> server.clients().contains(IMEI));
        PushMessage conn = server.received().get(0);
        assertEquals(MessageType.CONN, conn.getType());
        assertEquals("tykj-app-key", conn.getAppKey());

        JsictService.setTag("user1");
        waitFor(() -> server.tags().contains("user1"));

        assertEquals(1, server.push(push("门铃", "有人按门铃", "notice")));
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("天翼看家门铃", shadowOf(n).getContentTitle().toString());
        assertEquals("有人按门铃", shadowOf(n).getContentText().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.ralviria.tykj.ui.IndexActivity", tap.getComponent().getClassName());
        assertEquals("1", tap.getStringExtra("push"));
    }

    @Test
    public void pushInBackgroundOpensMainActivity() throws Exception {
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(proc));
        Robolectric.buildService(JsictService.class).create();
        app.sendBroadcast(message(push("告警", "移动侦测", "msg06-2")));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        Intent tap = shadowOf(all.get(0).contentIntent).getSavedIntent();
        assertEquals("com.ralviria.tykj.MainActivity", tap.getComponent().getClassName());
        assertEquals("0", tap.getStringExtra("push"));
    }

    @Test
    public void messageTypesDecideWhichReceiverNotifies() throws Exception {
        Robolectric.buildService(JsictService.class).create();
        Robolectric.buildService(BroadcastReceiverService.class).create();
        // littlered and msg06-1 are silent in both receivers
        app.sendBroadcast(message(push("红点", "a", "littlered")));
        app.sendBroadcast(message(push("告警", "b", "msg06-1")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // a typed message: only JsictService notifies
        app.sendBroadcast(message(push("告警", "c", "msg06-3")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // no type at all (no crash, not the previous type): both receivers notify
        app.sendBroadcast(message("{\"title\":\"t\",\"alert\":\"d\",\"extras\":{}}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void bootBroadcastStartsPushService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf((Application) app).getNextStartedService();
        assertNotNull(started);
        assertEquals(JsictService.class.getName(), started.getComponent().getClassName());
    }

    private static String push(String title, String alert, String type) {
        return "{\"title\":\"" + title + "\",\"alert\":\"" + alert + "\",\"extras\":{\"MessageType\":\"" + type + "\"}}";
    }

    private static Intent message(String json) {
        return new Intent(Constants.RECEIVE_ACTION).putExtra("message", json);
    }

    private static boolean isConnected() throws Exception {
        java.lang.reflect.Field f = JsictService.class.getDeclaredField("isConnected");
        f.setAccessible(true);
        return f.getBoolean(null);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
