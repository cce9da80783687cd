/** One of the server's per-item flag bits (the family of ArchiveCache.hasFlag, TileDrawer.isBlocked): bit 0x2. */
final class RangeLimit {
	static final boolean check(int flags, int check, int unused) {
		return (flags & 0x2) != 0;
	}
}
