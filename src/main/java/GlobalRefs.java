/** The entity picked last, cleared when the session resets. */
final class GlobalRefs {
	static Object selected;
}
