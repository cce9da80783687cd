/** Item name search for scripts (4210). */
final class ItemSearch {
	/**
	 * Finds the items whose name holds query, ignoring case, into CameraScroller.stateData
	 * (ChainNode.nodeCount of them, read from SceneManager.loadCount on). Without all,
	 * restricted items are left out. Past 250 hits the search gives up with count -1.
	 */
	static final void search(String query, boolean all, boolean check) {
		query = query.toLowerCase();
		ModelCache items = KeyTable.keyOwner;
		short[] hits = new short[16];
		int count = 0;
		for (int id = 0; items != null && id < items.sizeHint; id++) {
			ItemType item = items.getSprite(0, id);
			if (item == null || item.name == null || !all && item.restricted) {
				continue;
			}
			if (item.name.toLowerCase().indexOf(query) == -1) {
				continue;
			}
			if (count >= 250) {
				ChainNode.nodeCount = -1;
				CameraScroller.stateData = null;
				return;
			}
			if (count >= hits.length) {
				short[] grown = new short[hits.length * 2];
				System.arraycopy(hits, 0, grown, 0, count);
				hits = grown;
			}
			hits[count++] = (short) id;
		}
		SceneManager.loadCount = 0;
		CameraScroller.stateData = hits;
		ChainNode.nodeCount = count;
	}
}
