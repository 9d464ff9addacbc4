package com.calrolix.smile.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calrolix.smile.service.SmileService;
import com.quavolia.wimp.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JPushInterfaceTest {

    /** The launch's init starts the push service; the service's start reaches PushWorker, which the hidden strings stop. */
    @Test
    public void launchStartsThePushServiceWhichReachesTheWorker() {
        Application app = Start.launch().get().getApplication();

        Intent started = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> SmileService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();

        Robolectric.buildService(SmileService.class, started).create().startCommand(0, 1);
        String log = ShadowLog.getLogsForTag("smile").toString();
        assertTrue(log, log.contains("SmileService.startWorker"));
    }
}
