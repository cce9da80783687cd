final class EffectFactory {

	// A new queued change (ClipBoundsY.create under the name ResourceLoader, ArchiveLoader and ValueTable use).
	static final ClipBoundsY create(int check, int id, int type) {
		return ClipBoundsY.create(check, id, type);
	}

	// The same, under the name Texture2D uses.
	static final ClipBoundsY obtain(int check, int id, int type) {
		return ClipBoundsY.create(check, id, type);
	}

	// The same, under the name ChatRecord uses.
	static final ClipBoundsY get(int check, int id, int type) {
		return ClipBoundsY.create(check, id, type);
	}
}
