/** Whether ModelData.smoothZoom has already stepped the camera since this flag was last cleared. */
final class ZoomState {
	static boolean adjusted;
}
