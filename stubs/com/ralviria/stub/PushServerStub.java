/*
 * Stand-in for the push server that JsictService connects to (manifest meta-data com.jsict.SERVER_IP /
 * SERVER_PORT). It speaks the protocol of push/library: 4-byte length frames holding a PushMessage
 * (src/main/proto/push_message.proto). It records CONN (device id, app key) and TAG / TAG_REMOVE,
 * answers HEARTBEAT with HEARTBEAT, and sends the pushes a test or a person gives it
 * (push(json), or one line of stdin per push when run through main).
 */
package com.ralviria.stub;

import com.ralviria.tykj.push.library.PushMessageProtocol.MessageType;
import com.ralviria.tykj.push.library.PushMessageProtocol.PushMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;

public class PushServerStub {

    /** The port the manifest names (com.jsict.SERVER_PORT). */
    public static final int PORT = 9099;

    private final int port;
    private EventLoopGroup group;
    private Channel serverChannel;
    /** device id (from CONN) -> its connection */
    private final Map<String, Channel> clients = new ConcurrentHashMap<>();
    private final Set<String> tags = new LinkedHashSet<>();
    private final List<PushMessage> received = new ArrayList<>();

    public PushServerStub(int port) {
        this.port = port;
    }

    public PushServerStub start() throws InterruptedException {
        group = new NioEventLoopGroup(1);
        serverChannel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(1 << 20, 0, 4, 0, 4),
                                new ProtobufDecoder(PushMessage.getDefaultInstance()),
                                new LengthFieldPrepender(4), new ProtobufEncoder(), new Handler());
                    }
                })
                .bind("127.0.0.1", port).sync().channel();
        return this;
    }

    public void stop() {
        if (serverChannel != null) {
            serverChannel.close().syncUninterruptibly();
            group.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
        }
    }

    /** Device ids that sent CONN and are still connected. */
    public Set<String> clients() {
        return new LinkedHashSet<>(clients.keySet());
    }

    /** Tags set by TAG and not removed by TAG_REMOVE. */
    public synchronized Set<String> tags() {
        return new LinkedHashSet<>(tags);
    }

    /** Every message read so far, in order. */
    public synchronized List<PushMessage> received() {
        return new ArrayList<>(received);
    }

    /** Sends one push (the JSON text the app reads) to every connected device; returns how many. */
    public int push(String json) {
        PushMessage msg = PushMessage.newBuilder().setType(MessageType.MESSAGE).setMessage(json).build();
        int n = 0;
        for (Channel ch : clients.values()) {
            ch.writeAndFlush(msg).syncUninterruptibly();
            n++;
        }
        return n;
    }

    private class Handler extends SimpleChannelInboundHandler<PushMessage> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, PushMessage msg) {
            synchronized (PushServerStub.this) {
                received.add(msg);
                if (msg.getType() == MessageType.TAG) {
                    tags.add(msg.getMessage());
                } else if (msg.getType() == MessageType.TAG_REMOVE) {
                    tags.remove(msg.getMessage());
                }
            }
            if (msg.getType() == MessageType.CONN) {
                clients.put(msg.getMeid(), ctx.channel());
            } else if (msg.getType() == MessageType.HEARTBEAT) {
                ctx.writeAndFlush(PushMessage.newBuilder().setType(MessageType.HEARTBEAT).build());
            }
            System.out.println("push server: " + msg.getType() + " meid=" + msg.getMeid() + " " + msg.getMessage());
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            clients.values().remove(ctx.channel());
        }
    }

    /** Runs the server (port from args[0], default 9099); each line typed is pushed to every device. */
    public static void main(String[] args) throws Exception {
        PushServerStub server = new PushServerStub(args.length > 0 ? Integer.parseInt(args[0]) : PORT).start();
        System.out.println("push server on 127.0.0.1:" + server.port + "; type a push, e.g. "
                + "{\"title\":\"通知\",\"alert\":\"有新消息\",\"extras\":{\"MessageType\":\"notice\"}}");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                System.out.println("sent to " + server.push(line) + " device(s)");
            }
        }
        server.stop();
    }
}
