/**
 * Node of a NodeList2 ring: prev and next are null while the node is in no list. Also holds the
 * screen centre and scale that the scene pass sets for projecting particles.
 */
class LinkedNode3 {
	static int displayCenterX;
	static int displayCenterY;
	static int displayScaleX;
	static int displayScaleY;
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

	static final void setDisplayParams(int centerX, int check, int centerY, int scaleX, int scaleY) {
		displayCenterX = centerX;
		displayCenterY = centerY;
		displayScaleX = scaleX;
		displayScaleY = scaleY;
	}
}
