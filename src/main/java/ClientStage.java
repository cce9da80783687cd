/** A client stage that scripts read. */
final class ClientStage {
	/** Scripts report it only between 5 and 9 (3323, 3324). */
	static int value;
}
