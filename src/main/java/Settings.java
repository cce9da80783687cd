final class Settings {

    // The walk packet of a click on the scene (ImageDecoder.writeOutput flag 0); the files give no opcode.
    static TypeFactory defaultMessage;

    // Entries that RouteState.getSprite picks by its tileY.
    static Decoder[] decoders;

    static final class Decoder {
    }
}
