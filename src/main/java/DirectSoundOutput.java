/*
 * Streams 16-bit audio through DirectSound in two independent slots, each a ring of 65536 frames.
 * initialize must run first to fix the rate and channel layout. createBuffer then opens a slot,
 * and writeSamples packs 256-frame blocks of 24-bit ints into the ring, starting playback on the
 * first block. getAvailableSpace reports how far writing leads the device and pads with silence
 * when the device catches up, while destroyBuffer empties a slot so it can be created again.
 */
import com.ms.com.ComFailException;
import com.ms.directX.DSBufferDesc;
import com.ms.directX.DSCursors;
import com.ms.directX.DirectSound;
import com.ms.directX.DirectSoundBuffer;
import com.ms.directX.WaveFormatEx;

import java.awt.Component;

public final class DirectSoundOutput implements AudioOutput {
	private byte[][] buffers = new byte[2][];
	private int channels;
	private int bytesPerSample;
	private DirectSoundBuffer[] soundBuffers;
	private int[] mixBuffer;
	private DSBufferDesc[] bufferDescs = new DSBufferDesc[2];
	private WaveFormatEx waveFormat;
	private boolean[] playing = new boolean[2];
	private DirectSound directSound;
	private int[] bufferSizes;
	private int sampleRate;
	private DSCursors[] cursors;
	private int[] writePositions;
	/**
	 * Rewinds the slot: it stops, the device cursor moves to arg0 and writing restarts at frame 0,
	 * so the next writeSamples plays it again.
	 */
	public final void resetBuffer(int arg0, int arg1) {
		soundBuffers[arg1].stop();
		playing[arg1] = false;
		soundBuffers[arg1].setCurrentPosition(arg0);
		writePositions[arg1] = 0;
	}
	public final int getAvailableSpace(int arg0, byte arg1) {
		if (!playing[arg0])
			return 0;
		soundBuffers[arg0].getCurrentPosition(cursors[arg0]);
		int i = cursors[arg0].write / bytesPerSample;
		if (arg1 != -26)
			playing = null;
		// Frames written ahead of the device write cursor, modulo 65536; once the device passes
		// the write position, this wraps to a value above the slot's limit.
		int queued = ((writePositions[arg0] - i) & 65535);
		if (queued > bufferSizes[arg0]) {
			int missing = ((-writePositions[arg0] + i) & 65535);
			// Fills the gap with the zero-filled mixBuffer: write position 1000 and cursor 1100
			// leave 100 missing frames, so one block is written, giving position 1256 and a result
			// of 156.
			while (~missing < -1) {
				missing -= 256;
				writeSamples(arg0, mixBuffer);
			}
			return (-i + (writePositions[arg0]) & 65535);
		}
		return queued;
	}
	public final void writeSamples(int arg0, int[] arg1) {
		int i = arg1.length;
		if (i != 256 * channels)
			throw new IllegalArgumentException();
		int offset = writePositions[arg0] * bytesPerSample;
		for (int n = 0; n < i; n++) {
			int sample = arg1[n];
			// True outside the signed 24-bit range -8388608..8388607; the XOR then clamps
			// positives to 8388607 and negatives to -8388608.
			if ((8388608 + sample & 0xff000000) != 0)
				sample = sample >> 31 ^ 8388607;
			// Keeps the top 16 of the 24 bits, low byte first: 0x123456 is stored as 0x34, 0x12.
			buffers[arg0][offset + n * 2] = (byte) (sample >> 8);
			buffers[arg0][offset + n * 2 + 1] = (byte) (sample >> 16);
		}
		soundBuffers[arg0].writeBuffer(offset, i * 2, buffers[arg0], 0);
		// Positions start at 0 and step by 256 frames, and 65536 is a multiple of 256, so a block
		// never straddles the ring end.
		writePositions[arg0] = ((writePositions[arg0] + i / channels) & 65535);
		if (!playing[arg0]) {
			soundBuffers[arg0].play(1);
			playing[arg0] = true;
		}
	}
	public final void createBuffer(int arg0, int arg1, int arg2) throws Exception {
		// Needs initialize first (a nonzero rate) and an empty slot.
		if (~sampleRate == -1 || soundBuffers[arg1] != null)
			throw new IllegalStateException();
		int i = bytesPerSample * 65536;
		if (buffers[arg1] == null || ~buffers[arg1].length != ~i) {
			buffers[arg1] = new byte[i];
			bufferDescs[arg1].bufferBytes = i;
		}
		soundBuffers[arg1] = directSound.createSoundBuffer(bufferDescs[arg1], waveFormat);
		if (arg0 != 17181)
			destroyBuffer(-12, 14);
		playing[arg1] = false;
		writePositions[arg1] = 0;
		bufferSizes[arg1] = arg2;
	}
	public final void destroyBuffer(int arg0, int arg1) {
		if (arg0 != 0)
			waveFormat = null;
		if (soundBuffers[arg1] != null) {
			try {
				soundBuffers[arg1].stop();
			} catch (ComFailException comfailexception) {
			}
			soundBuffers[arg1] = null;
		}
	}
	public final void initialize(int arg0, boolean arg1, Component arg2, int arg3) throws Exception {
		// Runs only when arg0 equals ~sampleRate, i.e. -1 while sampleRate is still 0; rates
		// outside 8000..48000 throw.
		if (arg0 != ~sampleRate)
			return;
		if (arg3 < 8000 || ~arg3 < -48001)
			throw new IllegalArgumentException();
		// arg1 chooses stereo with 4 bytes and 2 channels per frame, otherwise mono with 2 bytes
		// per frame.
		bytesPerSample = arg1 ? 4 : 2;
		channels = arg1 ? 2 : 1;
		mixBuffer = new int[256 * channels];
		directSound.initialize(null);
		directSound.setCooperativeLevel(arg2, 2);
		for (int i = 0; ~i > -3; i++)
			bufferDescs[i].flags = 16384;
		waveFormat.samplesPerSec = arg3;
		waveFormat.blockAlign = bytesPerSample;
		waveFormat.formatTag = 1;
		waveFormat.bitsPerSample = 16;
		sampleRate = arg3;
		waveFormat.channels = channels;
		waveFormat.avgBytesPerSec = arg3 * bytesPerSample;
	}
	public DirectSoundOutput() throws Exception {
		soundBuffers = new DirectSoundBuffer[2];
		bufferSizes = new int[2];
		cursors = new DSCursors[2];
		writePositions = new int[2];
		directSound = new DirectSound();
		waveFormat = new WaveFormatEx();
		for (int i = 0; ~i > -3; i++)
			bufferDescs[i] = new DSBufferDesc();
		for (int i = 0; ~i > -3; i++)
			cursors[i] = new DSCursors();
	}
}
