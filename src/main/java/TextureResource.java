/**
 * A texture resource of the hardware toolkits.
 */
interface TextureResource {
}
