package com.quavolia.wimp;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.quavolia.wimp.host.EngineLog;
import com.quavolia.wimp.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WimpActivityTest {

    @Test
    public void launchShowsTheEngineSurfaceAndHandsItTheAssets() {
        EngineLog.clear();
        WimpActivity game = Start.launch().get();

        assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof WimpView);
        String given = EngineLog.given();
        assertTrue(given, given.contains("setAssetManager") && given.contains("onPause(false)"));
    }
}
