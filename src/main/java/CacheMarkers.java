/**
 * Marks an ImageCache entry whose image owns its row for good (full caches), so it is never
 * evicted.
 */
final class CacheMarkers {
	static ImageSlot loaded = new ImageSlot(0, 0);
}
