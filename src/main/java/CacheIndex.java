/**
 * A notice in TileSlot3.notices that a friend logged in (status above 0) or out (status 0), with
 * its time in seconds; GlVertexBuffer reports it to the chat once it is 5 seconds old. The
 * statics are holders that other files keep under this name.
 */
final class CacheIndex extends LinkedNode3 {
	String name;
	int status;
	int timestamp;
	// the one-byte alpha texture layout (GL_ALPHA)
	static FaultSentinel alphaFormat = new FaultSentinel(1);

	final void remove(int check) {
		unlink(check);
	}

	// Projectile2's name for MapUtil.getTileHeight.
	static final int getTileHeight(int x, int check, int plane, int y) {
		return MapUtil.getTileHeight(x, check, plane, y);
	}
}
