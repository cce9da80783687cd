/**
 * The triangle rasterizer of one drawing context of the pure-Java toolkit (RenderBuffers.sampleStream).
 * Coordinates are relative to the clip rectangle: updateClip sets width, height, the view centre
 * (originX, originY) and rowOffsets, the index of each clip row in the toolkit's pixels. Every draw
 * takes the three y values before the three x values. Colours are RGB, or HSL indexes of
 * MapSceneLoader.indexTable where the method says so. The forms with depths test and write the
 * depth buffer of a PixelRenderer while drawn is set.
 */
final class PassState {
	SoftwareRenderer2 renderer;
	int[] rowOffsets;
	int width;
	int height;
	int originX;
	int originY;
	// The view under the names that the model and terrain drawers read: the largest x that needs no
	// clipping and the view centre (setBounds copies them after updateClip).
	int maxX;
	int centerX;
	int centerY;
	int clipX;
	int offsetX;
	int offsetY;
	// Set when a corner lies outside 0..width. Drawing always stays inside the clip rectangle.
	boolean clipEdges;
	// 0 draws opaque, otherwise 255 minus the source alpha; additive adds the colour instead.
	int alpha;
	boolean additive;
	// While false, the depth forms neither test nor write depths (2D triangles, flat map passes).
	boolean drawn = true;
	// The same state under the names of the terrain drawer (TileRenderer2) and of the second toolkit
	// copy (SoftwareRenderer, ModelRenderer): their own draw forms read them.
	boolean edge;
	int tint;
	boolean done = true;
	boolean active = true;
	boolean clipped;
	boolean drawAlpha = true;
	boolean drawDepth = true;
	// Frame parity and pass flags that the models set before drawing.
	boolean evenFrame;
	boolean resetFlag;
	boolean evenPass;
	boolean secondPass;

	private static final int FLAT = 0;
	private static final int HSL = 1;
	private static final int RGB = 2;
	private static final int TEXTURED = 3;
	// Per corner: HSL colour, or red, green and blue, or light and fog amount.
	private final double[][] attributes = new double[3][3];
	private int flatColour;
	private int fogColour;
	private int[] texels;
	private int textureSize;
	private boolean textureOpaque;
	// The texture plane: origin P and axes A = M - P, B = N - P in view space, as cross products.
	private double uX, uY, uZ, vX, vY, vZ, wX, wY, wZ;

	PassState(SoftwareRenderer2 renderer) {
		this.renderer = renderer;
		this.rowOffsets = new int[Math.max(renderer.height, 1)];
	}

	final int getOriginX() {
		return this.originX;
	}

	final int getOriginY() {
		return this.originY;
	}

	// Copies the view that updateClip set into the names the drawers read.
	final void setBounds() {
		this.maxX = this.clipX = this.width;
		this.centerX = this.offsetX = this.originX;
		this.centerY = this.offsetY = this.originY;
	}

