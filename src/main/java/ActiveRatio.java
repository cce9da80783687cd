/** The ratio copied in when a frame config is applied. */
final class ActiveRatio {
	static float value;
}
