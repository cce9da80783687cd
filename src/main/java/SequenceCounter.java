/** A sprite group that GlTexture2.countFlags waits for besides those SpriteLoader builds; no file sets its id. */
final class SequenceCounter {
	static int sequence;
}