	// With depths.
	final void fillFlatTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int z0, int z1, int z2, int rgb) {
		this.flatColour = rgb;
		this.raster(y0, y1, y2, x0, x1, x2, z0, z1, z2, true, FLAT);
	}

	final void drawGouraudTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int z0, int z1, int z2, int hsl0, int hsl1, int hsl2) {
		this.setHsl(hsl0, hsl1, hsl2);
		this.raster(y0, y1, y2, x0, x1, x2, z0, z1, z2, true, HSL);
	}

	final void drawRgbGouraudTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int z0, int z1, int z2, int rgb0, int rgb1, int rgb2) {
		this.setRgb(rgb0, rgb1, rgb2);
		this.raster(y0, y1, y2, x0, x1, x2, z0, z1, z2, true, RGB);
	}

	final void drawTexturedTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int z0, int z1, int z2, int light0, int light1, int light2, int px, int mx, int nx, int py, int my, int ny, int pz, int mz, int nz, int textureId) {
		this.drawFoggedTexturedTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, 0, 0, 0, 0, light0, light1, light2, px, mx, nx, py, my, ny, pz, mz, nz, textureId);
	}

	// fog0..fog2 (0..255) blend each corner towards fogColour.
	final void drawFoggedTexturedTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int z0, int z1, int z2, int fogColour, int fog0, int fog1, int fog2, int light0, int light1, int light2, int px, int mx, int nx, int py, int my, int ny, int pz, int mz, int nz, int textureId) {
		if(!this.setTexture(textureId, px, mx, nx, py, my, ny, pz, mz, nz)) {
			// A texture that is not loaded yet draws in its average colour.
			int average = this.renderer.getTextureHeight(textureId);
			this.setRgb(fog(shade(average, light0), fogColour, fog0), fog(shade(average, light1), fogColour, fog1), fog(shade(average, light2), fogColour, fog2));
			this.raster(y0, y1, y2, x0, x1, x2, z0, z1, z2, true, RGB);
			return;
		}
		this.fogColour = fogColour;
		this.setLightAndFog(light0, light1, light2, fog0, fog1, fog2);
		this.raster(y0, y1, y2, x0, x1, x2, z0, z1, z2, true, TEXTURED);
	}

	final void drawFlatTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int z0, int z1, int z2, int rgb) {
		this.fillFlatTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, rgb);
	}

	// The terrain drawer's forms, with its own names for the clip flag, alpha and depth switch.
	final void fillTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int z0, int z1, int z2, int rgb) {
		this.useTerrainState();
		this.fillFlatTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, rgb);
	}

	final void fillTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int z0, int z1, int z2, int rgb0, int rgb1, int rgb2) {
		this.useTerrainState();
		this.drawRgbGouraudTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, rgb0, rgb1, rgb2);
	}

	final void shadeTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int z0, int z1, int z2, int hsl0, int hsl1, int hsl2) {
		this.useTerrainState();
		this.drawGouraudTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, hsl0, hsl1, hsl2);
	}

	final void fillTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int z0, int z1, int z2, int light0, int light1, int light2, int px, int mx, int nx, int py, int my, int ny, int pz, int mz, int nz, int textureId) {
		this.useTerrainState();
		this.drawTexturedTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, light0, light1, light2, px, mx, nx, py, my, ny, pz, mz, nz, textureId);
	}

	final void fillTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int z0, int z1, int z2, int fogColour, int fog0, int fog1, int fog2, int light0, int light1, int light2, int px, int mx, int nx, int py, int my, int ny, int pz, int mz, int nz, int textureId) {
		this.useTerrainState();
		this.drawFoggedTexturedTriangle(y0, y1, y2, x0, x1, x2, z0, z1, z2, fogColour, fog0, fog1, fog2, light0, light1, light2, px, mx, nx, py, my, ny, pz, mz, nz, textureId);
	}

	private final void useTerrainState() {
		this.clipEdges = this.edge;
		this.alpha = this.tint;
		this.drawn = this.done;
	}

	// Without depths.
	final void drawFlat(int y0, int y1, int y2, int x0, int x1, int x2, int rgb) {
		this.flatColour = rgb;
		this.raster(y0, y1, y2, x0, x1, x2, 0, 0, 0, false, FLAT);
	}

	final void drawGouraud(int y0, int y1, int y2, int x0, int x1, int x2, int hsl0, int hsl1, int hsl2) {
		this.setHsl(hsl0, hsl1, hsl2);
		this.raster(y0, y1, y2, x0, x1, x2, 0, 0, 0, false, HSL);
	}

	final void drawGouraudRgb(int y0, int y1, int y2, int x0, int x1, int x2, int rgb0, int rgb1, int rgb2) {
		this.setRgb(rgb0, rgb1, rgb2);
		this.raster(y0, y1, y2, x0, x1, x2, 0, 0, 0, false, RGB);
	}

	final void drawTextured(int y0, int y1, int y2, int x0, int x1, int x2, int light0, int light1, int light2, int px, int mx, int nx, int py, int my, int ny, int pz, int mz, int nz, int textureId) {
		this.drawTexturedFogged(y0, y1, y2, x0, x1, x2, 0, 0, 0, 0, light0, light1, light2, px, mx, nx, py, my, ny, pz, mz, nz, textureId);
	}

	final void drawTexturedFogged(int y0, int y1, int y2, int x0, int x1, int x2, int fogColour, int fog0, int fog1, int fog2, int light0, int light1, int light2, int px, int mx, int nx, int py, int my, int ny, int pz, int mz, int nz, int textureId) {
		if(!this.setTexture(textureId, px, mx, nx, py, my, ny, pz, mz, nz)) {
			int average = this.renderer.getTextureHeight(textureId);
			this.drawGouraudRgb(y0, y1, y2, x0, x1, x2, fog(shade(average, light0), fogColour, fog0), fog(shade(average, light1), fogColour, fog1), fog(shade(average, light2), fogColour, fog2));
			return;
		}
		this.fogColour = fogColour;
		this.setLightAndFog(light0, light1, light2, fog0, fog1, fog2);
		this.raster(y0, y1, y2, x0, x1, x2, 0, 0, 0, false, TEXTURED);
	}

	final void fillFlat(int y0, int y1, int y2, int x0, int x1, int x2, int rgb) {
		this.drawFlat(y0, y1, y2, x0, x1, x2, rgb);
	}

	final void fillHsl(int y0, int y1, int y2, int x0, int x1, int x2, int hsl0, int hsl1, int hsl2) {
		this.drawGouraud(y0, y1, y2, x0, x1, x2, hsl0, hsl1, hsl2);
	}

	final void fillGouraud(int y0, int y1, int y2, int x0, int x1, int x2, int rgb0, int rgb1, int rgb2) {
		this.drawGouraudRgb(y0, y1, y2, x0, x1, x2, rgb0, rgb1, rgb2);
	}

	final void fillTextured(int y0, int y1, int y2, int x0, int x1, int x2, int light0, int light1, int light2, int px, int mx, int nx, int py, int my, int ny, int pz, int mz, int nz, int textureId) {
		this.drawTextured(y0, y1, y2, x0, x1, x2, light0, light1, light2, px, mx, nx, py, my, ny, pz, mz, nz, textureId);
	}

	final void fillTexturedFogged(int y0, int y1, int y2, int x0, int x1, int x2, int fogColour, int fog0, int fog1, int fog2, int light0, int light1, int light2, int px, int mx, int nx, int py, int my, int ny, int pz, int mz, int nz, int textureId) {
		this.drawTexturedFogged(y0, y1, y2, x0, x1, x2, fogColour, fog0, fog1, fog2, light0, light1, light2, px, mx, nx, py, my, ny, pz, mz, nz, textureId);
	}

	// SoftwareRenderer's forms, which name the clip flag clipped.
	final void fillTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int rgb) {
		this.clipEdges = this.clipped;
		this.drawFlat(y0, y1, y2, x0, x1, x2, rgb);
	}

	final void fillTriangle(int y0, int y1, int y2, int x0, int x1, int x2, int rgb0, int rgb1, int rgb2) {
		this.clipEdges = this.clipped;
		this.drawGouraudRgb(y0, y1, y2, x0, x1, x2, rgb0, rgb1, rgb2);
	}

	private final void setHsl(int hsl0, int hsl1, int hsl2) {
		this.attributes[0][0] = hsl0 & 0xffff;
		this.attributes[1][0] = hsl1 & 0xffff;
		this.attributes[2][0] = hsl2 & 0xffff;
	}

	private final void setRgb(int rgb0, int rgb1, int rgb2) {
		int[] colours = {rgb0, rgb1, rgb2};
		for(int corner = 0; corner < 3; ++corner) {
			this.attributes[corner][0] = colours[corner] >> 16 & 0xff;
			this.attributes[corner][1] = colours[corner] >> 8 & 0xff;
			this.attributes[corner][2] = colours[corner] & 0xff;
		}
	}

	private final void setLightAndFog(int light0, int light1, int light2, int fog0, int fog1, int fog2) {
		this.attributes[0][0] = light0 & 0x7f;
		this.attributes[1][0] = light1 & 0x7f;
		this.attributes[2][0] = light2 & 0x7f;
		this.attributes[0][1] = fog0;
		this.attributes[1][1] = fog1;
		this.attributes[2][1] = fog2;
	}

	// Loads the texels and the plane through P, M and N; false while the texture is not ready.
	private final boolean setTexture(int textureId, int px, int mx, int nx, int py, int my, int ny, int pz, int mz, int nz) {
		this.texels = this.renderer.loadModelPixels(textureId);
		if(this.texels == null) {
			return false;
		}
		this.textureSize = this.renderer.isModelLoaded(textureId) ? 64 : 128;
		this.textureOpaque = this.renderer.isOpaqueModel(textureId);
		double ax = mx - px, ay = my - py, az = mz - pz;
		double bx = nx - px, by = ny - py, bz = nz - pz;
		// u = d.(B x P) / d.(A x B) and v = d.(P x A) / d.(A x B) for the view ray d of a pixel.
		this.uX = by * pz - bz * py;
		this.uY = bz * px - bx * pz;
		this.uZ = bx * py - by * px;
		this.vX = py * az - pz * ay;
		this.vY = pz * ax - px * az;
		this.vZ = px * ay - py * ax;
		this.wX = ay * bz - az * by;
		this.wY = az * bx - ax * bz;
		this.wZ = ax * by - ay * bx;
		return true;
	}

	// Scales an HSL colour's lightness by a light level (0..127) and turns it into RGB.
	private static final int shade(int hsl, int light) {
		int lightness = (hsl & 0x7f) * (light & 0x7f) >> 6;
		return MapSceneLoader.indexTable[hsl & 0xff80 | (lightness > 127 ? 127 : lightness)];
	}

	// Blends rgb towards fogColour by amount (0..255).
	private static final int fog(int rgb, int fogColour, int amount) {
		if(amount <= 0) {
			return rgb;
		}
		int keep = 256 - amount;
		return ((rgb & 0xff00ff) * keep + (fogColour & 0xff00ff) * amount & 0xff00ff00 | (rgb & 0xff00) * keep + (fogColour & 0xff00) * amount & 0xff0000) >>> 8;
	}

	private final void raster(int y0, int y1, int y2, int x0, int x1, int x2, int z0, int z1, int z2, boolean depth, int kind) {
		int[] pixels = this.renderer.pixels;
		int[] depths = depth && this.drawn && this.renderer instanceof PixelRenderer ? ((PixelRenderer)this.renderer).pixelBuffer : null;
		int[] ys = {y0, y1, y2};
		int[] xs = {x0, x1, x2};
		int[] zs = {z0, z1, z2};
		// Corners sorted top to bottom.
		int top = 0, mid = 1, bottom = 2, swap;
		if(ys[mid] < ys[top]) { swap = top; top = mid; mid = swap; }
		if(ys[bottom] < ys[mid]) { swap = mid; mid = bottom; bottom = swap; }
		if(ys[mid] < ys[top]) { swap = top; top = mid; mid = swap; }
		int startRow = Math.max(ys[top], 0);
		int endRow = Math.min(ys[bottom], Math.min(this.height, this.rowOffsets.length));
		if(pixels == null || startRow >= endRow) {
			return;
		}
		int count = kind == RGB ? 3 : kind == FLAT ? 0 : kind == HSL ? 1 : 2;
		double[] left = new double[count + 2];
		double[] right = new double[count + 2];
		double[] value = new double[count + 1];
		for(int row = startRow; row < endRow; ++row) {
			// The long edge runs from top to bottom, the short one through the middle corner.
			this.edgeAt(row, top, bottom, xs, ys, zs, count, left);
			if(row < ys[mid]) {
				this.edgeAt(row, top, mid, xs, ys, zs, count, right);
			} else {
				this.edgeAt(row, mid, bottom, xs, ys, zs, count, right);
			}
			if(left[0] > right[0]) {
				double[] other = left;
				left = right;
				right = other;
			}
			int startX = (int)Math.ceil(left[0]);
			int endX = (int)Math.ceil(right[0]);
			if(startX < 0) {
				startX = 0;
			}
			if(endX > this.width) {
				endX = this.width;
			}
			double span = right[0] - left[0];
			int offset = this.rowOffsets[row];
			for(int x = startX; x < endX; ++x) {
				double t = span > 0 ? (x - left[0]) / span : 0;
				for(int index = 0; index <= count; ++index) {
					value[index] = left[index + 1] + (right[index + 1] - left[index + 1]) * t;
				}
				int pixel = offset + x;
				if(depths != null) {
					int z = (int)value[0];
					if(z > depths[pixel]) {
						continue;
					}
					if(this.renderer.depthWrite) {
						depths[pixel] = z;
					}
				}
				int rgb;
				if(kind == FLAT) {
					rgb = this.flatColour;
				} else if(kind == HSL) {
					rgb = MapSceneLoader.indexTable[(int)value[1] & 0xffff];
				} else if(kind == RGB) {
					rgb = (int)value[1] << 16 | (int)value[2] << 8 | (int)value[3];
				} else {
					rgb = this.texel(x, row);
					if(rgb < 0) {
						continue;
					}
					int light = (int)value[1] << 1;
					int red = (rgb >> 16 & 0xff) * light >> 7;
					int green = (rgb >> 8 & 0xff) * light >> 7;
					int blue = (rgb & 0xff) * light >> 7;
					rgb = fog((red > 255 ? 255 : red) << 16 | (green > 255 ? 255 : green) << 8 | (blue > 255 ? 255 : blue), this.fogColour, (int)value[2]);
				}
				this.plot(pixels, pixel, rgb & 0xffffff);
			}
		}
	}

	// Fills out with x, depth and the attributes where the edge from corner a to corner b meets row.
	private final void edgeAt(int row, int a, int b, int[] xs, int[] ys, int[] zs, int count, double[] out) {
		double t = ys[b] == ys[a] ? 0 : (double)(row - ys[a]) / (ys[b] - ys[a]);
		out[0] = xs[a] + (xs[b] - xs[a]) * t;
		out[1] = zs[a] + (zs[b] - zs[a]) * t;
		for(int index = 0; index < count; ++index) {
			out[index + 2] = this.attributes[a][index] + (this.attributes[b][index] - this.attributes[a][index]) * t;
		}
	}

	// The texel under a pixel, found where its view ray meets the texture plane; -1 for none.
	private final int texel(int x, int y) {
		double dx = (double)(x - this.originX) / Math.max(this.renderer.focalX, 1);
		double dy = (double)(y - this.originY) / Math.max(this.renderer.focalY, 1);
		double denominator = dx * this.wX + dy * this.wY + this.wZ;
		if(denominator == 0) {
			return -1;
		}
		double u = (dx * this.uX + dy * this.uY + this.uZ) / denominator;
		double v = (dx * this.vX + dy * this.vY + this.vZ) / denominator;
		int mask = this.textureSize - 1;
		int texel = this.texels[((int)Math.floor(v * this.textureSize) & mask) * this.textureSize + ((int)Math.floor(u * this.textureSize) & mask)];
		if(!this.textureOpaque && (texel & 0xffffff) == 0) {
			return -1;
		}
		return texel & 0xffffff;
	}

	private final void plot(int[] pixels, int index, int rgb) {
		if(this.additive) {
			int scale = 256 - this.alpha;
			int source = ((rgb & 0xff00ff) * scale & 0xff00ff00 | (rgb & 0xff00) * scale & 0xff0000) >>> 8;
			int target = pixels[index];
			int sum = (source & 0xfefefe) + (target & 0xfefefe);
			int overflow = sum & 0x1010100;
			pixels[index] = sum - overflow | overflow - (overflow >> 8);
		} else if(this.alpha == 0) {
			pixels[index] = rgb;
		} else {
			int keep = this.alpha;
			int scale = 256 - keep;
			int target = pixels[index];
			pixels[index] = ((rgb & 0xff00ff) * scale + (target & 0xff00ff) * keep & 0xff00ff00 | (rgb & 0xff00) * scale + (target & 0xff00) * keep & 0xff0000) >>> 8;
		}
	}
}
