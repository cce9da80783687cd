/** A count that LinkedNode2.resetState starts over. */
final class EntityCounter {
	static int count;
}
