/** The palette that a definition's recolour indices (ObjectDefinition3/4.recolorIndices) pick colours from. */
final class ColorPalette {
	static short[] colors;
}
