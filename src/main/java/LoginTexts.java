/** The login screen's secondary texts by index (script 5422); diffuseColour is the scene's diffuse light colour (5424). */
final class LoginTexts {
	static String[] secondaryTexts;
	static int diffuseColour;
}
