/** How many messages Bzip2Decoder.sendMessage has sent. */
final class ChatStats {
	static int sentCount;
}
