/**
 * The server the client talks to: game, world list, news and pings.
 */
final class ConfigStore {
	static Flags store;
}
