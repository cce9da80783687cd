/*
 * Packs 256 indexed glyph sprites into one square texture and draws single characters from it with
 * OpenGL. The constructor lays the glyphs into a 16 by 16 grid of equal cells. It uploads the grid
 * either as a one-byte alpha texture or as a 32-bit colour texture, then records one display list
 * per glyph that draws a textured quad at that glyph's offset. Each drawGlyph call binds the
 * texture, sets the colour, translates to the pen position, replays the character's list and
 * reloads the identity matrix. The second overload also maps a clip texture onto texture unit 1.
 */
import jaggl.OpenGL;

final class GlyphAtlas extends BaseRenderer {

	/**
	 * True when the atlas holds only alpha (pal256 mode). Both draw methods then use the combine
	 * setup that is otherwise chosen only when their flag argument is set.
	 */
	private boolean blended;
	private DisplayListBatch glyphList;
	private RenderContext context;
	private Texture2D atlas;

	/**
	 * chr picks display list chr, and the constructor builds lists for 0 to 255 only.
	 */
	final void drawGlyph(char chr, int posX, int posY, int colour, boolean flag) {
		context.prepare2D((byte) -74);
		context.bindTexture((byte) -121, atlas);
		if (blended || flag) {
			context.setTextureCombine(8448, 34161, 7681);
			context.setCombineSource(768, 34168, 0, true);
		} else
			context.setTextureCombine(7681, 34161, 7681);

		// colour is ARGB: 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128.
		OpenGL.glColor4ub((byte) (colour >> 16), (byte) (colour >> 8),
				(byte) colour, (byte) (colour >> 24));
		OpenGL.glTranslatef(posX, posY, 0.0F);
		glyphList.callList((byte) 32, chr);
		// This reloads the identity matrix rather than undoing the translation, so the caller's
		// modelview is expected to be identity.
		OpenGL.glLoadIdentity();
		// Puts back the combine source that was changed above before the glyph was drawn.
		if (blended || flag)
			context.setCombineSource(768, 5890, 0, true);
	}

	GlyphAtlas(RenderContext context, LoginFlags flags, IndexedSprite[] glyphs,
			boolean pal256) {
		super(context, flags);
		this.context = context;
		// Tracks the largest width or height over all 256 glyphs, so glyphs must hold 256 non-null
		// entries.
		int atlasPxW = 0;
		for (int seq = 0; seq < 256; seq++) {
			IndexedSprite info = glyphs[seq];
			if (info.height > atlasPxW)
				atlasPxW = info.height;

			if (info.width > atlasPxW)
				atlasPxW = info.width;

		}

		// the atlas is a 16x16 grid of cells, each as large as the biggest glyph dimension
		atlasPxW *= 16;
		if (pal256) {
			byte[] atlasPx = new byte[atlasPxW * atlasPxW];
			for (int g = 0; g < 256; g++) {
				IndexedSprite glyph = glyphs[g];
				int gH = glyph.height;
				int gW = glyph.width;
				// Worked example: with a cell of 12 the atlas is 192 wide. Glyph 17 is column 1,
				// row 1, so xAt is 12 and startingPixel is 12 + 192*192/16 = 2316, which is row
				// 12, column 12.
				int xAt = g % 16 * atlasPxW / 16;
				int startingPixel = xAt + g / 16 * atlasPxW
						* atlasPxW / 16;
				int cur = 0;
				if (glyph.alphaPixels == null) {
					byte[] gpx = glyph.pixels;
					for (int halfY = 0; halfY < gH; halfY++) {
						for (int halfX = 0; halfX < gW; halfX++)
							atlasPx[startingPixel++] = gpx[cur++] != 0 ? (byte) -1 : 0;

						// Skips the rest of the atlas row, so the glyph's next row starts directly
						// under its first pixel.
						startingPixel += atlasPxW - gW;
					}

				} else {
					byte[] alphas = glyph.alphaPixels;
					for (int halfY = 0; halfY < gH; halfY++) {
						for (int halfX = 0; halfX < gW; halfX++)
							atlasPx[startingPixel++] = alphas[cur++];

						startingPixel += atlasPxW - gW;
					}

				}
			}

			atlas = AlphaTextureBuilder.create(6406, atlasPxW, false,
					6406, atlasPxW, context,
					-2709, atlasPx);
			blended = true;
		} else {
			int[] atlasPx = new int[atlasPxW * atlasPxW];
			for (int g = 0; g < 256; g++) {
				IndexedSprite glyph = glyphs[g];
				int[] cols = glyph.palette;
				byte[] alphas = glyph.alphaPixels;
				byte[] cpx = glyph.pixels;
				int gH = glyph.height;
				int gW = glyph.width;
				int xAt = g % 16 * atlasPxW / 16;
				int startingPixel = xAt + g / 16 * atlasPxW
						* atlasPxW / 16;
				int cur = 0;
				if (alphas == null) {
					for (int halfY = 0; halfY < gH; halfY++) {
						for (int halfX = 0; halfX < gW; halfX++) {
							byte pal;
							if ((pal = cpx[cur++]) != 0)
								atlasPx[startingPixel++] = 0xff000000 | cols[pal & 0xff];
							else
								startingPixel++;
						}

						startingPixel += atlasPxW - gW;
					}

				} else {
					for (int halfY = 0; halfY < gH; halfY++) {
						for (int halfX = 0; halfX < gW; halfX++)
							atlasPx[startingPixel++] = alphas[cur] << 24
									| cols[cpx[cur++] & 0xff];

						startingPixel += atlasPxW - gW;
					}

				}
			}

			atlas = AlphaTextureBuilder.create(atlasPxW, false, atlasPx,
					false, atlasPxW, context);
			blended = false;
		}
		atlas.applyParameters(-35, false);
		glyphList = new DisplayListBatch(context, 256);
		// Texture coordinate per atlas pixel, as scaleX divided by the texture width.
		float xScale = atlas.scaleX / atlas.width;
		float yScale = atlas.scaleY / atlas.height;
		// one display list per glyph, drawing a textured quad at the glyph's offset
		for (int l = 0; l < 256; l++) {
			IndexedSprite glyph = glyphs[l];
			int gH = glyph.height;
			int gW = glyph.width;
			int by = glyph.offsetY;
			int bx = glyph.offsetX;
			float xAt = l % 16 * atlasPxW / 16;
			float yAt = l
					/ 16
					* atlasPxW / 16;
			float x0 = xScale * xAt;
			float y0 = yScale * yAt;
			float x1 = xScale * (xAt + gW);
			float y1 = yScale * (yAt + gH);
			glyphList.newList(4864, l);
			// Mode 7 is GL_QUADS: one quad of gW by gH pixels placed at the glyph's offset bx, by.
			OpenGL.glBegin(7);
			// T is measured down from scaleY, so a higher atlas row gives a lower T.
			OpenGL.glTexCoord2f(x0, atlas.scaleY
					- y0);
			OpenGL.glVertex2i(bx, by);
			OpenGL.glTexCoord2f(x0, atlas.scaleY
					- y1);
			OpenGL.glVertex2i(bx, by + gH);
			OpenGL.glTexCoord2f(x1, atlas.scaleY
					- y1);
			OpenGL.glVertex2i(bx + gW, by + gH);
			OpenGL.glTexCoord2f(x1, atlas.scaleY
					- y0);
			OpenGL.glVertex2i(bx + gW, by);
			OpenGL.glEnd();
			glyphList.endList(-20555);
		}

	}

