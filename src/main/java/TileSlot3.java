/** The friend login and logout notices waiting to be reported to the chat (CacheIndex). */
final class TileSlot3 {
	static NodeList2 notices = new NodeList2();
}
