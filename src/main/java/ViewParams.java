/** The view value that SmoothFilter.applyParams sets last. */
final class ViewParams {
	static int value;
}
