/** A network status that scripts read (3337). */
final class NetStatus {
	static int value;
}
