/**
 * Result of the last world-list fetch: 21 when the names came, else the server's reply byte or
 * -4 / -5 for a failed or timed-out connection.
 */
final class WorldListStatus {
	static int code;
}
