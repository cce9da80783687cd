/**
 * The hardware toolkit base that the OpenGL and Direct3D toolkits share.
 */
abstract class RenderContext2 extends Canvas3 {
	RenderContext2(Callback2 textureSource) {
		super(textureSource);
	}
}
