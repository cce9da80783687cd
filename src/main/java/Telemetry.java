/**
 * Stand-in for the client's usage reporting, which is not rebuilt: no session ever starts, so
 * StaticElementLoader reports nothing.
 */
final class Telemetry {
	static Telemetry session;

	final void send(int value, int check) {
	}
}
