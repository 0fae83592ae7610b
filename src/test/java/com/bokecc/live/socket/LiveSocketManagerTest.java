package com.bokecc.live.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.utils.experiment.ExperimentConfigStore;
import com.bokecc.dance.AppHost;
import com.bokecc.dance.Screens;
import com.bokecc.stubserver.StubServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.concurrent.TimeUnit;

/**
 * The app-wide TD channel socket: the launch's start step (GlobalApplication.onCreate) connects once the stored
 * experiment config turns td_channel on, pings every heart_time seconds, and reconnects after the server drops it.
 * The heartbeat's clock (RxJava's computation scheduler) is moved by the test.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the manager is a process-wide object: the first case starts from a fresh one
public class LiveSocketManagerTest {

    private final TestScheduler clock = new TestScheduler();

    @Before
    public void start() throws Exception {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        AppHost.start(); // a first launch: no experiment config stored yet, so its start step opens nothing
    }

    @After
    public void stop() {
        AppHost.stop();
        RxJavaPlugins.reset();
    }

    @Test
    public void connectsPingsAndReconnectsAfterTheServerDropsIt() throws Exception {
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        Screens.idle(3);
        assertEquals(0, StubServer.store().all("socket_pings").size());

        // what SplashActivity stores from the server; the next launch's start step then reads it
        ExperimentConfigStore.saveConfig(ApiRequestHelper.getBasicService2().getExperimentConfig().blockingFirst().getDatas());
        LiveSocketManager.INSTANCE.start();

        clock.advanceTimeBy(29, TimeUnit.SECONDS); // heart_time 30 s
        Screens.idle(3);
        assertEquals(0, StubServer.store().all("socket_pings").size());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertTrue(Screens.until(() -> StubServer.store().all("socket_pings").size() == 1)); // the ping on open
        assertEquals("5e1f0a2b3c4d5e6f", StubServer.store().all("socket_pings").get(0).get("device").getAsString());

        clock.advanceTimeBy(30, TimeUnit.SECONDS); // connected: the beat pings
        assertTrue(Screens.until(() -> StubServer.store().all("socket_pings").size() == 2));

        StubServer.dropAppSockets();
        Screens.idle(5);
        clock.advanceTimeBy(30, TimeUnit.SECONDS); // gone: the beat reconnects, which pings on open
        assertTrue(Screens.until(() -> StubServer.store().all("socket_pings").size() == 3));
    }

    @Test
    public void keepsReconnectingAfterManyShortDrops() throws Exception {
        ExperimentConfigStore.saveConfig(ApiRequestHelper.getBasicService2().getExperimentConfig().blockingFirst().getDatas());
        LiveSocketManager.INSTANCE.start();
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        assertTrue(Screens.until(() -> StubServer.store().all("socket_pings").size() >= 1));

        for (int drop = 1; drop <= 8; drop++) { // each drop is short: the next beat's reconnect opens again
            int pings = drop + 1;
            StubServer.dropAppSockets();
            Screens.idle(5);
            clock.advanceTimeBy(30, TimeUnit.SECONDS);
            assertTrue("reconnect after drop " + drop, Screens.until(() -> StubServer.store().all("socket_pings").size() >= pings));
        }
    }
}
