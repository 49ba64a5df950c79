/*
 * Writes a command request as method-and-param JSON text and reads T store reply text back into
 * objects with org.json; malformed reply text yields null, while a failure while writing is
 * rethrown unchecked.
 */
package com.cylazo.dionote.iap.tstore.helper;

import com.cylazo.dionote.iap.tstore.pdu.CommandRequest;
import com.cylazo.dionote.iap.tstore.pdu.Response;
import com.cylazo.dionote.iap.tstore.pdu.VerifyReceipt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The org.json variant of the converter; text that is not JSON reads as null.
 */
public class JsonConverter implements Converter {

    public String toJson(CommandRequest request) {
        try {
            // putOpt leaves out "action" when it is null, so such a request carries only appid and
            // product_id.
            JSONObject param = new JSONObject().put("appid", request.param.appid)
                    .putOpt("action", request.param.action)
                    .put("product_id", new JSONArray(request.param.product_id));
            return new JSONObject().put("method", request.method).put("param", param).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Response fromJson(String json) {
        try {
            Response response = new Response();
            // A reply without a "result" object still gives a non-null Response, with result left
            // null.
            JSONObject result = new JSONObject(json).optJSONObject("result");
            if (result != null) {
                response.result = new Response.Result();
                response.result.code = result.optString("code", null);
            }
            return response;
        } catch (JSONException e) {
            return null;
        }
    }

    public VerifyReceipt fromJson2VerifyReceipt(String json) {
        try {
            // The parsed object is discarded; only a parse failure changes the outcome, giving
            // null instead of an empty VerifyReceipt.
            new JSONObject(json);
            return new VerifyReceipt();
        } catch (JSONException e) {
            return null;
        }
    }
}
