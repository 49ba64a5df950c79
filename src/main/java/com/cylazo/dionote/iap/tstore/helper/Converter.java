/*
 * Declares the JSON conversion contract: serializing a CommandRequest, and parsing response text
 * into Response or VerifyReceipt objects.
 */
package com.cylazo.dionote.iap.tstore.helper;

import com.cylazo.dionote.iap.tstore.pdu.CommandRequest;
import com.cylazo.dionote.iap.tstore.pdu.Response;
import com.cylazo.dionote.iap.tstore.pdu.VerifyReceipt;

public interface Converter {
    public String toJson(CommandRequest commandRequest);

    public Response fromJson(String string);

    public VerifyReceipt fromJson2VerifyReceipt(String td_receipt);
}
