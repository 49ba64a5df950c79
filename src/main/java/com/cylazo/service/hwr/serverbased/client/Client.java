/*
 * Base for a Netty 3 TCP client that dials one server and tracks whether it is connected. The
 * constructor builds a bootstrap backed by NIO with two cached thread pools. setMsgCallback
 * installs a pipeline factory wrapping the listener, so it affects only channels opened after the
 * call. createConnection does a blocking connect of at most five seconds, keeps the resulting
 * future in mFuture for subclasses, and updates the status flag. isConnected combines that flag
 * with the subclass's hasChannel check.
 */
package com.cylazo.service.hwr.serverbased.client;

import com.cylazo.service.hwr.common.utils.DebugLog;
import com.cylazo.service.hwr.packet.DhwrServerStatus;

import java.net.SocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public abstract class Client {
    protected ClientBootstrap mBootstrap;
    /**
     * Future of the latest connect attempt; subclasses read the live channel from it.
     */
    protected ChannelFuture mFuture;
    protected abstract boolean hasChannel();
    /**
     * Changed only through setConnected and setDisconnected.
     */
    protected DhwrServerStatus serverStatus = DhwrServerStatus.DISCONNECTED;

    public Client() {
        mBootstrap = new ClientBootstrap(
                new NioClientSocketChannelFactory(
                        Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
    }

    public void setMsgCallback(MessageListener msgCallback) {
        mBootstrap.setPipelineFactory(new HWRClientPipelineFactory(msgCallback));
    }

    protected Channel createConnection( SocketAddress address ) {
        Channel channel = null;
        try {
            // connect() with no arguments dials this stored option, so later connects through the
            // bootstrap reuse the same address.
            mBootstrap.setOption("remoteAddress", address );
            mFuture = mBootstrap.connect();

            mFuture.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture channelFuture) {
                    if(!channelFuture.isSuccess()) {
                        DebugLog.printLog( DebugLog.LogLevel.WARN , "fail to create connection! "
                                + channelFuture.getCause().getClass().getName());
                    }
                }
            });

            // wait up to 5 seconds for the connection attempt to finish
            if( mFuture.await( 5, TimeUnit.SECONDS ) == false ) {
                DebugLog.printLog( DebugLog.LogLevel.WARN , "fail to create connection! : TIME OUT");
                // On timeout the attempt is abandoned and null is returned.
                mFuture.cancel();
                mFuture.getChannel().close();
                setDisconnected();
            }
            else {
                channel = mFuture.getChannel();
                // A completed but failed attempt still returns its unconnected channel and leaves
                // the status flag unchanged.
                if( channel.isConnected() ) setConnected();
            }
        } catch (InterruptedException e) {
            DebugLog.printLog( DebugLog.LogLevel.WARN , "fail to create connection! : " + e.getLocalizedMessage() );
            setDisconnected();
        }

        return channel;
    }

    public abstract boolean connect(String hostname, int port) ;
    public abstract boolean disconnect() ;
    public abstract void destory();
    public abstract void sendMessageToServer(Object msg ) ;

    public boolean isConnected() {
        // Example: if the server drops the link, the flag may still read CONNECTED while
        // hasChannel is false, so this returns false.
        return serverStatus == DhwrServerStatus.CONNECTED && this.hasChannel();
    }

    protected void setConnected() { serverStatus = DhwrServerStatus.CONNECTED; }
    protected void setDisconnected() { serverStatus = DhwrServerStatus.DISCONNECTED; }
    public DhwrServerStatus serverStatus() { return serverStatus; }

}
