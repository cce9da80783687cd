/** A pending window request of WindowLocator; the list starts empty. */
final class WindowJob {
}
