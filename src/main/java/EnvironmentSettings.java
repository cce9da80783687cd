/**
 * The environment of part of a map region, from opcode 0 (a new one) and opcode 2 (an update)
 * of TileDrawer's tile data; ActorUpdater.applyEnvironment files it for each 8 by 8 tile cell it
 * covers. The first commit holds neither the record's layout nor a reader of its values, so
 * none are kept and nothing is read.
 */
final class EnvironmentSettings {
	/** By 8 by 8 tile cell of the loaded map; null where no region gave one. */
	static EnvironmentSettings[][] cells;

	EnvironmentSettings() {
	}

	EnvironmentSettings(ByteStream stream) {
		decode(0, stream);
	}

	final void decode(int check, ByteStream stream) {
	}
}
