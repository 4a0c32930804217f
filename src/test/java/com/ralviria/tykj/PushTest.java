/*
 * Drives the push client in Robolectric against PushServerStub and ServiceStub, checking four
 * things: a login starts JsictService and BroadcastReceiverService, the service registers this
 * device with the server, pushed JSON becomes notifications, and a tap on a notification opens
 * IndexActivity or MainActivity. Robolectric does not run started services, so each test builds
 * the service it needs. Messages come either from the server or from a Constants.RECEIVE_ACTION
 * broadcast made by message(). The server, the service controller and ServiceStub are shared, and
 * tearDown shuts them down after every test.
 */
package com.ralviria.tykj;

import static com.ralviria.tykj.AccountTest.PASS;
import static com.ralviria.tykj.AccountTest.TEL;
import static com.ralviria.tykj.AccountTest.await;
import static com.ralviria.tykj.AccountTest.click;
import static com.ralviria.tykj.AccountTest.start;
import static com.ralviria.tykj.AccountTest.type;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ralviria.stub.PushServerStub;
import com.ralviria.stub.ServiceStub;
import com.ralviria.tykj.push.library.BroadcastReceiverService;
import com.ralviria.tykj.push.library.Constants;
import com.ralviria.tykj.push.library.JsictService;
import com.ralviria.tykj.push.library.PushMessageProtocol.MessageType;
import com.ralviria.tykj.push.library.PushMessageProtocol.PushMessage;
import com.ralviria.tykj.ui.IndexActivity;
import com.ralviria.tykj.ui.LoginActivity;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Set as the telephony device id in setUp; the tests know the service has connected once this
     * value shows up among the server's clients.
     */
    private static final String IMEI = "860000000000001";

    private Context app;
    private NotificationManager notifications;
    private PushServerStub server;
    /**
     * Held so tearDown can destroy whatever service a test started; the destroy test keeps its own
     * controller and destroys it itself.
     */
    private ServiceController<JsictService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Done before any service is built, because the connection waits compare the server's
        // clients with this id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy(); // its task queue stops, so no reconnecting after the test
        }
        if (server != null) {
            server.stop();
        }
        // Called even in tests that never started ServiceStub.
        ServiceStub.stop();
    }

    @Test
    public void loginStartsPushAndNotificationTapOpensIndex() throws Exception {
        // Listening on the fixed PORT before the push service built below tries to connect.
        server = new PushServerStub(PushServerStub.PORT).start();
        ServiceStub.start().state.addAccount(TEL, PASS);
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.edit_account, TEL);
        type(login, R.id.edit_pass, PASS);
        click(login, R.id.btn_loginIn);
        // The login answers asynchronously, so the main looper is polled until an activity start
        // has been queued.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());

        // the login started the push service and its receiver service; the host runs them
        Intent push = shadowOf((Application) app).getNextStartedService();
        // The services are read back in the order the login started them, push service first and
        // receiver second; the class-name checks below depend on that order.
        Intent note = shadowOf((Application) app).getNextStartedService();
        assertEquals(JsictService.class.getName(), push.getComponent().getClassName());
        assertEquals(BroadcastReceiverService.class.getName(), note.getComponent().getClassName());
        // Each service is created and started from its recorded intent, and the push controller is
        // stored so that tearDown destroys it.
        service = Robolectric.buildService(JsictService.class, push).create().startCommand(0, 1);
        Robolectric.buildService(BroadcastReceiverService.class, note).create().startCommand(0, 1);

        await(() -> server.clients().contains(IMEI));
        // The first message the server received must be the CONN handshake carrying the app key.
        PushMessage conn = server.received().get(0);
        assertEquals(MessageType.CONN, conn.getType());
        assertEquals("tykj-app-key", conn.getAppKey());
        // setTag is static; the wait below shows that the tag reached the server over the open
        // connection.
        JsictService.setTag("user1");
        await(() -> server.tags().contains("user1"));

        // The message has type "notice". The 1 from server.push is checked before waiting for the
        // notification.
        assertEquals(1, server.push(push("门铃", "有人按门铃", "notice")));
        await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(shadowOf(n).getContentTitle().toString().endsWith("门铃"));
        assertEquals("有人按门铃", shadowOf(n).getContentText().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(IndexActivity.class.getName(), tap.getComponent().getClassName());
        // "push" is "1" here, with the app in front; pushInBackgroundOpensMainActivity expects
        // "0".
        assertEquals("1", tap.getStringExtra("push"));

        // the tap reaches the open main screen, which clears the notifications
        Robolectric.buildActivity(IndexActivity.class, next).setup().newIntent(tap);
        // Delivering the tap through newIntent to a set-up IndexActivity must leave no
        // notifications posted.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void phoneWithoutMobileRadioReconnectsWhenWifiReturns() throws Exception {
        server = new PushServerStub(PushServerStub.PORT).start();
        service = Robolectric.buildService(JsictService.class).create().startCommand(0, 1);
        await(() -> server.clients().contains(IMEI));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network info, only wifi decides connectivity.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        shadowOf(wifi).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling here lets the disconnect broadcast be handled while wifi still reads
        // DISCONNECTED, before it is marked connected again.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(wifi).setConnectionStatus(NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two CONN messages in total: the first connect and the reconnect after wifi returns.
        await(() -> server.received().stream().filter(m -> m.getType() == MessageType.CONN).count() == 2);
    }

    @Test
    public void destroyedServiceClosesItsConnectionAndNotifiesNoMore() throws Exception {
        server = new PushServerStub(PushServerStub.PORT).start();
        ServiceController<JsictService> push = Robolectric.buildService(JsictService.class).create().startCommand(0, 1);
        await(() -> server.clients().contains(IMEI));
        // The server must drop the client after destroy, and a later broadcast must raise no
        // notification.
        push.destroy();
        await(() -> server.clients().isEmpty());
        assertEquals(0, notified(push("告警", "a", "msg06-3")));
    }

    @Test
    public void pushInBackgroundOpensMainActivity() throws Exception {
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        // Marks the app's only listed process as cached, so the tap goes to MainActivity instead
        // of IndexActivity.
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(proc));
        // Only created: the message is broadcast directly, so no server is needed.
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
    public void messageTypesDecideWhetherToNotify() {
        String untyped = "{\"title\":\"t\",\"alert\":\"d\",\"extras\":{}}";
        // BroadcastReceiverService notifies only messages without a type
        ServiceController<BroadcastReceiverService> receiver =
                Robolectric.buildService(BroadcastReceiverService.class).create();
        // Counts are cumulative, because notified() returns every notification posted so far.
        assertEquals(0, notified(push("通知", "a", "notice")));
        assertEquals(1, notified(untyped)); // not taken for the previous message's type
        assertEquals(1, notified("not json")); // nor shown with the previous message's text
        receiver.destroy();
        // Destroying the receiver and clearing the notifications lets the JsictService counts
        // start from zero.
        notifications.cancelAll();
        // JsictService: littlered and msg06-1 are silent, other types notify
        Robolectric.buildService(JsictService.class).create();
        // Traced: msg06-1 leaves 0, msg06-3 makes 1, littlered keeps 1, the untyped message makes
        // 2, and non-JSON text keeps 2.
        assertEquals(0, notified(push("告警", "b", "msg06-1")));
        assertEquals(1, notified(push("告警", "c", "msg06-3")));
        assertEquals(1, notified(push("红点", "e", "littlered")));
        assertEquals(2, notified(untyped));
        assertEquals(2, notified("not json"));
    }

    /**
     * Broadcasts the JSON, runs the main looper so receivers handle it, then returns the total of
     * notifications currently posted.
     */
    private int notified(String json) {
        app.sendBroadcast(message(json));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getAllNotifications().size();
    }

    @Test
    public void bootBroadcastStartsPushService() {
        // No service is built, so the boot broadcast alone must start JsictService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf((Application) app).getNextStartedService();
        assertNotNull(started);
        assertEquals(JsictService.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Joins the parts without escaping, so title, alert and type must not contain quotes or
     * backslashes; the type goes under extras.MessageType.
     */
    private static String push(String title, String alert, String type) {
        return "{\"title\":\"" + title + "\",\"alert\":\"" + alert + "\",\"extras\":{\"MessageType\":\"" + type + "\"}}";
    }

    /**
     * The JSON rides as the "message" extra of the receive action that the services listen for.
     */
    private static Intent message(String json) {
        return new Intent(Constants.RECEIVE_ACTION).putExtra("message", json);
    }
}
