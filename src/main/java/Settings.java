final class Settings {

    // The walk packet of a click on the scene (ImageDecoder.writeOutput flag 0): short, byte, short; the files give no opcode, so it has a free one.
    static TypeFactory defaultMessage = new TypeFactory(34, 5);

    // Entries that RouteState.getSprite picks by its tileY.
    static Decoder[] decoders;

    static final class Decoder {
    }

    /**
     * Turns a queued loc shape byte (shape in the low 6 bits, rotation in bits 6-7) into the
     * layout of Disposable.getConfig: shape above, rotation in the low 2 bits.
     */
    static final int resolveKey(int packed, int check) {
        return (packed & 0x3f) << 2 | packed >> 6 & 3;
    }
}
