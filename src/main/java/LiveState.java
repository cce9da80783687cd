/** A server environment the client can be started against: live, release candidate and so on, by name and id. */
final class LiveState {
	/** The y of the click cross (ResourceCache3.drawCompass); its x is CursorState.mouseX. */
	static int mouseY;
	String name;
	int id;

	LiveState(String name, int id) {
		this.name = name;
		this.id = id;
	}
}
