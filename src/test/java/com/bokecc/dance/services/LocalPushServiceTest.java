package com.bokecc.dance.services;

import static org.junit.Assert.assertEquals;

import com.bokecc.dance.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;

/** The local push service checks in one loop however often it is started, and the loop ends with the service. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocalPushServiceTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** Live threads running the service's check loop. */
    private static long checkLoops() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(LocalPushService.class.getName() + "$"))).count(); // its Runnable
    }

    @Test
    public void startedTwiceChecksInOneLoopThatEndsWithTheService() throws Exception {
        ServiceController<LocalPushService> service = Robolectric.buildService(LocalPushService.class)
                .create().startCommand(0, 1).startCommand(0, 2);
        Thread.sleep(300); // the loops are in their wait
        assertEquals(1, checkLoops());
        service.destroy();
        for (int i = 0; i < 50 && checkLoops() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, checkLoops());
    }
}
