/**
 * Lines that a text is split into before it is drawn.
 */
final class LineBuffer {
	static String[] lines = new String[100];
}
