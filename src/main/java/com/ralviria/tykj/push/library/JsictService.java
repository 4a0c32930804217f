/*
 * Runs a background Android service that keeps a Netty TCP connection open to a push server and
 * turns push broadcasts into status-bar notifications. onCreate reads the device ID and the server
 * settings from manifest meta-data and registers two receivers; onStartCommand starts helper
 * services and queues initConnect. All connection work (the first connect, reconnects, setTag,
 * removeTag) goes through addTask, which submits a runnable at once when the queue is idle or
 * appends it, and runTask, which every caller invokes right after addTask. The channel, the
 * connection flags and the service instance sit in static fields so the static tag methods can
 * reach them.
 */
package com.ralviria.tykj.push.library;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralviria.tykj.Manifest;
import com.ralviria.tykj.R;
import com.ralviria.tykj.push.daemon.Daemon;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class JsictService extends Service {

    private static final String LOGTAG = "JsictService";
    /**
     * One id shared by the foreground calls here and in GrayInnerService, each posting an empty
     * Notification under it.
     */
    private static final int GRAY_SERVICE_ID = -1001;

    /**
     * Last network type seen by jsictReceiver: 1 after mobile data connects, 2 after Wi-Fi
     * connects, 0 when neither is connected. It starts at 2, so a Wi-Fi event alone triggers no
     * reconnect until another state has been recorded.
     */
    int net = 2;
    public static String serverIp;
    private static Integer serverPort;
    /**
     * Built once in initConnect and reused by every later connect call.
     */
    static Bootstrap bootstrap;
    private ChannelFutureListener channelFutureListener;
    static String appKey;
    static String szImeid;
    public static Integer heartbeat;
    private Integer size;
    static Channel channel;
    static ChannelFuture channelFuture;
    /**
     * Set true only by channelFutureListener on a successful connect, and set false on failure and
     * in onDestroy.
     */
    static boolean isConnected = false;
    /**
     * Marks an attempt in progress so connect skips overlapping calls. It is cleared on success,
     * when the network is down, and before each network-change reconnect.
     */
    static Boolean isConnecting = false;
    PushMessageProtocol.PushMessage.Builder builder;
    PushMessageProtocol.PushMessage ps;
    private ExecutorService executorService;
    private Future<?> futureTask;
    /**
     * Pending runnables for addTask and runTask; both this list and running are changed only
     * inside synchronized (taskList).
     */
    private List<Runnable> taskList;
    private boolean running = false;
    private TaskSubmitter taskSubmitter;
    private TaskTracker taskTracker;

    private Timer timer = new Timer();

    private ApplicationInfo appInfo = null;
    TelephonyManager TelephonyMgr = null;
    /**
     * Stays true until initConnect has built the bootstrap, listener and timer. Afterwards
     * initConnect only reconnects, and jsictReceiver ignores network changes while it is still
     * true.
     */
    boolean isFirst = true;

    /**
     * Each received message takes the next value as its notification id and PendingIntent request
     * code. The post-increment gives the first message id 0.
     */
    static int count = 0;

    MyReceiver myReceiver;
    jsictReceiver mJsictReceiver;

    String sendTitle = "hello";
    String sendContent = "庆五一大酬宾";
    String posterUrl = "https://ss0.bdstatic.com/5aV1bjqh_Q23odCf/static/superman/img/logo/bd_logo1_31bdc765.png";
    String fileUrl = "http://www.baidu.com";

    /**
     * Set in onCreate and null before it; setTag and removeTag check it to decide where to run.
     */
    static JsictService jsictService;

    /**
     * These three fields are filled by messageHandler for the broadcast being handled and read
     * right after in MyReceiver.onReceive.
     */
    static String contentTitle;
    static String contentText;
    static String messageType;

    @Override
    public void onCreate() {
        super.onCreate();
        jsictService = this;
        executorService = Executors.newSingleThreadExecutor();
        taskList = new ArrayList();
        taskSubmitter = new TaskSubmitter(this);
        taskTracker = new TaskTracker(this);

        //动态注册接收器
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralviria.tykj_jsict.notification.message");
        // Only senders that hold the app's JPUSH_MESSAGE permission can deliver to myReceiver.
        registerReceiver(myReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);

        /* 获取 IMEID */
        if (TelephonyMgr == null) {
            TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        }
        // The device ID becomes the meid field of every message sent to the server.
        szImeid = TelephonyMgr.getDeviceId();
        Log.e(LOGTAG, "MEID: " + szImeid);

        if (appInfo == null)
            try {
                appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        // getInt returns 0 for any numeric key missing from the meta-data Bundle.
        appKey = appInfo.metaData.getString("com.jsict.APP_KEY");
        serverIp = appInfo.metaData.getString("com.jsict.SERVER_IP");
        serverPort = appInfo.metaData.getInt("com.jsict.SERVER_PORT");
        heartbeat = appInfo.metaData.getInt("com.jsict.HEARTBEAT");
        size = appInfo.metaData.getInt("com.jsict.SIZE");

        mJsictReceiver = new jsictReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity broadcasts drive the type-change reconnects in jsictReceiver.
        registerReceiver(mJsictReceiver, intentFilter);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Below API 18 the service is handed to Daemon.run. From 18 through 24 it starts
        // GrayInnerService and goes foreground with an empty Notification. At 25 and above neither
        // happens.
        if (Build.VERSION.SDK_INT < 18) {
            Daemon.run(this, JsictService.class, 120);
        } else if (Build.VERSION.SDK_INT >= 18 && Build.VERSION.SDK_INT < 25) { // Android 4.3 - 7.1
            //如果SDK版本 >= 18（Android 4.3）
            Intent intentInner = new Intent(this, GrayInnerService.class);
            startService(intentInner);
            startForeground(GRAY_SERVICE_ID, new Notification());
        }

        //守护服务
        if (!BootReceiver.isServiceRunning(getApplicationContext(), "com.hx.jsictlibrary.WatchDogService")) {
            Intent intentService = new Intent(getApplicationContext(), WatchDogService.class);
            startService(intentService);
        } else {
            Log.d(LOGTAG, "WatchDogService is running");
        }

        // The first connect is queued only while disconnected, so repeated start commands do not
        // stack up connection attempts.
        if (!isConnected) {
            addTask(new Thread(new Runnable() {
                @Override
                public void run() {
                    initConnect();
                }
            }));
            runTask();
        }
        ComponentName componentName = new ComponentName(getPackageName(), WatchDogService.class.getName());
        // WatchDogService is forced into the enabled state without killing the app.
        getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Entry point for the app. onCreate runs only if the service is not already alive;
     * onStartCommand runs on every call.
     */
    public static void init(Context context) {
        Intent intent = new Intent(context, JsictService.class);
        context.startService(intent);
    }

    /**
     * Counts the task in taskTracker, then submits it at once if the queue is empty and nothing is
     * marked running; otherwise appends it. A null Future from submit counts as not run, and the
     * count is undone.
     */
    private void addTask(Runnable runnable) {
        Log.d(LOGTAG, "addTask(runnable)...");
        taskTracker.increase();

        synchronized (taskList) {
            if (taskList.isEmpty() && !running) {
                running = true;
                futureTask = taskSubmitter.submit(runnable);
                if (futureTask == null) {
                    taskTracker.decrease();
                }
            } else {
                taskList.add(runnable);
            }
        }
        Log.d(LOGTAG, "addTask(runnable)... done");
    }

    /**
     * Clears running and submits the head of the queue, if there is one, then decreases
     * taskTracker once to balance the increase in addTask. Callers invoke this right after
     * addTask, so the flag resets without waiting for the submitted runnable to finish.
     */
    private void runTask() {
        Log.d(LOGTAG, "runTask()...");
        synchronized (taskList) {
            running = false;
            futureTask = null;
            if (!taskList.isEmpty()) {
                Runnable runnable = taskList.get(0);
                taskList.remove(0);
                running = true;
                futureTask = taskSubmitter.submit(runnable);
                if (futureTask == null) {
                    taskTracker.decrease();
                }
            }
        }
        taskTracker.decrease();
        Log.d(LOGTAG, "runTask()...done");
    }

    /**
     * Once connected, sends a TAG message carrying the given tag. While disconnected, the runnable
     * sleeps 30 s and queues itself again, so it repeats until a connection exists.
     */
    public static void setTag(String str) {
        final String tag = str;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (isConnected) {
                    PushMessageProtocol.PushMessage.Builder builder = PushMessageProtocol.PushMessage.newBuilder();
                    builder.setMeid(szImeid);
                    builder.setAppKey(appKey);
                    builder.setType(PushMessageProtocol.MessageType.TAG);
                    builder.setMessage(tag);
                    PushMessageProtocol.PushMessage ps = builder.build();
                    // The message goes through the channel of the latest connect attempt.
                    channelFuture.channel().writeAndFlush(ps);
                    Log.e(LOGTAG, "setTag: " + tag);
                } else {
                    Log.d(LOGTAG, "连接服务器失败,30s后重新添加Tag");
                    try {
                        Thread.sleep(30000);
                    } catch (Exception e) {
                    }
                    jsictService.addTask(this);
                    jsictService.runTask();
                }
            }
        };
        if (jsictService == null) {//服务尚未创建，按未连接处理，30s后再交给服务
            new Thread(task).start();
        } else {
            jsictService.addTask(task);
            jsictService.runTask();
        }
    }

    /**
     * Works like setTag but sends TAG_REMOVE, with the same 30 s retry loop while disconnected.
     */
    public static void removeTag(String str) {
        final String tag = str;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (isConnected) {
                    PushMessageProtocol.PushMessage.Builder builder = PushMessageProtocol.PushMessage.newBuilder();
                    builder.setMeid(szImeid);
                    builder.setAppKey(appKey);
                    builder.setType(PushMessageProtocol.MessageType.TAG_REMOVE);
                    builder.setMessage(tag);
                    PushMessageProtocol.PushMessage ps = builder.build();
                    channelFuture.channel().writeAndFlush(ps);
                    Log.e(LOGTAG, "removeTag: " + tag);
                } else {
                    Log.d(LOGTAG, "连接服务器失败,30s后重新删除Tag");
                    try {
                        Thread.sleep(30000);
                    } catch (Exception e) {
                    }
                    jsictService.addTask(this);
                    jsictService.runTask();
                }
            }
        };
        if (jsictService == null) {//服务尚未创建，按未连接处理，30s后再交给服务
            new Thread(task).start();
        } else {
            jsictService.addTask(task);
            jsictService.runTask();
        }
    }

    /**
     * The first call builds the bootstrap, the result listener and the status timer, then
     * connects. Every later call just runs connect.
     */
    private void initConnect() {
        if (!isFirst) {//已初始化过，只重连，不再新建线程组和定时任务
            connect();
            return;
        }
        EventLoopGroup workerGroup = new NioEventLoopGroup();
        bootstrap = new Bootstrap();
        bootstrap.group(workerGroup);
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.option(ChannelOption.WRITE_BUFFER_HIGH_WATER_MARK, 32 * 1024);//高水位为32k,超出此值channel的isWritable方法会返回false
        bootstrap.option(ChannelOption.WRITE_BUFFER_LOW_WATER_MARK, 8 * 1024);//低水位为8k,低于此值channel的isWritable方法会返回true
        bootstrap.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);

        bootstrap.option(ChannelOption.SO_BACKLOG, 128);

        // An attempt that does not finish within 3 s fails and lands in the listener's failure
        // branch.
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 3 * 1000);

        // The pipeline handler receives the device ID, app key, size and heartbeat read in
        // onCreate.
        bootstrap.handler(new PushNotificationClientInitializer(getApplicationContext(), szImeid, appKey, size, heartbeat));


        // On success, marks the connection up and sends a CONN message with meid and app key. On
        // failure with the network available, it queues a connect on the channel's event loop 3 s
        // later. With no network it stops, leaving recovery to jsictReceiver or the timer.
        channelFutureListener = new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                Log.d(LOGTAG, "isDone:" + future.isDone() + "     isSuccess:" + future.isSuccess() + "     cause" + future.cause() + "        isCancelled" + future.isCancelled());
                if (future.isSuccess()) {//连接服务器成功
                    isConnecting = false;
                    Log.d(LOGTAG, "连接服务器成功");
                    isConnected = true;
                    builder = PushMessageProtocol.PushMessage.newBuilder();
                    builder.setMeid(szImeid);
                    builder.setAppKey(appKey);
                    builder.setType(PushMessageProtocol.MessageType.CONN);
                    ps = builder.build();
                    channel.writeAndFlush(ps);

                    Log.e(LOGTAG, "meid = " + builder.getMeid());
                    Log.e(LOGTAG, "appkey = " + builder.getAppKey());
                    Log.e(LOGTAG, "apptype = " + builder.getType());
                } else {//连接服务器失败
                    isConnected = false;
                    if (isNetworkConnected()) {
                        Log.d(LOGTAG, "连接服务器失败，尝试重连");
                        //3s后重连
                        future.channel().eventLoop().schedule(new Runnable() {
                            @Override
                            public void run() {
                                addTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        connect();
                                    }
                                });
                                runTask();
                            }
                        }, 3, TimeUnit.SECONDS);
                    } else {
                        isConnecting = false;
                        Log.d(LOGTAG, "网络不可用");
                    }
                }
            }
        };

        connect();
        // Clearing isFirst here lets jsictReceiver react to network changes from now on.
        isFirst = false;

        //定时检查连接状态
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isNetworkConnected()) {
                    if (!isConnected || !channel.isOpen()) {//尝试重连
                        Log.d(LOGTAG, "连接断开，尝试重连");
                        addTask(new Runnable() {
                            @Override
                            public void run() {
                                connect();
                            }
                        });
                        runTask();
                    } else {
                        isConnecting = false;
                        Log.d(LOGTAG, "连接正常");
                    }
                } else {
                    isConnecting = false;
                    Log.d(LOGTAG, "网络不可用");
                }
            }
        }, 10000, 300000);
    }

    /**
     * Starts one asynchronous connection attempt unless one is already marked in progress; the
     * result arrives in channelFutureListener.
     */
    public void connect() {

        synchronized (isConnecting){
            if(isConnecting){
                Log.d(LOGTAG, "正在连接中");
            }else {
                isConnecting=true;

                try {
                    Log.e(LOGTAG, "开始连接");
                    channelFuture = bootstrap.connect(serverIp, serverPort);
                    channelFuture.addListener(channelFutureListener);
                    // channel is taken from the future at once, before the connection has
                    // completed.
                    channel = channelFuture.channel();
                } catch (Exception e) {
                    Log.e(LOGTAG, "连接失败", e);
                    isConnected = false;
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stops the executor, both receivers, the timer and the Netty event loop group. Static fields
     * such as jsictService and channel keep their values.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        executorService.shutdown();
        unregisterReceiver(myReceiver);
        unregisterReceiver(mJsictReceiver);
        timer.cancel();
        if (bootstrap != null) {
            bootstrap.config().group().shutdownGracefully();
        }
        isConnected = false;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public TaskTracker getTaskTracker() {
        return taskTracker;
    }

    /**
     * For each broadcast, parses the JSON into the static fields, drops certain types, and posts a
     * notification. The notification opens IndexActivity when the app is in the foreground and
     * MainActivity otherwise; its "push" extra is "1" for notice and "0" for every other type.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            //消息ID
            final int mId = count++;

            String message = intent.getStringExtra("message");
            Log.e(LOGTAG, "onReceive: " + message);

            messageHandler(message);

            if ("littlered".equals(messageType)) {
            }

            // The littlered and msg06-1 types, and messages without alert text, post nothing.
            // messageHandler resets messageType to "" first, so it is non-null here.
            if (messageType.equals("littlered") || messageType.equals("msg06-1") || contentText == null) {
                return;
            }

            // 此处可以添加不同的message type类型已做不同的消息处理
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.push_message_icon)
                .setContentTitle("天翼看家" + contentTitle)
                .setContentText(contentText);
            builder.setTicker(contentTitle);
            builder.setAutoCancel(true);
            // DEFAULT_ALL applies the default sound, vibration and lights.
            builder.setDefaults(Notification.DEFAULT_ALL);

            if (isAppOnForeground()) {
                //app处于前台
                Intent resultIntent = new Intent();
                resultIntent.setClassName(context, "com.ralviria.tykj.ui.IndexActivity");

                //根据消息类型推送至对应的页面
                if (messageType.equals("notice")) {
                    resultIntent.putExtra("push", "1");
                } else {
                    resultIntent.putExtra("push", "0");
                }

                resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // A distinct request code per message together with FLAG_CANCEL_CURRENT gives each
                // notification its own PendingIntent and extras.
                PendingIntent resultPendingIntent =
                        PendingIntent.getActivity(
                                context,
                                mId,
                                resultIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT
                        );
                builder.setContentIntent(resultPendingIntent);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(mId, builder.build());
            } else {
                //app处于后台，需要重启app，使其处于前台
                Intent resultIntent = new Intent();
                resultIntent.setClassName(context, "com.ralviria.tykj.MainActivity");

                //根据消息类型推送至对应的页面
                if (messageType.equals("notice")) {
                    resultIntent.putExtra("push", "1");
                } else {
                    resultIntent.putExtra("push", "0");
                }

                resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent resultPendingIntent =
                        PendingIntent.getActivity(
                                context,
                                mId,
                                resultIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT
                        );
                builder.setContentIntent(resultPendingIntent);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(mId, builder.build());
            }
        }

        //判断当前app是否处于前台
        public boolean isAppOnForeground() {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();
            if (appProcesses == null)
                return false;

            // True only when a running process has the app's package name and
            // IMPORTANCE_FOREGROUND. A null process list gives false.
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Resets the fields, then reads title, alert and extras.MessageType. For notice it also reads
     * four extras into instance fields. Bad JSON or a missing key jumps to the empty catch and
     * keeps whatever was set before. For example, with title and alert present but no extras,
     * contentText is set while messageType stays "".
     */
    protected void messageHandler(String s) {
        messageType = "";
        contentTitle = null;
        contentText = null;
        try {
            JSONObject json1 = new JSONObject(s);
            contentTitle = json1.getString("title");
            contentText = json1.getString("alert");
            JSONObject json2 = json1.getJSONObject("extras");
            messageType = json2.getString("MessageType");

            if ("notice".equals(messageType)) {
                sendTitle = json2.getString("SendTitle");
                sendContent = json2.getString("SendContent");
                posterUrl = json2.getString("PosterUrl");
                fileUrl = json2.getString("FileUrl");
            }
        } catch (Exception localException) {

        }
    }

    /**
     * Splits s on double quotes into a local array and logs a fixed line; it changes no state.
     */
    protected void messageHandler(String s, String c, String t) {
        String[] stringList = s.split("\"");
        Log.e(LOGTAG, "messageHandler: 3");
    }

    /**
     * jsict广播接收者
     */
    private class jsictReceiver extends BroadcastReceiver {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts until initConnect's first pass has finished.
            if (!isFirst && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                // wifi的连接状态
                NetworkInfo.State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                // 移动网络的连接状态
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // On devices that report no mobile network info, mobile counts as disconnected.
                NetworkInfo.State mobileState = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();

                //net记录上一次的网络类型（初始为2），网络变化时据此判断是否需要重连
                if (net != 1 && wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED == mobileState) {
                    Log.e(LOGTAG, "onReceive: 连上了数据网络");
                    //上一次的网络为WiFi或断网后连上了数据网络，重连
                    isConnecting = false;
                    addTask(new Runnable() {
                        @Override
                        public void run() {
                            connect();
                        }
                    });
                    runTask();
                    net = 1;
                } else if (net != 2 && wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED == wifiState) {//上一次的网络为数据网络或断网后连上了WiFi，重连
                    isConnecting = false;
                    Log.e(LOGTAG, "onReceive: 连上了wifi");
                    addTask(new Runnable() {
                        @Override
                        public void run() {
                            connect();
                        }
                    });
                    runTask();
                    net = 2;
                } else if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED != mobileState) {
                    //断网,设置net为0，表示此时没连接上网
                    net = 0;
                }
            }
        }
    }

    /**
     * Uses the active network; no active network gives false, otherwise its isAvailable result.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Goes foreground under the shared id, then stops itself at once.
     */
    public static class GrayInnerService extends Service {
        public GrayInnerService() {
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(GRAY_SERVICE_ID, new Notification());

            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Binding is not supported and throws.
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
}
