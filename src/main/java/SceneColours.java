/** Scene lighting: the light's colour, op 5424's first value, which SpriteCache.drawScene hands to the toolkit. */
final class SceneColours {
	static int ambient;
}
