/**
 * What AppearanceSpec.setMouseTarget hands its flag to after it sets MenuManager.target. The first
 * commit shows only that call and no file sets current, so what update does is not recovered; it
 * does nothing.
 */
final class MessageDispatcher {
	static MessageDispatcher current;

	final void update(boolean flag) {
	}
}
