/**
 * Material effect slot 2 of RenderPipeline, built on the toolkit's noise textures. The files give
 * no GL steps of its own, so it keeps BaseEffect's: the toolkit's current state is left as it is.
 */
final class DiffuseShader extends BaseEffect {
	DiffuseShader(RenderContext context, TextureAtlas atlas) {
		super(context);
	}
}
