package com.cylazo.dionote.iap.tstore.helper;

import com.cylazo.dionote.iap.tstore.pdu.CommandRequest;

/**
 * Builds the JSON text of T store command requests with the default converter.
 */
public class CommandBuilder {

    public String authItem(String appId, String productId) {
        return ConverterFactory.getConverter().toJson(
                CommandRequest.makeRequest("auth_item", CommandRequest.Parameter.makeParam(appId, productId)));
    }
}
