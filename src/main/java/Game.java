/** A game the client can run. */
final class Game {
	/** The game running; only the main game (id 0) is defined. */
	static Game current = new Game(0);
	int id;

	Game(int id) {
		this.id = id;
	}
}