	final void drawGlyph(char chr, int posX, int posY, int colour, boolean flag,
			ClipShape maxSz, int offsetX, int offsetY) {
		// maxSz must be a TextureLoader (the GL clip shape), or the cast throws.
		TextureLoader sz = (TextureLoader) maxSz;
		Texture2D texture = sz.texture;
		context.prepare2D((byte) -107);
		context.bindTexture((byte) -97, atlas);
		if (blended || flag) {
			context.setTextureCombine(8448, 34161, 7681);
			context.setCombineSource(768, 34168, 0, true);
		} else
			context.setTextureCombine(7681, 34161, 7681);

		context.setActiveTexture(1, (byte) 23);
		context.bindTexture((byte) -88, texture);
		context.setTextureCombine(8448, 34161, 7681);
		context.setCombineSource(768, 34168, 0, true);
		// second texture unit maps the sprite texture through eye-linear coordinates
		OpenGL.glTexGeni(8192, 9472, 9216);
		OpenGL.glTexGeni(8193, 9472, 9216);
		float xScale = texture.scaleX / texture.width;
		float yScale = texture.scaleY / texture.height;
		// The eye plane gives s = (x - offsetX) * xScale. For example, offsetX 100 with xScale
		// 1/256 puts s = 0 at x 100 and s = 1 at x 356.
		float[] texGenS = new float[4];
		texGenS[0] = xScale;
		texGenS[3] = -offsetX * xScale;
		OpenGL.glTexGenfv(8192, 9474, texGenS, 0);
		float[] texGenT = new float[4];
		texGenT[1] = yScale;
		texGenT[3] = -offsetY * yScale;
		OpenGL.glTexGenfv(8193, 9474, texGenT, 0);
		OpenGL.glEnable(3168);
		OpenGL.glEnable(3169);
		OpenGL.glColor4ub((byte) (colour >> 16), (byte) (colour >> 8),
				(byte) colour, (byte) (colour >> 24));
		OpenGL.glTranslatef(posX, posY, 0.0F);
		glyphList.callList((byte) 32, chr);
		OpenGL.glLoadIdentity();
		// Turns off the S and T generation enabled above, then resets unit 1, unbinds it and makes
		// unit 0 active again, so later draws use unit 0 only.
		OpenGL.glDisable(3168);
		OpenGL.glDisable(3169);
		context.setCombineSource(768, 5890, 0, true);
		context.setTextureCombine(8448, 34161, 8448);
		context.bindTexture((byte) -102, (BaseTexture) null);
		context.setActiveTexture(0, (byte) 23);
		if (blended || flag)
			context.setCombineSource(768, 5890, 0, true);
	}
}
