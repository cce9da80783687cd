/**
 * A font as the toolkit draws it, with its metrics where they were asked for. The console's input
 * line is kept here too.
 */
final class PendingName {
	/** The console's input line; SceneSource.lastMode is its cursor. */
	static String text = "";
	BaseRenderer renderer;
	LoginFlags modelData;

	PendingName(BaseRenderer renderer) {
		this.renderer = renderer;
	}

	PendingName(BaseRenderer renderer, LoginFlags modelData) {
		this.renderer = renderer;
		this.modelData = modelData;
	}
}
