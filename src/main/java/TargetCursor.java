/** The cursor of the targeting mode's menu entries; -1 for the default one. */
final class TargetCursor {
	static int id = -1;
}
