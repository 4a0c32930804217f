/*
 * Stand-in for the maker's STUN client com.jsict.stun.StunClient (not served): one RFC 5389 Binding
 * request over UDP to the server given (a null or "" host is this machine, as InetAddress has it;
 * the players' default port is 3478), retransmitted after 0.5, 1 and 2 s, and the mapped address
 * read from XOR-MAPPED-ADDRESS, or MAPPED-ADDRESS from an older server. No answer, an error answer
 * or an unreachable port throws. stubs/com/ralviria/stub/StunServerStub answers on 127.0.0.1.
 */
package com.jsict.stun;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

public class StunClient {
    static final int MAGIC_COOKIE = 0x2112A442;
    static final int BINDING_REQUEST = 0x0001;
    static final int BINDING_RESPONSE = 0x0101;
    static final int MAPPED_ADDRESS = 0x0001;
    static final int XOR_MAPPED_ADDRESS = 0x0020;
    private static final int[] WAITS_MS = {500, 1000, 2000};

    private final String ip;
    private final int port;

    public StunClient(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /** Sends a Binding request from localAddress (null: any) and returns the addresses found. */
    public DiscoveryInfo binding(InetAddress localAddress) throws IOException {
        byte[] transactionId = new byte[12];
        new SecureRandom().nextBytes(transactionId);
        ByteBuffer request = ByteBuffer.allocate(20);
        request.putShort((short) BINDING_REQUEST).putShort((short) 0).putInt(MAGIC_COOKIE).put(transactionId);

        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(localAddress, 0));
        try {
            socket.connect(new InetSocketAddress(InetAddress.getByName(ip), port));
            byte[] buf = new byte[576];
            for (int wait : WAITS_MS) {
                socket.send(new DatagramPacket(request.array(), 20));
                socket.setSoTimeout(wait);
                long until = System.currentTimeMillis() + wait;
                try {
                    while (true) {
                        DatagramPacket answer = new DatagramPacket(buf, buf.length);
                        socket.receive(answer);
                        ByteBuffer in = ByteBuffer.wrap(buf, 0, answer.getLength());
                        if (isAnswerTo(in, transactionId))
                            return read(in, transactionId, socket);
                        socket.setSoTimeout((int) Math.max(1, until - System.currentTimeMillis()));
                    }
                } catch (SocketTimeoutException e) {
                    // send again
                }
            }
            throw new SocketTimeoutException("no STUN answer from " + ip + ":" + port);
        } finally {
            socket.close();
        }
    }

    private static boolean isAnswerTo(ByteBuffer in, byte[] transactionId) {
        if (in.remaining() < 20 || in.getInt(4) != MAGIC_COOKIE)
            return false;
        byte[] id = new byte[12];
        for (int i = 0; i < 12; i++)
            id[i] = in.get(8 + i);
        return Arrays.equals(id, transactionId);
    }

    private static DiscoveryInfo read(ByteBuffer in, byte[] transactionId, DatagramSocket socket)
            throws IOException {
        int type = in.getShort(0) & 0xFFFF;
        if (type != BINDING_RESPONSE)
            throw new IOException("STUN answer 0x" + Integer.toHexString(type));
        int end = Math.min(in.limit(), 20 + (in.getShort(2) & 0xFFFF));
        String publicIp = "";
        int publicPort = 0;
        boolean fromXor = false;
        for (int at = 20; at + 4 <= end; ) {
            int attr = in.getShort(at) & 0xFFFF;
            int len = in.getShort(at + 2) & 0xFFFF;
            int value = at + 4;
            if (value + len > end)
                break;
            boolean xor = attr == XOR_MAPPED_ADDRESS;
            if ((xor || (attr == MAPPED_ADDRESS && !fromXor)) && len >= 8) {
                int family = in.get(value + 1);
                byte[] addr = new byte[family == 2 ? 16 : 4];
                if (len >= 4 + addr.length) {
                    int p = in.getShort(value + 2) & 0xFFFF;
                    for (int i = 0; i < addr.length; i++)
                        addr[i] = in.get(value + 4 + i);
                    if (xor) {
                        p ^= MAGIC_COOKIE >>> 16;
                        byte[] mask = ByteBuffer.allocate(16).putInt(MAGIC_COOKIE).put(transactionId).array();
                        for (int i = 0; i < addr.length; i++)
                            addr[i] ^= mask[i];
                    }
                    publicIp = InetAddress.getByAddress(addr).getHostAddress();
                    publicPort = p;
                    fromXor = xor;
                }
            }
            at = value + ((len + 3) & ~3);
        }
        return new DiscoveryInfo(socket.getLocalAddress().getHostAddress(), socket.getLocalPort(), publicIp,
                publicPort);
    }
}
