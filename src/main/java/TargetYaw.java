/** The camera yaw that the mode 5 move eases towards. */
final class TargetYaw {
	static int value;
}
