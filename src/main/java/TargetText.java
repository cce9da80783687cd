/** The verb of the targeting mode's menu entries ("Use", "Cast"), from ComponentEvents.trigger. */
final class TargetText {
	static String verb;
}
