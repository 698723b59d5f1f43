/*
 * Native Speex file decoding, with the speex library loaded when the class initializes.
 */
package com.ixdenix.api.jni;

public final class SpeexDecoder {

	public static native byte[] decodeFile(String str);

	static {
		System.loadLibrary("speex");
	}
}
