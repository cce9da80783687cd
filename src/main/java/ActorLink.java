/**
 * The node that keeps an NPC in the NPC table (SoundState.bufferPool), keyed by its index. The
 * statics are holders that other files keep under this name.
 */
final class ActorLink extends CacheNode2 {
	Npc npc;
	// the same NPC, as NodeLink reads it
	MobileEntity entity;
	// cursor types (file group 33), read by ActionController
	static ResourceCache cursorCache;
	// The scene mode that SceneRenderer3 hands to SceneRenderer2.renderScene each frame.
	static int links;

	/** Places the texture's 0, 0 in the rows the layers draw into (TileLoader.applyLayers). */
	static final void configure(int check, int mode, int originX, int originY, int unused) {
		TextureLayer.originX = originX;
		TextureLayer.originY = originY;
	}

	ActorLink(Npc npc) {
		this.npc = npc;
		this.entity = npc;
	}

	/**
	 * The 6-bit value of a base64 character (A-Z, a-z, 0-9, + and /), or -1 for padding and any
	 * other character.
	 */
	static final int decodeChar(int check, char c) {
		if (c >= 'A' && c <= 'Z') {
			return c - 'A';
		}
		if (c >= 'a' && c <= 'z') {
			return c - 'a' + 26;
		}
		if (c >= '0' && c <= '9') {
			return c - '0' + 52;
		}
		if (c == '+') {
			return 62;
		}
		if (c == '/') {
			return 63;
		}
		return -1;
	}

	/** Called by GlVertexBuffer.processFrame while ItemSlotRenderer.dirty is set (no file sets it). The first commit shows only this call, so what it does is not recovered; it does nothing. */
	static final void flush(int check) {
	}
}
