final class HuffmanShift {
	// Texture addressing that clamps coordinates to the edge.
	static TextureUnit clampMode = new TextureUnit();
}
