package com.bokecc.dance.serverlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bokecc.dance.AppHost;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.ixdatia.datasdk.model.AdDataInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Events kept offline reach the log host: ServerLogManager's (Room event_log.db, periodic flush) and TDAppLog's
 * (app_monitor.db, uploaded to log.php).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServerLogManagerTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void savedEventsAreFlushedToTheLogHost() throws Exception {
        ServerLogManager.saveEvent("log?event=e_mypage_banner_view&p=P044", 1765843200L);
        ServerLogManager.schedulePeriodicFlush(); // first flush 5 s later
        AppComponents.getLog().logMap("app_upgrade", java.util.Collections.singletonMap("type", "2"));
        boolean offline = false;
        boolean monitor = false;
        for (int i = 0; i < 100 && !(offline && monitor); i++) {
            Thread.sleep(100);
            for (JsonObject o : StubServer.store().all("logs")) {
                offline |= o.has("data") && o.getAsJsonObject("data").has("event")
                        && "e_mypage_banner_view".equals(o.getAsJsonObject("data").get("event").getAsString());
                monitor |= o.has("key") && "app_upgrade".equals(o.get("key").getAsString());
            }
        }
        assertTrue(offline);
        assertTrue(monitor);
        assertTrue(app.getDatabasePath("event_log.db").exists());
        assertTrue(app.getDatabasePath("app_monitor.db").exists());
    }

    @Test
    public void adStatCarriesTheAdGuuid() throws Exception {
        AdDataInfo ad = new AdDataInfo();
        ad.gid = 7;
        ad.guuid = "a1";
        AdStatLog.reportAd("1", "", ad, "0");
        JsonObject stat = null;
        for (int i = 0; i < 50 && stat == null; i++) {
            Thread.sleep(100);
            for (JsonObject o : StubServer.store().all("logs")) {
                if (o.has("adid") && "7".equals(o.get("adid").getAsString())) {
                    stat = o;
                }
            }
        }
        assertNotNull("ad stat sent", stat);
        assertEquals("a1", stat.has("guuid") ? stat.get("guuid").getAsString() : null);
    }
}
