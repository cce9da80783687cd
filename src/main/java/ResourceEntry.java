/** The type of ErrorReporter.cachedEntry, which is only ever cleared; no file names its members. */
final class ResourceEntry {
}
