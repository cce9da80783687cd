/**
 * The server the client talks to: game and account requests, news and pings.
 */
final class ConfigStore {
	static Flags store;
}
