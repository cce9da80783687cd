/** Archive 1, read by the light type loader. */
final class ShapeState {
	static GroupCache pendingShape;
}
