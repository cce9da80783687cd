/**
 * Material effect slot 3 of RenderPipeline. The files give no GL steps of its own, so it keeps
 * BaseEffect's: the toolkit's current state is left as it is.
 */
final class PrimaryShader extends BaseEffect {
	PrimaryShader(RenderContext context) {
		super(context);
	}
}
