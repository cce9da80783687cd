import java.awt.Component;

/**
 * A sound device with two stream slots that take 256-frame blocks (DirectSoundOutput on the
 * Microsoft JVM; ConnectionSlot plays a SoundMixer through one slot).
 */
interface AudioOutput {
	void initialize(int check, boolean stereo, Component component, int sampleRate) throws Exception;

	void createBuffer(int check, int slot, int size) throws Exception;

	void writeSamples(int slot, int[] samples);

	int getAvailableSpace(int slot, byte check);

	void resetBuffer(int position, int slot);

	void destroyBuffer(int check, int slot);

	/** Drops the sound effects queued for the output that was just replaced (6012). */
	static void reset(byte check) {
		SoundEvents.count = 0;
	}
}
