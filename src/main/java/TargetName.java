/** The name of the component whose targeting mode is on (ComponentEvents.trigger). */
final class TargetName {
	static String text;
}
