/*
 * Upstream handler that forwards each received message and each exception's cause to a
 * MessageListener; setListener must be called before events arrive, since both callbacks
 * dereference the field.
 */
package com.cylazo.service.hwr.serverbased.client;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

public class HWRClientHandler extends SimpleChannelUpstreamHandler{

    private MessageListener listener;

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        this.listener.messageRecieved(e.getMessage());
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        this.listener.exceptionCaught(e.getCause());
    }

    public void setListener(MessageListener listener){
        this.listener = listener;
    }
}
