package standin;

import com.cylazo.service.hwr.packet.DhwrPacketData;
import com.cylazo.service.hwr.packet.DhwrPacketData.DhwrCommandType;
import com.cylazo.service.hwr.packet.DhwrPoint;
import com.cylazo.service.hwr.packet.DhwrRecognizeInformation;
import com.cylazo.service.hwr.packet.DhwrRecognizeInformation.DhwrStroke;
import com.cylazo.service.hwr.packet.DhwrRecognizeResult;
import com.cylazo.service.hwr.packet.DhwrServerData.DhwrErrorCode;
import com.cylazo.service.hwr.packet.DhwrSessionResponseSet;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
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

/**
 * Stand-in for the handwriting recognition server that SDHWR's client (ServerBasedHwr, HWRClient)
 * talks to: a netty 3 server on loopback, on a free port, with the client's object codec. It opens
 * a session for any request, recognises the ink it receives with InkShapes (one block per stroke
 * group, at most the setting's candidate count) and closes sessions on request. Point SDHWR at it
 * with the system properties hwr.server.host and hwr.server.port.
 */
public class HwrServer extends SimpleChannelUpstreamHandler {
    private final ServerBootstrap bootstrap = new ServerBootstrap(
            new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
    private final Set<UUID> sessions = ConcurrentHashMap.newKeySet();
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
        DhwrPacketData reply = new DhwrPacketData();
        reply.requestId = request.requestId;
        if (request.commandType == DhwrCommandType.REQUEST_SESSION) {
            DhwrSessionResponseSet response = new DhwrSessionResponseSet();
            response.session = UUID.randomUUID();
            response.availableLanguage = "";
            sessions.add(response.session);
            reply.commandType = DhwrCommandType.RESULT_REQUEST_SESSION;
            reply.data = response;
        } else if (request.commandType == DhwrCommandType.TERMINATE_SESSION) {
            sessions.remove(request.data);
            reply.commandType = DhwrCommandType.RESULT_TERMINATE_SESSION;
        } else {
            reply.commandType = DhwrCommandType.RESULT_RECOGNIZE;
            reply.data = recognize((DhwrRecognizeInformation) request.data,
                    request.commandType == DhwrCommandType.SEND_RECOGNIZE_DATA);
        }
        e.getChannel().write(reply);
    }

    /** The REST form needs no session. */
    private DhwrRecognizeResult recognize(DhwrRecognizeInformation info, boolean needsSession) {
        DhwrRecognizeResult reply = new DhwrRecognizeResult();
        List<int[]> strokes = new ArrayList<int[]>();
        for (DhwrStroke stroke : info.ink) {
            int[] points = new int[stroke.size() * 2];
            for (int i = 0; i < stroke.size(); i++) {
                DhwrPoint p = stroke.get(i);
                points[i * 2] = p.getX();
                points[i * 2 + 1] = p.getY();
            }
            strokes.add(points);
        }
        if (needsSession && !sessions.contains(info.session)) {
            reply.errorCode = DhwrErrorCode.SESSION_FAIL;
        } else if (strokes.isEmpty()) {
            reply.errorCode = DhwrErrorCode.NO_RESULT;
        } else {
            reply.result = new DhwrRecognizeResult.DhwrResult();
            for (List<InkShapes.Block> blocks : InkShapes.recognize(strokes, 2, info.setting.getMaxCandidate())) {
                DhwrRecognizeResult.DhwrLine line = new DhwrRecognizeResult.DhwrLine();
                for (InkShapes.Block shape : blocks) {
                    DhwrRecognizeResult.DhwrBlock block = new DhwrRecognizeResult.DhwrBlock();
                    block.addAll(shape.candidates);
                    block.info = new DhwrRecognizeResult.BlockInfo();
                    block.info.stroke_count = shape.strokes.length;
                    block.info.stroke_indices = shape.strokes;
                    line.add(block);
                }
                reply.result.add(line);
            }
        }
        return reply;
    }
}
