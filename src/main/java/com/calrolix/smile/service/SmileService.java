package com.calrolix.smile.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.calrolix.smile.codec.ByteCodec;
import com.calrolix.smile.codec.KeyValueBase;
import com.calrolix.smile.codec.Logger;

/**
 * The push service: owns the push connection state and login identity, runs one PushWorker at a
 * time, and connects again when its connection ends.
 */
public class SmileService extends Service {

    /** Broadcast of a received push message, to the app's own receivers. */
    public static final String ACTION_MESSAGE = "com.calrolix.smile.intent.MESSAGE";

    public static final String EXTRA_MESSAGE = "message";

    private static final long RETRY_DELAY = 30 * 1000L;

    private static final long CHECK_INTERVAL = 5 * 60 * 1000L;

    /** Push server address: settings push.server.host (name or IP) and push.server.port; the code names none. */
    static String serverHost = System.getProperty("push.server.host");

    static String serverIp = serverHost;

    static int serverPort = Integer.getInteger("push.server.port", 7123);

    static boolean heartbeatEnabled = true;

    long accountId;

    String credential;

    volatile int connHandle;

    final byte[] recvBuffer = new byte[8192];

    boolean relogin;

    /** 0 when logged in, -1 otherwise. */
    volatile int loginState = -1;

    private volatile boolean refused;

    private volatile boolean retryPending;

    private volatile boolean destroyed;

    private PushWorker worker;

    private Handler handler;

    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            if (worker != null && worker.isAlive()) {
                // the last connection is still closing
                handler.postDelayed(this, 1000L);
                return;
            }
            retryPending = false;
            startWorker();
        }
    };

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            startWorker();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        KeyValueBase.init(this);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startWorker();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (connHandle != 0)
            connHandle = PushProtocol.Close(connHandle);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Starts a connection unless one is running. */
    private void startWorker() {
        if (worker != null && worker.isAlive())
            return;
        try {
            worker = new PushWorker(this);
            worker.start();
        } catch (LinkageError e) {
            // PushWorker's class initialiser fails (ExceptionInInitializerError, later
            // NoClassDefFoundError): push stays off, the app runs on.
            worker = null;
            Logger.error();
        }
    }

    /** Runs on the worker's thread before it connects. */
    static void prepareWorker() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }

    void resetConnection() {
        loginState = -1;
        refused = false;
    }

    void onConnectionClosed() {
        loginState = -1;
        if (!destroyed && !refused && !retryPending)
            scheduleRetry(RETRY_DELAY);
    }

    boolean shouldRelogin() {
        return accountId != 0 && !TextUtils.isEmpty(credential);
    }

    void resetLogin() {
        accountId = 0;
        credential = null;
    }

    void setLoginState(int state) {
        loginState = state;
    }

    /** The connection showed life: check again later that it still runs. */
    void heartbeat() {
        scheduleCheck(CHECK_INTERVAL);
    }

    void onLoginSucceeded() {
        handler.removeCallbacks(connectTask);
        retryPending = false;
    }

    void onLoginRefused() {
        // no automatic reconnect with an identity the server refuses
        refused = true;
    }

    void scheduleRetry(long delayMillis) {
        retryPending = true;
        handler.removeCallbacks(connectTask);
        handler.postDelayed(connectTask, delayMillis);
    }

    void scheduleCheck(long delayMillis) {
        handler.removeCallbacks(checkTask);
        handler.postDelayed(checkTask, delayMillis);
    }

    /** Hands the message of the given length in recvBuffer to the app's receivers. */
    void handlePush(int length) {
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_MESSAGE, ByteCodec.readString(recvBuffer, 0, length));
        sendBroadcast(intent, getPackageName() + ".permission.JPUSH_MESSAGE");
    }
}
