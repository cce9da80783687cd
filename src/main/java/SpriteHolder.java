/** The font that ErrorReporter.loadArchives builds from the third font group (Utf8Decoder.value). */
final class SpriteHolder {
	static BaseRenderer spriteCache;
}
