/**
 * The player list: players by index, and the indices of the count of them in view, in update order.
 */
final class PlayerList {
	static ActorEntity[] players = new ActorEntity[2048];
	static int[] indices = new int[2048];
	static int count;
}
