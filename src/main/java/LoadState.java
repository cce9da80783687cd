/** Set while a font (ObjectDefinition.buildAnimatedModel) waits for frames or metrics not yet loaded. */
final class LoadState {
	static boolean enabled;
}
