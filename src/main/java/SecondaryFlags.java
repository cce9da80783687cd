/** Last flag test of RenderUtil.hasSpecialFlags: every bit of mask set in flags. */
final class SecondaryFlags {
	static final boolean matches(int flags, byte check, int mask) {
		return (flags & mask) == mask;
	}
}
