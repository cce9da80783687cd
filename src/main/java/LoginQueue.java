/** The place in the login queue (5608). */
final class LoginQueue {
	static int position;
}
