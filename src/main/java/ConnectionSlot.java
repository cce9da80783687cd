import java.awt.Component;

/**
 * connection is static, so every slot uses the output from the most recently constructed slot;
 * slot picks the channel.
 */
final class ConnectionSlot extends SoundMixer {

	private static AudioOutput connection;

	private int slot;

	final void attach(Component component) throws Exception {
		connection.open(-1, CurveTable.outputRate, component, ActorEntity.fallCount);
	}

	final void countTick() {
		connection.tick(0, slot);
	}

	/**
	 * Clears the output for every slot at once.
	 */
	public static void resetConnection() {
		connection = null;
	}

	final void countStep(int steps) throws Exception {
		// Step counts above 32768 are rejected before anything is written.
		if (steps > 32768)
			throw new IllegalArgumentException();
		connection.write(17181, slot, steps);
	}

	final int getPosition() {
		return connection.getPosition(slot, (byte) -26);
	}

	final void countFlush() {
		connection.flush(slot, buffer);
	}

	ConnectionSlot(SoundSystem context, int id) {
		connection = (AudioOutput) context.getOutput(-19177);
		slot = id;
	}

	final void countDispose() {
		connection.close(0, slot);
	}
}
