/**
 * A volume (3D) texture of the hardware toolkits.
 */
interface TextureResource extends Texturable {
}
