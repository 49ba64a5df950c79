package com.cylazo.service.hwr.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HwrServer;

@RunWith(RobolectricTestRunner.class)
public class EngineFactoryTest {

    @Test
    public void serverEngineRecognisesOverTheServer() throws Exception {
        HwrServer server = new HwrServer();
        System.setProperty("hwr.server.host", "127.0.0.1");
        System.setProperty("hwr.server.port", String.valueOf(server.getPort()));
        try {
            HWR engine = EngineFactory.createEngine(EngineFactory.newServerCreate, (o, arg) -> { });
            final CountDownLatch session = new CountDownLatch(1), closed = new CountDownLatch(1);
            engine.setOnConnectionChangedListener(new OnConnectionChangedListener() {
                @Override
                public void onSessionCreated() {
                    session.countDown();
                }

                @Override
                public void onSessionTerminated() {
                    closed.countDown();
                }
            });
            engine.setEnginePriority(HWR.ENGINE_PRIORITY_SERVER_FORCE);
            long setting = engine.createSettingObject();
            engine.setCandidateSize(setting, 2);
            engine.addLanguage(setting, HWR.DLANG_ENGLISH, HWR.DTYPE_LOWERCASE);
            assertEquals(0, engine.setAttribute(setting));
            long ink = engine.createInkObject();
            for (int[] stroke : new int[][]{{10, 0, 10, 50, 10, 100}, {200, 10, 250, 10, 300, 10}}) {
                for (int i = 0; i < stroke.length; i += 2) engine.addPoint(ink, stroke[i], stroke[i + 1]);
                engine.endStroke(ink);
            }
            long result = engine.createResultObject();
            assertEquals(HWR.ERR_INVALID_INSTANCE, engine.recognizeWithContext(ink, result));

            assertTrue(engine.connectServer());
            assertTrue(session.await(10, TimeUnit.SECONDS));
            assertEquals(HWR.ERR_SUCCESS, engine.recognizeWithContext(ink, result));
            assertEquals(1, engine.getLineSize(result));
            long line = engine.getLine(result, 0);
            assertEquals(2, engine.getBlockSize(line));
            String[] first = new String[2];
            for (int j = 0; j < 2; j++) {
                long block = engine.getBlock(line, j);
                int[] strokes = new int[1];
                engine.getStrokeIndices(block, strokes, 1);
                assertArrayEquals(new int[]{j}, strokes);
                assertEquals(2, engine.getCandidateSize(block));
                first[j] = engine.getCandidate(block, 0);
            }
            assertNotEquals(first[0], first[1]);
            engine.disConnectServer();
            assertTrue(closed.await(10, TimeUnit.SECONDS));
        } finally {
            server.close();
        }
    }
}
