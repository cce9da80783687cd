/**
 * The size of the incoming packet being decoded, as the packet dispatcher read it.
 */
final class NetworkSizes {
	static int baseHeight;
}
