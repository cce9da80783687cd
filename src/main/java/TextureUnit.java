/**
 * A texture addressing mode of the hardware toolkits: one shared instance per mode
 * (WidgetFormat.repeatMode, HuffmanShift.clampMode).
 */
final class TextureUnit {
}
