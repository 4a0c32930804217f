package com.ralviria.audio;

/**
 * G.711 µ-law (PCMU) codec for the talk-back clips: 16-bit linear PCM samples to 8-bit µ-law
 * bytes and back, one byte per sample.
 */
public class SIPCodecPCMU {

	private static final int BIAS = 0x84;
	private static final int CLIP = 32635;

	/** Encodes min(pcm.length, ulaw.length) samples; returns how many. */
	public int pcmToCodec(short[] pcm, byte[] ulaw) {
		int n = Math.min(pcm.length, ulaw.length);
		for (int i = 0; i < n; i++) {
			ulaw[i] = linearToUlaw(pcm[i]);
		}
		return n;
	}

	/** Decodes min(ulaw.length, pcm.length) bytes; returns how many. */
	public int codecToPcm(byte[] ulaw, short[] pcm) {
		int n = Math.min(ulaw.length, pcm.length);
		for (int i = 0; i < n; i++) {
			pcm[i] = ulawToLinear(ulaw[i]);
		}
		return n;
	}

	private static byte linearToUlaw(int sample) {
		int sign = 0;
		if (sample < 0) {
			sample = -sample;
			sign = 0x80;
		}
		if (sample > CLIP) {
			sample = CLIP;
		}
		sample += BIAS;
		int exponent = 7;
		for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		int mantissa = (sample >> (exponent + 3)) & 0x0F;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	private static short ulawToLinear(byte code) {
		int u = ~code & 0xFF;
		int t = (((u & 0x0F) << 3) + BIAS) << ((u & 0x70) >> 4);
		return (short) ((u & 0x80) != 0 ? BIAS - t : t - BIAS);
	}
}
