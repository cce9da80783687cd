/** The music archive that EnvironmentMapEffect.configure hands over when the audio starts (SoundState.initAudio). */
final class NameHasher {
	/** Horizontal alignment to the centre of the area (SoundTables.computeLevel). */
	static SoundTables alignCenter = new SoundTables();
	static GroupCache nameCache;
}
