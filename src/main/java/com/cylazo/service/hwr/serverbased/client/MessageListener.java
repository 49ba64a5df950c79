package com.cylazo.service.hwr.serverbased.client;

/**
 * Receives what HWRClientHandler reads from the server channel.
 */
public interface MessageListener {
    void messageRecieved(Object message);

    void exceptionCaught(Throwable e);
}
