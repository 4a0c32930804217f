/*
 * Writes the 44-byte RIFF/WAVE header in front of PCM data. The constructor fixes the format
 * fields, and write emits them in file order. Every multi-byte number goes out little-endian
 * through writeInt and writeShort.
 */
package com.ralviria.audio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The 44-byte RIFF/WAVE header written in front of a talk-back clip's samples. len is the RIFF
 * chunk size, i.e. the sample data's length plus 36.
 */
public class WaveHeader {

	private final short format;
	private final short channels;
	private final int sampleRate;
	private final short bitsPerSample;
	/**
	 * Must be the sample data's byte count plus 36, because write puts len - 36 in the data
	 * chunk's size field.
	 */
	private final int len;

	public WaveHeader(short format, short channels, int sampleRate, short bitsPerSample, int len) {
		this.format = format;
		this.channels = channels;
		this.sampleRate = sampleRate;
		this.bitsPerSample = bitsPerSample;
		this.len = len;
	}

	public void write(OutputStream out) throws IOException {
		// Bytes per sample frame: for mono 16-bit, 1 * 16 / 8 = 2, which at 8000 Hz gives a byte
		// rate of 16000.
		int blockAlign = channels * bitsPerSample / 8;
		out.write(new byte[] { 'R', 'I', 'F', 'F' });
		writeInt(out, len);
		out.write(new byte[] { 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ' });
		// Size of the fmt chunk body that follows: 2 + 2 + 4 + 4 + 2 + 2 = 16 bytes.
		writeInt(out, 16);
		writeShort(out, format);
		writeShort(out, channels);
		writeInt(out, sampleRate);
		writeInt(out, sampleRate * blockAlign);
		writeShort(out, blockAlign);
		writeShort(out, bitsPerSample);
		out.write(new byte[] { 'd', 'a', 't', 'a' });
		writeInt(out, len - 36);
	}

	private static void writeInt(OutputStream out, int v) throws IOException {
		out.write(new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) });
	}

	private static void writeShort(OutputStream out, int v) throws IOException {
		out.write(new byte[] { (byte) v, (byte) (v >> 8) });
	}
}
