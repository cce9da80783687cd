/**
 * What one drawn scene entity leaves for mouse picking: the screen regions its models covered
 * (filled by SceneRenderer.setModel), the entity and its tile, queued on CodecWrapper.pending
 * until the frame ends, where MenuManager reads them back for the menu (matcher is the entity,
 * maxValue its plane, slot and minValue its tile).
 */
final class MatchTable extends LinkedNode3 {
	AbstractScene matcher;
	int maxValue;
	int slot;
	int minValue;
	CapsuleRegion[] entries;

	MatchTable(int count) {
		entries = new CapsuleRegion[count];
		for (int i = 0; i < count; i++) {
			entries[i] = new CapsuleRegion();
		}
	}

	// Whether the cursor at (x, y) falls inside any region the entity's models covered.
	final boolean contains(Canvas3 canvas, int y, int x, int check) {
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].containsPoint(x, y)) {
				return true;
			}
		}
		return false;
	}

	// Leaves the pending queue with its regions cleared, ready to be handed out again.
	final void release(int check) {
		unlink(check);
		matcher = null;
		for (int i = 0; i < entries.length; i++) {
			entries[i].enabled = false;
		}
	}
}
