/*
 * Each slot forwards SoundMixer's buffer lifecycle (create, write, query free space, reset,
 * destroy) to one AudioOutput under its own slot number. The output is a static that every
 * constructor replaces, so all instances use the output of the last one built. A slot must be
 * constructed before any method runs, and not used after resetConnection.
 */
import java.awt.Component;

final class ConnectionSlot extends SoundMixer {

	/**
	 * Shared by every instance; not per slot.
	 */
	private static AudioOutput connection;

	private int slot;

	final void attach(Component component) throws Exception {
		connection.initialize(-1, AudioSettings.stereo, component, ActorEntity.fallCount);
	}

	final void countTick() {
		connection.destroyBuffer(0, slot);
	}

	public static void resetConnection() {
		connection = null;
	}

	final void countStep(int steps) throws Exception {
		// Sizes up to and including 32768 pass; larger ones throw before the output is touched.
		if (steps > 32768)
			throw new IllegalArgumentException();
		connection.createBuffer(17181, slot, steps);
	}

	final int getPosition() {
		return connection.getAvailableSpace(slot, (byte) -26);
	}

	final void countFlush() {
		connection.writeSamples(slot, buffer);
	}

	ConnectionSlot(Platform context, int id) {
		connection = (AudioOutput) context.getOutput(-19177);
		slot = id;
	}

	final void countDispose() {
		connection.resetBuffer(0, slot);
	}
}
