/*
 * Builds a new Netty pipeline for each channel. Outgoing objects pass through ObjectEncoder,
 * incoming bytes are rebuilt by ObjectDecoder, and decoded messages reach a fresh HWRClientHandler
 * that reports to the listener given at construction.
 */
package com.cylazo.service.hwr.serverbased.client;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;

/**
 * Each channel carries serialized DhwrPacketData objects; the decoder resolves the packet classes
 * through this class's loader.
 */
public class HWRClientPipelineFactory implements ChannelPipelineFactory {
    private final MessageListener listener;

    public HWRClientPipelineFactory(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public ChannelPipeline getPipeline() {
        // Each call makes its own handler, but all of these handlers report to the same listener.
        HWRClientHandler handler = new HWRClientHandler();
        handler.setListener(listener);
        return Channels.pipeline(new ObjectEncoder(),
                new ObjectDecoder(ClassResolvers.softCachingConcurrentResolver(getClass().getClassLoader())),
                handler);
    }
}
