/**
 * The sample bank that MIDI instruments draw on: synthesized sound effects (loadBase) and
 * Vorbis-coded samples (loadVariant), each resampled to the output rate when one is given and
 * kept once made.
 */
final class ArchiveSource {
	// The packet that uses the selected component on another (ErrorReporter.handleObject): int, 4 shorts, byte; the files give no opcode, so it has a free one.
	static TypeFactory pendingMessage = new TypeFactory(25, 13);
	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache intCache;
	private GroupCache synthArchive;
	private GroupCache vorbisArchive;
	private NodeCache samples = new NodeCache(256);
	private NodeCache vorbisSamples = new NodeCache(256);

	ArchiveSource(GroupCache synthArchive, GroupCache vorbisArchive) {
		this.synthArchive = synthArchive;
		this.vorbisArchive = vorbisArchive;
	}

	/**
	 * The sound effect id rendered at 22050 Hz, or null while its data is not loaded.
	 */
	final ByteRangeBuffer loadBase(int id, int check, int[] rates) {
		long key = (long) (rates == null ? 0 : rates[0]) << 32 | id;
		ByteRangeBuffer sample = (ByteRangeBuffer) samples.get(112, key);
		if (sample != null)
			return sample;
		byte[] data = synthArchive.getGroupData((byte) 33, id);
		if (data == null)
			return null;
		sample = synthesize(new ByteStream(data));
		if (rates != null && rates[0] != sample.type)
			sample = sample.serialize(new SoundResampler(sample.type, rates[0]));
		samples.put(key, 2, sample);
		return sample;
	}

	/**
	 * The Vorbis sample id, decoded once and then converted per rate.
	 */
	final ByteRangeBuffer loadVariant(int id, int check, int[] rates) {
		long key = (long) (rates == null ? 0 : rates[0]) << 32 | id;
		ByteRangeBuffer sample = (ByteRangeBuffer) samples.get(112, key ^ 1L << 31);
		if (sample != null)
			return sample;
		SceneNode vorbis = (SceneNode) vorbisSamples.get(112, id);
		if (vorbis == null) {
			vorbis = SceneNode.load(vorbisArchive, id);
			if (vorbis == null)
				return null;
			vorbisSamples.put(id, 2, vorbis);
		}
		sample = vorbis.toSample(rates);
		if (sample == null)
			return null;
		vorbis.unlink(30604);
		samples.put(key ^ 1L << 31, 2, sample);
		return sample;
	}

	/**
	 * A sound effect is up to ten instrument patches, each with its own length and start in
	 * milliseconds, then the loop start and end in milliseconds. The patches are mixed into one
	 * 8-bit sample.
	 */
	private static ByteRangeBuffer synthesize(ByteStream stream) {
		SoundSynthesizer[] patches = new SoundSynthesizer[10];
		int length = 0;
		for (int i = 0; i < 10; i++) {
			if (stream.readByteValue((byte) -81) == 0)
				continue;
			stream.position--;
			patches[i] = new SoundSynthesizer();
			patches[i].readPatch(stream);
			if (patches[i].duration + patches[i].start > length)
				length = patches[i].duration + patches[i].start;
		}
		int loopStart = stream.readUnsignedShort((byte) -120);
		int loopEnd = stream.readUnsignedShort((byte) -120);
		int count = length * 22050 / 1000;
		byte[] data = new byte[count];
		int[] mix = new int[count];
		for (int i = 0; i < 10; i++) {
			if (patches[i] == null)
				continue;
			int samples = patches[i].duration * 22050 / 1000;
			int start = patches[i].start * 22050 / 1000;
			int[] out = patches[i].synthesize(samples, patches[i].duration);
			for (int n = 0; n < samples && start + n < count; n++)
				mix[start + n] += out[n];
		}
		for (int n = 0; n < count; n++) {
			int value = mix[n] >> 8;
			if (value < -128)
				value = -128;
			if (value > 127)
				value = 127;
			data[n] = (byte) value;
		}
		return new ByteRangeBuffer(22050, data, loopStart * 22050 / 1000, loopEnd * 22050 / 1000);
	}
}
