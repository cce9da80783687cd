/** The level that SceneRenderer3 hands, times 8, to the sky box render. */
final class ZoomLevel {
	static int level;
}
