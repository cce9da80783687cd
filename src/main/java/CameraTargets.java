/** The camera y (usageCount) and x (lastIndex) that the mode 5 move eases towards. */
final class CameraTargets {
	static int usageCount;
	static int lastIndex;
}
