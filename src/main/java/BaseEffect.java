/**
 * Base of the GL toolkit's fixed-function material effects (environment, sphere and scrolling
 * texture-coordinate effects), each built on the toolkit that draws with it.
 */
abstract class BaseEffect {
	static int[] values = new int[25];
	RenderContext context;

	BaseEffect(RenderContext context) {
		this.context = context;
	}

	// The operations RenderPipeline drives each material effect through: whether the toolkit can
	// run it, its GL state switched on and off, refreshed for the material, given the material's
	// two arguments and bound to a texture. An effect leaves the state alone where it has no step.
	boolean isSupported(boolean check) {
		return true;
	}

	void enable(boolean enabled, byte check) {
	}

	void disable(int check) {
	}

	void refresh(boolean enabled, int check) {
	}

	void setParameters(int primaryArg, boolean check, int modeArg) {
	}

	void applyTarget(byte check, BaseTexture target, int value) {
	}
}
