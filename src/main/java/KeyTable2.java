/** The object that IsaacRandom.sharedCache and ModelData3.reader hold; nothing reads them yet. */
final class KeyTable2 {
}
