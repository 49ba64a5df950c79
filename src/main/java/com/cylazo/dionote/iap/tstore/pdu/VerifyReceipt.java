package com.cylazo.dionote.iap.tstore.pdu;

/**
 * A T store receipt verification reply. No field of it is read yet.
 */
public class VerifyReceipt {
}
