/** One of the server's per-item flag bits (the family of ArchiveCache.hasFlag, TileDrawer.isBlocked): bit 0x40. */
final class TileTest {
	static final boolean check(int flags, int check, int unused) {
		return (flags & 0x40) != 0;
	}
}
