/** How many entries of the ignore list (ScaleFilter.labels) are in use. */
final class ChannelList {
	static int count;
}
