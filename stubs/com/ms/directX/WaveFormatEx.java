// Stand-in for the Microsoft JVM's wave format description: the fields the client fills in.
package com.ms.directX;

public final class WaveFormatEx {
	public int formatTag;
	public int channels;
	public int samplesPerSec;
	public int avgBytesPerSec;
	public int blockAlign;
	public int bitsPerSample;
}
