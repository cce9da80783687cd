/** The font that ErrorReporter.loadArchives builds from the second font group (ResourceKind.value). */
final class IconHolder {
	static BaseRenderer sprite;
}
