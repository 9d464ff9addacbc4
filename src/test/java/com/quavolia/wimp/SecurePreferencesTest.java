/*
 * Writes one entry through SecurePreferences into two separate preference files, one built with
 * the last argument true and one with false, then reads the raw SharedPreferences. With true,
 * neither the stored key nor the stored value is the plain text; with false, the key stays
 * readable while the value still differs from the plain text.
 */
package com.quavolia.wimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void storedKeysAndValuesAreNotThePlainOnes() {
        new SecurePreferences(app, "hashed", "secret", true).put("lives", "12");
        new SecurePreferences(app, "plainKeys", "secret", false).put("lives", "12");

        Map<String, ?> hashed = app.getSharedPreferences("hashed", Context.MODE_PRIVATE).getAll();
        // Exactly one entry, since this test's single put is the only write to that file.
        assertEquals(1, hashed.size());
        Map.Entry<String, ?> entry = hashed.entrySet().iterator().next();
        assertFalse(entry.getKey().contains("lives"));
        assertNotEquals("12", entry.getValue().toString());

        Map<String, ?> plainKeys = app.getSharedPreferences("plainKeys", Context.MODE_PRIVATE).getAll();
        assertTrue(plainKeys.containsKey("lives"));
        assertNotEquals("12", plainKeys.get("lives").toString());
    }
}
