/**
 * A light of a region's light list (TileDrawer) once placed in ThreadUtil.tones. Stream layout, read
 * in order: u8 plane, u8 flags (the widget plane its mask goes to), u16 x, u16 y, u16 z (fine units
 * within the map square; y is the height above the ground), u16 radius, u8 kind (31: a light
 * definition id follows, read by the caller), i32 colour, u16 intensity (256 = 1.0).
 */
final class SynthTone {
	int plane;
	int flags;
	int kind;
	/** The light; position and output are the same clip. */
	Clip position;
	Clip output;
	/** One short a row of the light's tile square: run start in the high byte, run length in the low. */
	short[] samples;
	private float intensity;
	private int flicker;

	SynthTone(Canvas3 toolkit, ByteStream buffer, int check) {
		plane = buffer.readUnsignedByte((byte) 0);
		flags = buffer.readUnsignedByte((byte) 0);
		int x = buffer.readUnsignedShort((byte) 0);
		int y = buffer.readUnsignedShort((byte) 0);
		int z = buffer.readUnsignedShort((byte) 0);
		int radius = buffer.readUnsignedShort((byte) 0);
		kind = buffer.readUnsignedByte((byte) 0);
		int colour = buffer.readInt((byte) 0);
		intensity = buffer.readUnsignedShort((byte) 0) / 256.0F;
		position = output = new Clip(x, y, z, radius, colour, intensity);
		buildSamples();
	}

	/** Takes colour, range, flicker and intensity from a light definition; intensity is in units of scale. */
	final void setAppearance(int colour, int scale, int range, int flicker, int intensity) {
		this.flicker = flicker;
		this.intensity = intensity / (float) scale;
		position = output = new Clip(position.getX(0), position.getY((byte) 0), position.getZ((byte) 0), range, colour, this.intensity);
		buildSamples();
	}

	/** Each frame: a flickering light varies its intensity with the cycle. */
	final void update(int cycle, boolean sync, byte check) {
		if (flicker != 0) {
			output.setIntensity(intensity * (0.75F + 0.25F * (float) Math.sin(cycle * flicker / 256.0)));
		}
	}

	/** The whole square around the light, one row each: start 0, length the side (at most 255). */
	private void buildSamples() {
		int radius = output.getRadius(true) - Caches.spareA;
		int size = 1 + ((radius << 1) >> SceneConfig.tileShift);
		samples = new short[Math.max(size, 0)];
		for (int row = 0; row < samples.length; row++) {
			samples[row] = (short) Math.min(size, 255);
		}
	}
}
