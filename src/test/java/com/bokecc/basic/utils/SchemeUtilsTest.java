package com.bokecc.basic.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Links: the app's ixdatia:// links are trusted and open the screen the manifest gives their host; web urls are left to the web view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchemeUtilsTest {

    @Test
    public void ixdatiaLinkOpensItsScreenWebAndForeignLinksDoNot() {
        Application app = RuntimeEnvironment.getApplication();
        String link = "ixdatia://fans?type=0&scene=push";
        assertTrue(SchemeUtils.isSchemeUrl(link));
        assertTrue(SchemeUtils.isTrustedUrl(link));
        assertTrue(SchemeUtils.isTrustedUrl("https://m.example/page"));
        assertFalse(SchemeUtils.isTrustedUrl("https://evil-example.com/page"));

        assertFalse(SchemeUtils.handleScheme(app, "https://m.example/page"));
        assertTrue(SchemeUtils.handleScheme(app, link));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(link, started.getDataString());
        assertEquals("com.bokecc.dance.activity.FansActivity", started.resolveActivity(app.getPackageManager()).getClassName());

        assertTrue(SchemeUtils.handleScheme(app, "otherapp://x")); // dealt with here, but no app opens it
        assertFalse(SchemeUtils.openScheme(app, "otherapp://x"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
