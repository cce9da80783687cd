/**
 * Node of a NodeList2 ring: prev and next are null while the node is in no list.
 */
class LinkedNode3 {
	LinkedNode3 prev;
	LinkedNode3 next;

	final void unlink(int check) {
		if(this.next != null) {
			this.next.prev = this.prev;
			this.prev.next = this.next;
			this.prev = null;
			this.next = null;
		}
	}

	/**
	 * The projection of the frame's scene (SceneRenderer3.renderScene passes the centre y first),
	 * kept for picking the tile under the pointer (MenuManager.addMenuEntries).
	 */
	static final void setDisplayParams(int centerY, int check, int centerX, int scaleX, int scaleY) {
		CodecWrapper.viewportX = SoundState.sentinel = centerX;
		TerrainShader.pendingCount = ClipRows.projectionY = centerY;
		TerrainRenderer2.resetCount = scaleX;
		AudioEnvelope.paramCount = scaleY;
	}
}
