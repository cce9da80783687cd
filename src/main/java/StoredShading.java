/** The shading value that ResourceCache6.initConnection applies. */
final class StoredShading {
	static int value;
}
