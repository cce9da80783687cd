/** Archive 24, read by the world map loaders. */
final class Archive24Ref {
	static GroupCache archive24;
}
