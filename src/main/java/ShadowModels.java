/**
 * The ground shadow model of an actor (ActorEntity draws it under the body when character shadows
 * are on). Nothing in the project builds the shadow shape, so no shadow model is made and the
 * caller draws none.
 */
final class ShadowModels {
	static final SceneRenderer build(int frame, int curve, byte check, Canvas3 canvas, SceneRenderer body, int size,
			TileDefinition sequence, int tilt, int depth, int scale, int alpha, int angle, int offsetX, int offsetY, int offsetZ) {
		return null;
	}
}
