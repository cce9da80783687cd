import java.util.Arrays;

/**
 * The lobby's world list, as the server sends it when asked (ScriptInterpreter 6500) and
 * SpriteTile.decodeSettings reads it; the scripts walk it with first and next.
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
	 * The list packet (MemoryCleaner.poll): its payload, in an array of its own size, since the
	 * populations (nda.a) run to the end of it. It answers the pending request; the worlds that
	 * came, in one list without the empty slots of the ids not sent, are the ones the ping loop
	 * (GlVertexBuffer.resolveEntries) measures, each by its host.
	 */
	static final void decode(ByteStream in, int size) {
		byte[] list = new byte[size];
		System.arraycopy(in.data, 0, list, 0, size);
		SpriteTile.decodeSettings(true, list);
		int count = 0;
		for (int i = 0; i < worlds.length; i++) {
			if (worlds[i] != null) {
				worlds[i].title = worlds[i].host;
				worlds[count++] = worlds[i];
			}
		}
		worlds = Arrays.copyOf(worlds, count);
		JobQueue.pendingJobs = worlds;
		AbstractWidget2.nextJob = 0;
		Cursor.request = null;
		JobQueue.enabled = true;
		LobbyState.requested = false;
		NameCodec.lastRequestTime = FrameRenderer.getCurrentTime(0);
	}
}
