/**
 * An image's place in ImageCache: which image holds which pixel row. It sits in the cache's
 * usage queue, oldest first.
 */
final class ImageSlot extends CacheNode2 {
	int imageIndex;
	int pixelIndex;

	ImageSlot(int imageIndex, int pixelIndex) {
		this.imageIndex = imageIndex;
		this.pixelIndex = pixelIndex;
	}
}
