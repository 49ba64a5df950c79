/*
 * Robolectric test of the T store purchase path. It checks the exact auth_item JSON the command
 * builder makes, then sends a request through TStoreIAPManager and parses the reply with the
 * shared converter.
 */
package com.cylazo.dionote.iap.tstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cylazo.dionote.iap.tstore.helper.CommandBuilder;
import com.cylazo.dionote.iap.tstore.helper.ConverterFactory;
import com.cylazo.dionote.iap.tstore.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TStoreIAPManagerTest {

    @Test
    public void authItemCommandIsSentAndItsReplyReadsUnpaid() {
        assertEquals("{\"method\":\"auth_item\",\"param\":{\"appid\":\"A\",\"product_id\":[\"P\"]}}",
                new CommandBuilder().authItem("A", "P"));

        // A one-slot array lets the anonymous callback hand the parsed reply back to the test
        // method.
        final Response[] reply = new Response[1];
        TStoreIAPManager manager = new TStoreIAPManager(RuntimeEnvironment.getApplication());
        assertTrue(manager.requestCommand(new IapPlugin.RequestCallback() {
            public void onResponse(IapResponse response) {
                reply[0] = ConverterFactory.getConverter().fromJson(response.getContentToString());
            }

            public void onError(String reqId, String errorCode, String message) {
            }
        }));
        // reply[0] is read as soon as requestCommand returns, so the test needs the callback to
        // have run by then; the reply's result code must differ from "0000".
        assertNotEquals("0000", reply[0].result.code);
    }
}
