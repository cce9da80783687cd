/**
 * A texture attached to a framebuffer object, which detaches itself from it.
 */
interface Attachment {
	void detach(int check);
}
