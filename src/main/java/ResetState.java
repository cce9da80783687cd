/** Archive 17 (the varbit types), and the revision of archive 33 that the loader read. */
final class ResetState {
	static GroupCache archive17;
	static int lastReset;
}
