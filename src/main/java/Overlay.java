/** The overlay PaletteHolder keeps and releaseAll drops; nothing else in the tree touches it. */
final class Overlay {
}
