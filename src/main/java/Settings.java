final class Settings {

    // Entries that RouteState.getSprite picks by its tileY.
    static Decoder[] decoders;

    static final class Decoder {
    }
}
