/** Scene shadow density that scripts set (5424). */
final class ShadowSettings {
	static int density;
}
