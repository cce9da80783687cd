/** The camera of the main scene view, made with each toolkit. */
final class MainView {
	static Canvas4 context;
}
