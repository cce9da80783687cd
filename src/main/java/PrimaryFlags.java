/** First flag test of RenderUtil.hasSpecialFlags: a bit of mask set in flags. */
final class PrimaryFlags {
	static final boolean matches(int flags, int check, int mask) {
		return (flags & mask) != 0;
	}
}
