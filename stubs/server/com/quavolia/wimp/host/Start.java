package com.quavolia.wimp.host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bririzo.offer.host.OfferHost;
import com.bririzo.offer.host.OfferServer;
import com.quavolia.wimp.ChannelXml;
import com.quavolia.wimp.WimpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part only: starts the stand-in servers on 127.0.0.1, points the settings at them,
 * launches WimpActivity (create, start, resume, visible) and prints what the launch produced.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The statistics server stand-in (stat.server.host / stat.server.port). */
    public static final StatServer stats = new StatServer();

    /** Starts the stand-in servers and launches the game as its host does. */
    public static ActivityController<WimpActivity> launch() {
        stats.start();
        OfferServer.start();
        OfferHost.newProcess();
        return Robolectric.buildActivity(WimpActivity.class).setup();
    }

    @Test
    public void run() {
        Activity game = launch().get();
        View content = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("content view: " + content.getClass().getName());
        System.out.println("channel read from /mmiap.xml: " + ChannelXml.getMMChannel());
        System.out.println("engine stand-in was given:\n" + EngineLog.given());
    }
}
