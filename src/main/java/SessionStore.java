/**
 * The saved login token, URL- and Base64-encoded: the name as a long, then the session key.
 * The token login (MouseHandler.attemptLogin, CollisionBox.resetState) reads it.
 */
final class SessionStore {
	static String savedToken;
}
