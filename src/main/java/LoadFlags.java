/** Set once the loading sequence has configured the archives. */
final class LoadFlags {
	static boolean ready;
}
