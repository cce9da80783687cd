/**
 * The GL pixel format that uploads data to a texture of a given internal format.
 */
final class TextureFormat2 {
	// With strict set, an internal format it does not know is refused; otherwise it is its own format.
	static final int getFormat(boolean strict, int internalFormat) {
		switch (internalFormat) {
		case 6406: case 6407: case 6408: case 6409: case 6410:
			return internalFormat;
		case 34836: case 34842:
			return 6408;
		case 34837: case 34843:
			return 6407;
		case 34838: case 34844:
			return 6406;
		case 34840: case 34846:
			return 6409;
		case 34841: case 34847:
			return 6410;
		case 6145: case 33189: case 33190:
			return 6402;
		default:
			if (strict)
				throw new IllegalArgumentException("");
			return internalFormat;
		}
	}
}
