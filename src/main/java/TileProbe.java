/** One of the server's per-item flag bits (the family of ArchiveCache.hasFlag, TileDrawer.isBlocked): bit 0x200. */
final class TileProbe {
	static final boolean check(int flags, byte check, int unused) {
		return (flags & 0x200) != 0;
	}
}
