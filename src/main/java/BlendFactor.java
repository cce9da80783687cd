final class BlendFactor {
	// The source factor of the water pass's blend.
	static CharConverter primary = new CharConverter();
}
