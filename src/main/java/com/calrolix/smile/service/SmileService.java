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
 * The push service: holds the push connection state and login identity and runs PushWorker.
 */
public class SmileService extends Service {

    /**
     * 5 minutes.
     */
    private static final long CHECK_INTERVAL = 5 * 60 * 1000L;

    /** Push server address: settings push.server.host (name or IP) and push.server.port; the code names none. */
    static String serverHost = System.getProperty("push.server.host");

    /**
     * Copied once at class load; a later change to serverHost does not change it.
     */
    static String serverIp = serverHost;

    /**
     * 0 when the setting is missing.
     */
    static int serverPort = Integer.getInteger("push.server.port", 0);

    static boolean heartbeatEnabled = true;

    long accountId;

    String credential;

    /**
     * Volatile, so a write on one thread is seen by the others at once.
     */
    volatile int connHandle;

    /**
     * One shared buffer; handlePush reads its first length bytes, so length must not exceed 8192.
     */
    final byte[] recvBuffer = new byte[8192];

    boolean relogin;

    /** 0 when logged in, -1 otherwise. */
    volatile int loginState = -1;

    private PushWorker worker;

    private Handler handler;

    /** Starts the worker once the last one has ended. */
    private final Runnable connectTask = new Runnable() {
        // Runs on the main looper; it keeps polling every second until the old worker's thread has
        // ended.
        public void run() {
            if (worker != null && worker.isAlive())
                handler.postDelayed(this, 1000L); // the last connection is still closing
            else
                startWorker();
        }
    };

    private final Runnable checkTask = new Runnable() {
        public void run() {
            // startWorker checks for a live worker, so this only revives a dead connection.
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
        // START_STICKY makes the system restart the service after killing it, with a null intent;
        // the intent is not used here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Starts a connection unless one is running. */
    private void startWorker() {
        // At most one worker runs at a time.
        if (worker != null && worker.isAlive())
            return;
        try {
            worker = new PushWorker(this);
            worker.start();
        } catch (LinkageError e) {
            // PushWorker's hidden strings fail its class initialiser: push stays off, the app runs on.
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
    }

    void onConnectionClosed() {
        loginState = -1;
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
        // Each sign of life pushes the check back, so it runs only after 5 minutes of silence.
        scheduleCheck(CHECK_INTERVAL);
    }

    void onLoginSucceeded() {
        Logger.info();
    }

    void onLoginRefused() {
        Logger.warn();
    }

    void scheduleRetry(long delayMillis) {
        // Removing first leaves a single pending retry; a new call replaces the earlier delay.
        handler.removeCallbacks(connectTask);
        handler.postDelayed(connectTask, delayMillis);
    }

    /** After the delay, starts the worker again unless it still runs. */
    void scheduleCheck(long delayMillis) {
        handler.removeCallbacks(checkTask);
        handler.postDelayed(checkTask, delayMillis);
    }

    /** Hands the message of the given length in recvBuffer to the app's receivers. */
    void handlePush(int length) {
        Intent intent = new Intent("com.calrolix.smile.intent.MESSAGE");
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("message", ByteCodec.readString(recvBuffer, 0, length));
        // Only receivers that hold this permission get the message.
        sendBroadcast(intent, getPackageName() + ".permission.JPUSH_MESSAGE");
    }
}
