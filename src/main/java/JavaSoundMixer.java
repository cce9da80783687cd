import java.awt.Component;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

/**
 * A SoundMixer that plays through a Java sound line, where the Microsoft JVM's DirectSound output
 * is absent. Sizes are in sample frames; samples go out as signed 16-bit little-endian PCM.
 */
final class JavaSoundMixer extends SoundMixer {
	private AudioFormat format;
	private SourceDataLine line;
	private int size;
	private byte[] bytes;

	final void attach(Component component) {
		format = new AudioFormat((float) ActorEntity.fallCount, 16, AudioSettings.stereo ? 2 : 1, true, false);
		bytes = new byte[256 << (AudioSettings.stereo ? 2 : 1)];
	}

	final void countStep(int frames) throws Exception {
		int frameBytes = AudioSettings.stereo ? 4 : 2;
		line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, format, frames * frameBytes));
		line.open(format, frames * frameBytes);
		size = line.getBufferSize() / frameBytes;
		line.start();
	}

	final int getPosition() {
		return size - line.available() / (AudioSettings.stereo ? 4 : 2);
	}

	final void countFlush() {
		int count = 256;
		if (AudioSettings.stereo)
			count <<= 1;
		for (int i = 0; i < count; i++) {
			int sample = buffer[i];
			// The mix is 16-bit PCM shifted up by 8; values past the 24-bit range are clamped.
			if ((sample + 8388608 & 0xff000000) != 0)
				sample = sample >> 31 ^ 8388607;
			bytes[i * 2] = (byte) (sample >> 8);
			bytes[i * 2 + 1] = (byte) (sample >> 16);
		}
		line.write(bytes, 0, count << 1);
	}

	final void countTick() {
		if (line != null) {
			line.close();
			line = null;
		}
	}

	final void countDispose() {
		if (line != null)
			line.flush();
	}
}
