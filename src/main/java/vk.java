// Counters that SpriteTile.resetWorldState sets to 0.
final class vk {
	static int e;
}
