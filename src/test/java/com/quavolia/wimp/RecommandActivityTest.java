/*
 * Starts RecommandActivity from an explicit intent and checks that its WebView loaded the page at
 * the server named by the recommand.server system property, with osType and channel in the query.
 * It then calls the WebViewClient's shouldOverrideUrlLoading directly and expects that link to
 * leave the WebView as an ACTION_VIEW intent carrying the same URL.
 */
package com.quavolia.wimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommandActivityTest {

    @Test
    public void loadsTheChannelsPageAndOpensLinksInTheBrowser() {
        Context app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, RecommandActivity.class);
        // resolveActivity returns null when the activity is not declared, so this fails before
        // setup would.
        assertNotNull(app.getPackageManager().resolveActivity(start, 0));
        RecommandActivity page = Robolectric.buildActivity(RecommandActivity.class, start).setup().get();

        WebView web = page.findViewById(R.id.web_view_id);
        // If the recommand.server property is unset, the expected string begins with "null" and
        // will not match a real server.
        assertEquals(System.getProperty("recommand.server") + "/hengping.jsp?osType=0&channel=0000000000",
                shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.studio.example/game2");
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.studio.example/game2", link.getDataString());
    }
}
