// Stand-in for the handwriting recognition server that SDHWR's client (ServerBasedHwr, HWRClient)
// talks to: a netty 3 server on loopback, on a free port, with the client's object codec. It holds
// no licence key, so the key of every session request is invalid and the session is refused; no
// session means no recognition. Point SDHWR at it with the system properties hwr.server.host and
// hwr.server.port.
package standin;

import com.cylazo.service.hwr.packet.DhwrPacketData;
import com.cylazo.service.hwr.packet.DhwrPacketData.DhwrCommandType;
import com.cylazo.service.hwr.packet.DhwrServerData.DhwrErrorCode;
import com.cylazo.service.hwr.packet.DhwrSessionResponseSet;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;

public class HwrServer extends SimpleChannelUpstreamHandler {
    private final ServerBootstrap bootstrap = new ServerBootstrap(
            new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
    private final Channel channel;

    public HwrServer() {
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                return Channels.pipeline(new ObjectEncoder(),
                        new ObjectDecoder(ClassResolvers.softCachingConcurrentResolver(HwrServer.class.getClassLoader())),
                        HwrServer.this);
            }
        });
        channel = bootstrap.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    }

    public int getPort() {
        return ((InetSocketAddress) channel.getLocalAddress()).getPort();
    }

    public void close() {
        channel.close().awaitUninterruptibly();
        bootstrap.releaseExternalResources();
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        DhwrPacketData request = (DhwrPacketData) e.getMessage();
        if (request.commandType != DhwrCommandType.REQUEST_SESSION) return;
        DhwrSessionResponseSet response = new DhwrSessionResponseSet();
        response.errorCode = DhwrErrorCode.INVALID_KEY;
        DhwrPacketData reply = new DhwrPacketData();
        reply.requestId = request.requestId;
        reply.commandType = DhwrCommandType.RESULT_REQUEST_SESSION;
        reply.data = response;
        e.getChannel().write(reply);
    }
}
