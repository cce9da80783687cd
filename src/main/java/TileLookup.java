final class TileLookup {

    // The element kind that SceneTile.lookupResult gives.
    static ChatMessageSender defaultType = new ChatMessageSender(3, 1);

    // The level a tile is drawn on: a bridge tile (bit 2 on level 1) sits one level below its own.
    static final int valueAt(int check, int plane, int x, int y) {
        if (plane > 0 && (NodeList2.tileData[1][x][y] & 2) != 0) {
            return plane - 1;
        }
        return plane;
    }
}
