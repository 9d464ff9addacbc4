package com.calrolix.smile.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calrolix.smile.service.SmileService;

/**
 * The app's entry to the push client.
 */
public final class JPushInterface {

    /** Starts the push service, which connects in its own worker thread. */
    public static void init(Context context) {
        // Every call sends a start command, but the service starts a worker only when none is
        // alive.
        context.startService(new Intent(context, SmileService.class));
    }

    /** The push connection does not depend on the app's activities: nothing to do. */
    public static void activityStarted(Activity activity) {
    }

    /** As activityStarted. */
    public static void activityStopped(Activity activity) {
    }
}
