/*
 * Plain JUnit tests, without Robolectric, for the u-law codec, the sample/byte conversions, the
 * WAV header writer and the STUN client. The codec is checked against fixed sample pairs and
 * against a decode-then-encode round trip over all 256 codes. The header is written into memory
 * and read back field by field as little-endian. The STUN client runs once against a local stub
 * server and once against a port with no server, where it must throw IOException.
 */
package com.ralviria.tykj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jsict.stun.DiscoveryInfo;
import com.jsict.stun.StunClient;
import com.ralviria.audio.BufferUtils;
import com.ralviria.audio.SIPCodecPCMU;
import com.ralviria.audio.WaveHeader;
import com.ralviria.stub.StunServerStub;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The talk-back audio helpers and the STUN lookup the players rest on. */
public class MediaTest {

    @Test
    public void ulawCodecMatchesG711OnKnownSamples() {
        SIPCodecPCMU codec = new SIPCodecPCMU();
        // Zero, both 16-bit extremes, ±1000 and a small value.
        short[] pcm = {0, 1000, -1000, 32767, -32768, 8};
        byte[] ulaw = new byte[pcm.length];
        codec.pcmToCodec(pcm, ulaw);
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xCE, (byte) 0x4E, (byte) 0x80, 0x00, (byte) 0xFE}, ulaw);

        byte[] codes = {(byte) 0xFF, 0x7F, (byte) 0x80, 0x00, (byte) 0xCE, (byte) 0x4E, (byte) 0xEF};
        short[] decoded = new short[codes.length];
        codec.codecToPcm(codes, decoded);
        // Encoding loses detail: 1000 comes back as 988, and the extremes come back as ±32124.
        assertArrayEquals(new short[] {0, 0, 32124, -32124, 988, -988, 132}, decoded);

        // every code but the negative zero (0x7F, decoded as 0 = 0xFF) survives decode + encode
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++)
            all[i] = (byte) i;
        short[] linear = new short[256];
        byte[] again = new byte[256];
        codec.codecToPcm(all, linear);
        codec.pcmToCodec(linear, again);
        // The expected array is adjusted only at 0x7F, which must come back as 0xFF.
        all[0x7F] = (byte) 0xFF;
        assertArrayEquals(all, again);

        // the recorder's byte buffers are little-endian 16-bit samples
        short[] samples = {0x1234, -2};
        // 0x1234 gives 0x34 and then 0x12; -2 is 0xFFFE, so it gives 0xFE and then 0xFF.
        byte[] bytes = BufferUtils.shortsToBytes(samples);
        assertArrayEquals(new byte[] {0x34, 0x12, (byte) 0xFE, (byte) 0xFF}, bytes);
        // With the flag true, the same four bytes read back as the original two samples.
        assertArrayEquals(samples, BufferUtils.byteToShortArray(bytes, 0, bytes.length, true));
    }

    @Test
    public void waveHeaderDescribesEightBitMonoUlaw() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Format tag 7 (u-law in WAV), one channel, 8000 Hz, 8 bits per sample, and a RIFF size of
        // 8000 data bytes plus 36.
        new WaveHeader((short) 7, (short) 1, 8000, (short) 8, 8000 + 36).write(out);
        byte[] h = out.toByteArray();
        assertEquals(44, h.length);
        ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(h, 0, 4, "US-ASCII"));
        // The RIFF size is written as given; the data size at offset 40 comes out 36 less, 8036 −
        // 36 = 8000.
        assertEquals(8036, b.getInt(4));
        assertEquals("WAVEfmt ", new String(h, 8, 8, "US-ASCII"));
        assertEquals(16, b.getInt(16));
        assertEquals(7, b.getShort(20));
        assertEquals(1, b.getShort(22));
        assertEquals(8000, b.getInt(24));
        // Byte rate = 8000 Hz × 1 channel × 1 byte = 8000, and the block align at 32 is 1 byte.
        assertEquals(8000, b.getInt(28));
        assertEquals(1, b.getShort(32));
        assertEquals(8, b.getShort(34));
        assertEquals("data", new String(h, 36, 4, "US-ASCII"));
        assertEquals(8000, b.getInt(40));
    }

    @Test
    public void stunBindingReturnsTheMappedAddressOrThrowsWithoutServer() throws Exception {
        StunServerStub server = new StunServerStub(0).start();
        try {
            // Over loopback there is no translation, so the mapped address and port equal the
            // local ones.
            DiscoveryInfo info = new StunClient("127.0.0.1", server.getPort()).binding(null);
            assertEquals("127.0.0.1", info.getPublicIpAddress());
            assertEquals(info.getLocalPort(), info.getPublicPort());
            assertEquals("127.0.0.1", info.getLocalIpAddress());
        } finally {
            server.stop();
        }

        // Binding and then closing a UDP socket leaves a port with no server; binding to it must
        // end in IOException.
        DatagramSocket free = new DatagramSocket();
        int closedPort = free.getLocalPort();
        free.close();
        try {
            new StunClient("127.0.0.1", closedPort).binding(null);
            fail("binding answered without a server");
        } catch (IOException expected) {
            // the player then tries its secondary server
        }
    }
}
