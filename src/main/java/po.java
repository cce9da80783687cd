/**
 * An item sprite a component asked for that KeyTable.keyOwner had not built yet, queued on gfa.B
 * (SpriteTile.queueWidgetEvent): item id, stack amount, outline, shadow colour (top byte set),
 * amount display mode and whether the local player's appearance recolours it.
 */
final class po extends CacheNode2 {
    static int l;
    int itemId;
    int amount;
    int outline;
    int shadowColour;
    int amountMode;
    boolean useAppearance;

    po(int itemId, int amount, int outline, int shadowColour, int amountMode, boolean useAppearance) {
        this.itemId = itemId;
        this.amount = amount;
        this.outline = outline;
        this.shadowColour = shadowColour;
        this.amountMode = amountMode;
        this.useAppearance = useAppearance;
    }
}
