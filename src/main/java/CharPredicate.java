/**
 * A frame set: the frames kept in one group of the frame archive, indexed by file id. The
 * needsFlag tests tell which model data a frame changes, so that a model copy can carry its own
 * arrays: 128 face colours (type 7 parts), 256 face alpha (type 5), 1024 sprites (types 8 to 10).
 */
final class CharPredicate {
	FaceGroup[] groups;

	CharPredicate(FaceGroup[] groups) {
		this.groups = groups;
	}

	final boolean needsFlag128(int check, int frame) {
		return groups[frame].modifiesColour;
	}

	final boolean needsFlag256(int check, int frame) {
		return groups[frame].modifiesAlpha;
	}

	final boolean needsFlag1024(int frame, byte check) {
		return groups[frame].modifiesSprites;
	}
}
