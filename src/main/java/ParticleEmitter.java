/**
 * 3D noise generator (TextureBuilder) whose samples are contrast-stretched into bytes: the octaves
 * are summed with weights falling by persistence, and the magnitude of the sum (0..1) has low
 * taken off and is multiplied by scale, then clamped to 0..255. Subclasses store each sample.
 */
abstract class ParticleEmitter extends TextureBuilder {
	/** A paused flag that scripts read (3312). */
	static boolean paused;
	// The clan channel's members (ScrollBarWidget.count of them) and the player's rank in it.
	static ClanMember[] entries;
	static int statusValue;
	private int[] weights = new int[size];
	private int sum;
	private int position;
	private float low;
	private float scale;

	abstract void setSample(int index, byte check, byte value);

	final void renderRow(byte mode, int octave, int value) {
		sum += value * weights[octave] >> 12;
	}

	final void writeSample(byte mode) {
		float level = (Math.abs(sum) / 4096.0F - low) * scale;
		if (level < 0.0F)
			level = 0.0F;
		if (level > 1.0F)
			level = 1.0F;
		setSample(position++, (byte) 97, (byte) (int) (level * 255.0F));
		sum = 0;
	}

	final void flush(byte mode) {
		position = 0;
		sum = 0;
	}

	ParticleEmitter(int seed, int size, int widthFactor, int heightFactor, int gain, float low, float persistence,
			float scale) {
		super(seed, size, widthFactor, heightFactor, gain);
		this.low = low;
		this.scale = scale;
		for (int octave = 0; octave < this.size; octave++)
			weights[octave] = (int) (4096.0D * Math.pow(persistence, octave));
	}

	// The drawing surface of a canvas for the pure-Java toolkit: a pixel buffer that feeds the
	// canvas's image (the toolkits always ask for that kind).
	static final OverlayPanel createRenderer(java.awt.Canvas canvas, boolean producing) {
		ProducingGraphicsBuffer surface = new ProducingGraphicsBuffer();
		surface.paintCanvas(canvas, 22509);
		return surface;
	}

	// SceneData.sortByKeys, under the name TileRenderer3 uses for its texture batches.
	static final void sortLongs(long[] keys, int check, Object[] values) {
		SceneData.sortByKeys(keys, check, values);
	}
}
