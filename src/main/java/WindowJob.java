/** A pending window request of WindowLocator; the list starts empty. */
final class WindowJob {
	/** The flags that StreamSource.openWebPage carries over to ColorBlurFilter.flag when it switches to this entry's world. */
	int flag;
}
