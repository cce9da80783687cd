/**
 * Material effect slot 9 of RenderPipeline, a GL program. The files hold no program for it, so it
 * reports itself unsupported and RenderPipeline falls back to the slot before it.
 */
final class ExtendedProgramShader extends BaseEffect {
	ExtendedProgramShader(RenderContext context, TextureAtlas atlas) {
		super(context);
	}

	final boolean isSupported(boolean check) {
		return false;
	}
}
