/** Archive 25, read by the world map loaders. */
final class Archive25Ref {
	static GroupCache archive25;
}
