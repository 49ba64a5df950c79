/*
 * Concrete client whose public operations are synchronized on the instance, so connecting,
 * sending, disconnecting and teardown never interleave. connect returns early on a live connection
 * and otherwise delegates to createConnection. sendMessageToServer writes on the channel of the
 * stored future and redials when that channel has dropped, so connect must have run first. destory
 * disconnects, then releases the bootstrap's external resources.
 */
package com.cylazo.service.hwr.serverbased.client;

import com.cylazo.service.hwr.packet.DhwrServerStatus;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.channel.Channel;

public class HWRClient extends Client {

    public synchronized boolean connect(String hostname, int port) {

        if(isConnected() == true) {
            return true;
        }

        Channel channel = createConnection( new InetSocketAddress( hostname , port ) );
        // Null from a timeout or interrupt yields false.
        return ( channel==null ? false : channel.isConnected() );
    }

    @Override public synchronized void sendMessageToServer( Object msg ) {

        Channel channel = mFuture.getChannel();

        if( channel.isConnected() == false ) {
            // reconnect
            mFuture = mBootstrap.connect();
            try {
                mFuture.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and drops the message.
                Thread.currentThread().interrupt();
                return;
            }
            channel = mFuture.getChannel();
        }
        channel.write(msg);
    }

    public synchronized boolean disconnect() {
        boolean isDisconnected = true;
        if( serverStatus == DhwrServerStatus.DISCONNECTED ) return isDisconnected;

        if( mFuture == null ) {
            setDisconnected();
            return isDisconnected;
        }

        Channel channel = mFuture.getChannel();
        if( channel == null ) {
            setDisconnected();
            return isDisconnected;
        }

        if( channel.isConnected()) {
            channel.disconnect();
            setDisconnected();
        }
        // Channel.disconnect is asynchronous, so this reports the channel's state at the moment of
        // the check.
        isDisconnected = !channel.isConnected();
        return isDisconnected;
    }

    @Override public synchronized void destory() {
        disconnect();
        mBootstrap.releaseExternalResources();
    }

    @Override protected boolean hasChannel() {
        return (mFuture == null || mFuture.getChannel() == null) ? false : mFuture.getChannel().isConnected();
    }
}
