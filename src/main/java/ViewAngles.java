/** The first texture coordinate of the last mapping call (TileLayer.toViewAngles, PingWorker.computeViewAngles, ModelLoader3); ViewScale.scaleFactor holds the second. */
final class ViewAngles {
	static float horizontal;
}
