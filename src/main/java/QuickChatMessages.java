/**
 * The quick-chat phrase loader. Ids below 32768 read group 0 of the first archive, ids from 32768
 * up the second with the top bit masked. Phrases are cached even when no data was found.
 */
final class QuickChatMessages {
	static QuickChatMessages loader;
	private GroupCache archiveA;
	private GroupCache archiveB;
	private LruCache phrases = new LruCache(64);
	/** The phrases of each archive (ModelRenderBuffer.searchNames walks them all). */
	int baseCount;
	int extraCount;

	QuickChatMessages(GroupCache archiveA, GroupCache archiveB) {
		this.archiveA = archiveA;
		this.archiveB = archiveB;
		if (archiveA != null) {
			baseCount = archiveA.getFileCount(0, 0);
		}
		if (archiveB != null) {
			extraCount = archiveB.getFileCount(0, 0);
		}
	}

	final QuickChatPhrase get(int check, int id) {
		QuickChatPhrase phrase = (QuickChatPhrase) phrases.get((long) id, -71);
		if (phrase != null) {
			return phrase;
		}
		// group 1 of the archive, beside the menus' group 0 (DefinitionLoader3), which read file by file under the same ids
		byte[] data = id < 32768 ? archiveA.getFileDataOf(1, id, 1) : archiveB.getFileDataOf(1, id & 32767, 1);
		phrase = new QuickChatPhrase();
		if (data != null) {
			phrase.decode(new ByteStream(data));
		}
		if (id >= 32768) {
			phrase.markExtended();
		}
		phrases.put(id, true, phrase);
		return phrase;
	}

	// ModelRenderBuffer.searchNames's name for get.
	final QuickChatPhrase lookup(int check, int id) {
		return get(check, id);
	}

	/** Turns the values of a phrase's dynamic parts into text (GameStateUpdater hands it in). */
	LabelFormatter formatter;

	QuickChatMessages(int mode, GroupCache archiveA, GroupCache archiveB, LabelFormatter formatter) {
		this(archiveA, archiveB);
		this.formatter = formatter;
	}
}
