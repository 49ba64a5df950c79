/*
 * Runs a handwriting engine from EngineFactory against a local HwrServer, whose address reaches
 * the engine through the hwr.server.host and hwr.server.port system properties. Creation with an
 * unreadable licence path reports an authorization failure, yet settings, ink and result objects
 * can still be built. Connecting then ends in onSessionFailed rather than onSessionCreated, and
 * recognition is refused. Forcing server priority turns that refusal into an invalid-instance
 * error. The server is closed in finally, so a failed assertion does not leave it listening.
 */
package com.cylazo.service.hwr.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HwrServer;

@RunWith(RobolectricTestRunner.class)
public class EngineFactoryTest {

    @Test
    public void withoutLicenceTheServerRefusesTheSessionAndRecognitionIsRefused() throws Exception {
        HwrServer server = new HwrServer();
        // These properties are set before the engine is created and connected, so the connection
        // goes to the local server's port.
        System.setProperty("hwr.server.host", "127.0.0.1");
        System.setProperty("hwr.server.port", String.valueOf(server.getPort()));
        try {
            HWR engine = EngineFactory.createEngine(EngineFactory.newServerCreate, (o, arg) -> { });
            assertEquals(HWR.ERR_AUTHORIZATION_FAIL, engine.create("/nonexistent/licence".toCharArray()));
            final CountDownLatch failed = new CountDownLatch(1);
            final AtomicBoolean created = new AtomicBoolean();
            engine.setOnConnectionChangedListener(new OnConnectionChangedListener() {
                @Override
                public void onSessionCreated() {
                    created.set(true);
                }

                @Override
                public void onSessionFailed(int reason) {
                    failed.countDown();
                }
            });
            long setting = engine.createSettingObject();
            engine.addLanguage(setting, HWR.DLANG_ENGLISH, HWR.DTYPE_LOWERCASE);
            assertEquals(HWR.ERR_SUCCESS, engine.setAttribute(setting));
            long ink = engine.createInkObject();
            // The three points, (10, 0), (10, 50) and (10, 100), form one vertical stroke.
            for (int y = 0; y <= 100; y += 50) assertTrue(engine.addPoint(ink, 10, y));
            assertTrue(engine.endStroke(ink));
            long result = engine.createResultObject();

            assertTrue(engine.connectServer());
            // A true return only starts the attempt, and the outcome arrives on the listener, so
            // the test waits up to ten seconds for the failure callback.
            assertTrue(failed.await(10, TimeUnit.SECONDS));
            assertFalse(created.get());
            assertEquals(HWR.ERR_AUTHORIZATION_FAIL, engine.recognizeWithContext(ink, result));
            // A refused recognition leaves the result object with no lines.
            assertEquals(0, engine.getLineSize(result));
            // With server priority forced, the same ink and result are rejected as an invalid
            // instance instead of as an authorization failure.
            engine.setEnginePriority(HWR.ENGINE_PRIORITY_SERVER_FORCE);
            assertEquals(HWR.ERR_INVALID_INSTANCE, engine.recognizeWithContext(ink, result));
        } finally {
            server.close();
        }
    }
}
