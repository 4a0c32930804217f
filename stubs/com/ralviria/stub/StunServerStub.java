/*
 * Stand-in for the STUN server the SD-card player asks for its public address (StunClient; the
 * players' default port 3478). It answers each RFC 5389 Binding request on 127.0.0.1 with a Binding
 * success response holding the sender's address as XOR-MAPPED-ADDRESS and MAPPED-ADDRESS, and
 * ignores anything else. Port 0 takes a free port (see getPort()); main(port) runs it alone.
 */
package com.ralviria.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * A daemon thread from start() receives datagrams, keeps those of at least 20 bytes typed 0x0001
 * with the magic cookie at byte 4, and replies with the packet answer() builds from the request
 * header and sender. getPort() and stop() use the socket start() opens, so they need start()
 * first; closing it ends the loop.
 */
public class StunServerStub {

    public static final int PORT = 3478;
    private static final int MAGIC_COOKIE = 0x2112A442;

    private final int port;
    private DatagramSocket socket;

    public StunServerStub(int port) {
        this.port = port;
    }

    public StunServerStub start() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread("stun-stub") {
            @Override
            public void run() {
                byte[] buf = new byte[576];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        socket.receive(p);
                        ByteBuffer in = ByteBuffer.wrap(buf, 0, p.getLength());
                        if (p.getLength() >= 20 && in.getShort(0) == 0x0001 && in.getInt(4) == MAGIC_COOKIE)
                            socket.send(answer(in, (InetSocketAddress) p.getSocketAddress()));
                    } catch (IOException e) {
                        // closed, or one bad datagram
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    private static DatagramPacket answer(ByteBuffer request, InetSocketAddress from) {
        byte[] header = new byte[20];
        request.get(header);
        byte[] addr = from.getAddress().getAddress();
        int family = addr.length == 4 ? 1 : 2;
        byte[] mask = ByteBuffer.allocate(16).putInt(MAGIC_COOKIE).put(header, 8, 12).array();
        byte[] xored = new byte[addr.length];
        for (int i = 0; i < addr.length; i++)
            xored[i] = (byte) (addr[i] ^ mask[i]);
        int attrLen = 4 + addr.length;
        ByteBuffer out = ByteBuffer.allocate(20 + 2 * (4 + attrLen));
        out.putShort((short) 0x0101).putShort((short) (2 * (4 + attrLen))).put(header, 4, 16);
        out.putShort((short) 0x0020).putShort((short) attrLen).put((byte) 0).put((byte) family)
                .putShort((short) (from.getPort() ^ (MAGIC_COOKIE >>> 16))).put(xored);
        out.putShort((short) 0x0001).putShort((short) attrLen).put((byte) 0).put((byte) family)
                .putShort((short) from.getPort()).put(addr);
        return new DatagramPacket(out.array(), out.position(), from);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        StunServerStub stub = new StunServerStub(args.length > 0 ? Integer.parseInt(args[0]) : PORT).start();
        System.out.println("STUN stand-in on 127.0.0.1:" + stub.getPort());
        Thread.currentThread().join();
    }
}
