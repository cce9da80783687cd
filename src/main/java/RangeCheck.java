/** One of the server's per-item flag bits (the family of ArchiveCache.hasFlag, TileDrawer.isBlocked): bit 0x1. */
final class RangeCheck {
	static final boolean check(byte check, int flags, int unused) {
		return (flags & 0x1) != 0;
	}
}
