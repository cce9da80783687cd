/**
 * Scene lighting: the diffuse light level, op 5424's third value, which SpriteCache.drawScene
 * hands to the toolkit. It starts as the pure-Java toolkit's own diffuse level (78642 of 65535).
 */
final class Lighting {
	static float intensity = 1.2F;
}
