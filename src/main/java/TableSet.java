/** The type of ResourceCache3.sharedTable, a holder that is released but that no code fills or reads. */
final class TableSet {
}
