/** The second value that script 5426 sets. */
final class SecondarySettings {
	static int secondaryValue;
}
