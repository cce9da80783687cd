/** The map marker sprites: the tag group's id and the flame marker sprites (SpriteLoader.loadSprites). */
final class MarkerSprites {
	static int tagGroupId;
	static ColorTexture[] flameMarkers;
}
