/**
 * The billboard sprite of one textured face of a software model: its colour (top byte 255 minus
 * the face transparency), the view-space shift, scale (128 = 1) and rotation that animations
 * change, and where it was last projected (screen centre, depth and half sizes).
 */
final class ProjectedVertex {
	int colour;
	int shiftX;
	int shiftY;
	int scaleX = 128;
	int scaleY = 128;
	int rotation;
	int screenX;
	int screenY;
	int depth;
	int screenWidth;
	int screenHeight;

	ProjectedVertex(int colour) {
		this.colour = colour;
	}

	// Takes over the colour and the animated shift, scale and rotation of source.
	final void blendFrom(ProjectedVertex source, int guard) {
		this.colour = source.colour;
		this.shiftX = source.shiftX;
		this.shiftY = source.shiftY;
		this.scaleX = source.scaleX;
		this.scaleY = source.scaleY;
		this.rotation = source.rotation;
	}

	final ProjectedVertex scaledCopy(int guard) {
		ProjectedVertex copy = new ProjectedVertex(this.colour);
		copy.blendFrom(this, guard);
		return copy;
	}
}
