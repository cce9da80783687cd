/**
 * Material effect slot 8 of RenderPipeline, a GL program. The files hold no program for it, so it
 * reports itself unsupported and RenderPipeline falls back to the slot before it.
 */
final class ProgramShader extends BaseEffect {
	ProgramShader(RenderContext context, TextureAtlas atlas) {
		super(context);
	}

	final boolean isSupported(boolean check) {
		return false;
	}
}
