/*
 * Builds the Netty pipeline for each push connection. Inbound bytes are split into length-prefixed
 * frames and decoded as PushMessage; outbound messages are encoded and given a 4-byte length
 * prefix. An idle timer drives heartbeats. The inner handler turns each MESSAGE into a broadcast,
 * answers writer idleness with a HEARTBEAT carrying imei and appKey, and clears
 * JsictService.isConnected when the channel goes inactive.
 */
package com.ralviria.tykj.push.library;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

/**
 * 推送连接的pipeline：4字节长度帧（最大size字节）、PushMessage编解码、
 * 心跳（heartbeat秒无写出时发送HEARTBEAT）、把收到的推送以广播交给服务
 */
public class PushNotificationClientInitializer extends ChannelInitializer<SocketChannel> {

    private static final String LOGTAG = "PushClientInitializer";

    private final Context context;
    private final String imei;
    private final String appKey;
    private final Integer size;
    private final Integer heartbeat;

    public PushNotificationClientInitializer(Context context, String imei, String appKey, Integer size, Integer heartbeat) {
        this.context = context;
        this.imei = imei;
        this.appKey = appKey;
        this.size = size;
        this.heartbeat = heartbeat;
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        // The writer-idle event fires after heartbeat seconds with no outgoing write. The reader
        // and all-idle timeouts are 0, which disables them, so silence from the server alone never
        // raises an idle event.
        pipeline.addLast(new IdleStateHandler(0, heartbeat, 0, TimeUnit.SECONDS));
        // The frame length field sits at offset 0 and is 4 bytes long, with no adjustment; those 4
        // bytes are stripped, so the decoder receives only the protobuf body. A frame longer than
        // size bytes raises an exception that reaches exceptionCaught and closes the channel.
        pipeline.addLast(new LengthFieldBasedFrameDecoder(size, 0, 4, 0, 4));
        pipeline.addLast(new ProtobufDecoder(PushMessageProtocol.PushMessage.getDefaultInstance()));
        // Outbound handlers run from tail to head, so a written PushMessage is first encoded by
        // ProtobufEncoder and then prefixed with its 4-byte length, mirroring the inbound format.
        pipeline.addLast(new LengthFieldPrepender(4));
        pipeline.addLast(new ProtobufEncoder());
        pipeline.addLast(new PushNotificationClientHandler());
    }

    private class PushNotificationClientHandler extends SimpleChannelInboundHandler<PushMessageProtocol.PushMessage> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, PushMessageProtocol.PushMessage msg) {
            // Only MESSAGE frames are broadcast; any other type that arrives is dropped without a
            // log line.
            if (msg.getType() == PushMessageProtocol.MessageType.MESSAGE) {
                Log.d(LOGTAG, "push: " + msg.getMessage());
                Intent intent = new Intent(Constants.RECEIVE_ACTION);
                intent.putExtra("message", msg.getMessage());
                context.sendBroadcast(intent);
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            // Only writer idleness sends a heartbeat; every other event is passed along the
            // pipeline unchanged.
            if (evt instanceof IdleStateEvent && ((IdleStateEvent) evt).state() == IdleState.WRITER_IDLE) {
                ctx.writeAndFlush(PushMessageProtocol.PushMessage.newBuilder()
                        .setMeid(imei)
                        .setAppKey(appKey)
                        .setType(PushMessageProtocol.MessageType.HEARTBEAT)
                        .build());
            } else {
                super.userEventTriggered(ctx, evt);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            Log.d(LOGTAG, "连接断开");
            // Sets the shared static flag to false, so code that checks JsictService.isConnected
            // sees the link as down.
            JsictService.isConnected = false;
            super.channelInactive(ctx);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            Log.e(LOGTAG, "exceptionCaught", cause);
            // Closing the channel also leads to channelInactive, which clears isConnected.
            ctx.close();
        }
    }
}
