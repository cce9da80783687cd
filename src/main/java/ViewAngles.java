/** The first angle of the last TileLayer.toViewAngles call (0..1 over a full turn); ViewScale.scaleFactor holds the second. */
final class ViewAngles {
	static float horizontal;
}
