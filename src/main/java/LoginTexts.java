/**
 * The login screen's secondary texts by index (script 5422); diffuseColour is the scene's ambient
 * light level, op 5424's second value, which SpriteCache.drawScene hands to the toolkit. It starts
 * as the pure-Java toolkit's own ambient level (45823 of 65535).
 */
final class LoginTexts {
	static String[] secondaryTexts;
	static float diffuseColour = 0.7F;
}
