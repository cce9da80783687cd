/** The type of ChatHandler.activeEntry, which is only ever cleared; no file names its members. */
final class ObjectPools {
}
