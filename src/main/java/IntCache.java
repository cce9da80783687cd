/**
 * A server packet type: its opcode and payload size (-1 for a size byte first, -2 for a size
 * short).
 */
final class IntCache {
	int id;
	int size;

	IntCache(int id, int size) {
		this.id = id;
		this.size = size;
	}

	// The opcode, as the protocol error report (TileDrawer.checkConnection) reads it.
	final int getState(int check) {
		return id;
	}

	final int getStatus(int check) {
		return id;
	}
}
