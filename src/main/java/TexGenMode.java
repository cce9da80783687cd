/** A texture-coordinate generation mode (ModelData3.mapTextureTarget maps it to its GL constant). */
final class TexGenMode {
}
