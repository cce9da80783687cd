/**
 * A point light: its position (as decoded, relative to its map square, until setPosition places it
 * in the world), its radius, colour and intensity. The toolkits make them
 * (createPrimitive), the ground lighters read them.
 */
class Clip {
	// Not light state: flags the interface code sets (and clears) beside NodeCache.noIndex.
	static boolean updated;
	static boolean active;

	private int x;
	private int y;
	private int z;
	private int radius;
	private int colour;
	private float intensity;
	// Bounds and easing kept by TileSlot2.
	float easeCount;
	int clipWidth;
	int clipX;
	int clipY;

	Clip(int x, int y, int z, int radius, int colour, float intensity) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.radius = radius;
		this.colour = colour;
		this.intensity = intensity;
	}

	final int getX(int guard) {
		return x;
	}

	final int getY(byte guard) {
		return y;
	}

	final int getZ(byte guard) {
		return z;
	}

	final void setPosition(int x, int y, int z, int guard) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	final int getCenterX(int guard) {
		return x;
	}

	final int getCenterZ(byte guard) {
		return z;
	}

	final int getRadius(boolean guard) {
		return radius;
	}

	final int getColor(int guard) {
		return colour;
	}

	final float getIntensity(byte guard) {
		return intensity;
	}

	/** A flickering light's intensity this frame (SynthTone.update). */
	final void setIntensity(float intensity) {
		this.intensity = intensity;
	}
}
