final class EntryTable {

    // A new queued change (ClipBoundsY.create under the name ViewportBase and TrigTables use).
    static ClipBoundsY lookup(int check, int id, int type) {
        return ClipBoundsY.create(check, id, type);
    }
}
