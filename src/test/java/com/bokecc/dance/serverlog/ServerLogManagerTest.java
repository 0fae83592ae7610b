package com.bokecc.dance.serverlog;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bokecc.dance.AppHost;
import com.bokecc.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** An event is kept in the Room event_log.db, and the periodic flush uploads it to the log host. */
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
    public void savedEventIsFlushedToTheLogHost() throws Exception {
        ServerLogManager.saveEvent("log?event=e_mypage_banner_view&p=P044", 1765843200L);
        ServerLogManager.schedulePeriodicFlush(); // first flush 5 s later
        boolean uploaded = false;
        for (int i = 0; i < 100 && !uploaded; i++) {
            Thread.sleep(100);
            for (JsonObject o : StubServer.store().all("logs")) {
                uploaded |= o.has("data") && o.getAsJsonObject("data").has("event")
                        && "e_mypage_banner_view".equals(o.getAsJsonObject("data").get("event").getAsString());
            }
        }
        assertTrue(uploaded);
        assertTrue(app.getDatabasePath("event_log.db").exists());
    }
}
