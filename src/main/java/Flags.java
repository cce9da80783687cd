/**
 * A server the client connects to: its host, world id and two ports. A failed connection
 * retries on the other port.
 */
final class Flags {
	/** Scene draw cycle: frames drawn and occlusion tests made in it are marked with it (see TileGrid2, TileVisibility). */
	static int cycle;
	// Counts GlTexture's region updates.
	static int regionUpdateCount;

	String host;
	int worldId;
	int primaryPort;
	int secondaryPort;
	private boolean onSecondary;

	/** Asks the platform for a socket to the current port; the result is the Socket. */
	final Connection openSocket(int check, Platform platform) {
		return platform.openSocket(check, host, onSecondary ? secondaryPort : primaryPort);
	}

	/** Switches to the other port for the next attempt. */
	final void reset(int check) {
		onSecondary = !onSecondary;
	}
}
