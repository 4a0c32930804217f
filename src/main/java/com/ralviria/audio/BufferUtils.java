package com.ralviria.audio;

/**
 * Conversions between 16-bit PCM sample arrays and the byte buffers that AudioRecord and
 * AudioTrack use (little-endian, the platform's byte order).
 */
public class BufferUtils {

	/** Two little-endian bytes per sample. */
	public static byte[] shortsToBytes(short[] samples) {
		byte[] bytes = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			bytes[2 * i] = (byte) samples[i];
			bytes[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		return bytes;
	}

	/** Reads len / 2 samples from data starting at off, in little- or big-endian byte order. */
	public static short[] byteToShortArray(byte[] data, int off, int len, boolean littleEndian) {
		short[] samples = new short[len / 2];
		for (int i = 0; i < samples.length; i++) {
			int lo = data[off + 2 * i] & 0xFF;
			int hi = data[off + 2 * i + 1] & 0xFF;
			if (!littleEndian) {
				int t = lo;
				lo = hi;
				hi = t;
			}
			samples[i] = (short) ((hi << 8) | lo);
		}
		return samples;
	}
}
