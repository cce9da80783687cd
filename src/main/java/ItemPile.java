/**
 * The items on one tile, top first, kept in ItemPiles.table under plane << 28 | y << 14 | x.
 */
final class ItemPile extends CacheNode2 {
	ActorUpdater items = new ActorUpdater();
	// The zone packets' name for items (NodeLink.handleWidgetEvent).
	ActorUpdater buffer = items;
}
