/**
 * A loading-screen element descriptor (TileSlot, RenderSlot): lookupResult gives its kind.
 */
interface StateProvider {
	ChatMessageSender lookupResult(byte check);
}
