/** One of the archives ActionController.initAssets hands out. */
final class ClipShape2 {
	static GroupCache pending;
}
