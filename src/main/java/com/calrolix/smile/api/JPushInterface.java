package com.calrolix.smile.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calrolix.smile.service.SmileService;

/**
 * The app's entry to the push client.
 */
public final class JPushInterface {

    private static int startedActivities;

    /** Starts the push service, which connects in its own worker thread. */
    public static void init(Context context) {
        context.startService(new Intent(context, SmileService.class));
    }

    public static void activityStarted(Activity activity) {
        startedActivities++;
    }

    public static void activityStopped(Activity activity) {
        if (startedActivities > 0)
            startedActivities--;
    }
}
