final class WidgetFormat {
	// Texture addressing that repeats the texture.
	static TextureUnit repeatMode = new TextureUnit();
}
