/**
 * A cube-map texture of a hardware toolkit (CubeMapTexture2 for OpenGL, CubeMapTexture for
 * Direct3D), as the environment-mapped materials bind it.
 */
interface CubeTexture extends Texturable {
}
