/** Whether the scene being built has water (Preferences.waterDetail above 0; StaticElementLoader.loadStatics). */
final class WaterState {
	static boolean enabled;
}
