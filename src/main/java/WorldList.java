/**
 * The lobby's world list, as the server sends it when asked (ScriptInterpreter 6500); the
 * scripts walk it with first and next.
 */
final class WorldList {
	static Country[] countries = new Country[0];
	static WorldEntry[] worlds = new WorldEntry[0];
	private static int cursor;

	static final WorldEntry first(int check) {
		cursor = 0;
		return next(check);
	}

	static final WorldEntry next(int check) {
		// SpriteTile.decodeSettings leaves the slots of ids it was not sent empty.
		while (cursor < worlds.length) {
			if (worlds[cursor++] != null) {
				return worlds[cursor - 1];
			}
		}
		return null;
	}

	static final WorldEntry find(int id, byte check) {
		for (int i = 0; i < worlds.length; i++) {
			if (worlds[i] != null && worlds[i].id == id) {
				return worlds[i];
			}
		}
		return null;
	}

	/**
	 * The list packet: a byte count of countries, each a short flag and a name; a short count of
	 * worlds, each a short id, a byte country, an int of flags, a short population, the
	 * activity and the host. It answers the pending request.
	 */
	static final void decode(ByteStream in) {
		countries = new Country[in.readUnsignedByte((byte) -94)];
		for (int i = 0; i < countries.length; i++) {
			countries[i] = new Country(in.readUnsignedShort((byte) -120), in.readString(false));
		}
		worlds = new WorldEntry[in.readUnsignedShort((byte) -120)];
		for (int i = 0; i < worlds.length; i++) {
			WorldEntry world = new WorldEntry();
			world.index = i;
			world.id = in.readUnsignedShort((byte) -120);
			world.country = in.readUnsignedByte((byte) -94);
			world.flags = in.readInt(-1);
			world.population = in.readUnsignedShort((byte) -120);
			world.activity = in.readString(false);
			world.host = in.readString(false);
			worlds[i] = world;
		}
		LobbyState.requested = false;
		NameCodec.lastRequestTime = FrameRenderer.getCurrentTime(0);
	}
}
