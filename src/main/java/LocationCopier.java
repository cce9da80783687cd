/**
 * resolveHandler wraps the source's owner, a new object from createObject and the source's index
 * in a SoftCache, and returns null for modes above -63.
 */
final class LocationCopier extends MovementUtil2 {

    final AbstractTrigRenderer resolveHandler(byte mode, AbstractTrigRenderer source) {
        if (mode > -63)
        return (AbstractTrigRenderer) null;

        SoftCache loc = new SoftCache(source.owner, source.createObject((byte) -85), source.index);
        return loc;
    }

}
