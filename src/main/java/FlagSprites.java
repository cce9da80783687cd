/** The two minimap flag sprites marking the walk destination; FlagState.alternate picks one. */
final class FlagSprites {
	static ColorTexture[] sprites;
}
