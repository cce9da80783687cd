/** The machine id that scripts read (5624). */
final class ClientInfo {
	static long uid;
}
