/** Set while the host classification is forced to 6, the menu kind (ClientStateProbe.classifyHost). */
final class ModeFlags {
	static boolean forced;
}
