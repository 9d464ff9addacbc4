package com.bririzo.offer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Host helper for the offer SDK (not part of the app): what the device and the system do around it
 * in Robolectric. It clears the SDK's static state as a new process would have it, runs the
 * services the app starts (one instance per service, as the system keeps them), switches the
 * network as a user would, and opens the activities the app starts.
 */
public final class OfferHost {
    private static final Map<String, Service> services = new HashMap<String, Service>();
    private static int startId;
    /** OfferConnect.finalize() clears the SDK's lists: a dropped instance must never reach the GC. */
    private static final java.util.List<Object> dropped = new java.util.ArrayList<Object>();

    /** A new process of the game on a device with its SD card mounted. */
    public static void newProcess() {
        // Only the SDK statics named below are reset here, while a real new process starts every
        // static field afresh.
        services.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dropped.add(set("com.bririzo.offer.OfferConnect", "instance", null));
        set("com.bririzo.offer.utils.RequestService", "callback", null);
        set("com.bririzo.offer.utils.InstallInfoStore", "filePath", "");
        set("com.bririzo.offer.db.DownloadDbHelper", "instance", null);
        com.bririzo.offer.download.DownloadService.downloaders.clear();
        delete(new File(com.bririzo.offer.data.AppConstant.APP_SD_ROOT_DIR)); // the SD card of the last run
    }

    /** Runs the main looper and the started services until done holds (at most 30 s). */
    public static boolean until(BooleanSupplier done) {
        Application app = RuntimeEnvironment.getApplication();
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                String name = next.getComponent().getClassName();
                Service service = services.get(name);
                if (service == null) {
                    try {
                        service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    services.put(name, service);
                }
                // startId counts on across all services and newProcess calls here, unlike Android,
                // which numbers the starts of each service record from 1 anew.
                service.onStartCommand(next, 0, ++startId);
            }
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The system stops the service (it will be created anew on its next start). */
    public static void stopService(String className) {
        Service service = services.remove(className);
        if (service != null) service.onDestroy();
    }

    /** The user switches the network on or off; the system tells the registered receivers. */
    public static void setOnline(boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, online);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only device
        shadowOf(cm).setActiveNetworkInfo(online ? wifi : null);
        // The broadcast carries no extras here, unlike Android's, which adds EXTRA_NO_CONNECTIVITY
        // once no network is left.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds and shows the activity the app has just started. */
    public static <T extends Activity> T opened(Class<T> activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !activity.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("started " + intent + ", not " + activity.getSimpleName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static Object set(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            Object old = f.get(null);
            f.set(null, value);
            return old;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
