/** A flag that scripts read (3340). */
final class ToggleState {
	static boolean enabled;
}
