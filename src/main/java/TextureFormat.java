/**
 * The component type of texture data and of index buffers, with its size in bytes.
 */
final class TextureFormat {
	static TextureFormat unsignedByte = new TextureFormat(1);
	static TextureFormat halfFloat = new TextureFormat(2);
	static TextureFormat float32 = new TextureFormat(4);
	static TextureFormat INDEX16 = new TextureFormat(2);
	// Other names of the byte type.
	static TextureFormat BYTE = unsignedByte;
	static TextureFormat defaultFormat = unsignedByte;
	static TextureFormat cubeFormat = unsignedByte;
	// First row of the tile grid that GlTexture scans for visibility, set by SceneRenderer2.
	static int offsetZ;
	// One size under the names its users read.
	final int size;
	final int elementSize;
	final int bytesPerComponent;

	private TextureFormat(int size) {
		this.size = size;
		elementSize = size;
		bytesPerComponent = size;
	}
}
