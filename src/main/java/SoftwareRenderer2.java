/*
 * Draws into a row-major int ARGB frame buffer (pixels, width by height) on the CPU and hands each
 * frame to an AWT Canvas through an OverlayPanel. The 2D primitives (rectangles, spans, vertical
 * and general lines, circles, shaped spans and masked sprites) clip against the shared
 * clipLeft/clipTop/clipRight/clipBottom rectangle and take one of three blend modes. The 3D
 * helpers project points through the fixed-point camera between the near and far planes. Texture
 * pixels are built on demand into an LRU cache keyed by texture id, and updateAnimations scrolls
 * the buffers used since its previous call, then prunes both caches. setClip, resetClip,
 * intersectClip and setProjection each end with the subclass's updateClip, and painting needs both
 * canvas and painter set until release clears them.
 */
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Subclasses implement the abstract hooks (updateClip, drawCanvas, submitTask and the triangle and
 * scene entry points). Every primitive here indexes pixels as x + y * width, so width must be the
 * row length of that array and the clip must lie inside it.
 */
abstract class SoftwareRenderer2 extends Canvas3 {
   /**
    * Set only by release; isDisposed reports it.
    */
   private boolean disposed = false;
   /**
    * Maps a canvas's hashCode to its OverlayPanel: registerCanvas adds entries, detachCanvas
    * unlinks them, and release sets the cache to null.
    */
   NodeCache componentCache;
   /**
    * The panel that paintNow and paintRegions draw through; both throw IllegalStateException while
    * it or canvas is null.
    */
   OverlayPanel painter;
   Canvas canvas;
   /**
    * The time passed to the previous updateAnimations call, from which the next call measures
    * elapsed time.
    */
   private int lastFrameTime;
   /**
    * True from the end of construction until release, which uses it to release the model caches
    * only once.
    */
   private boolean initialized = false;
   /**
    * When true, every texture is built at 64 pixels; setReducedDetail clears modelCache so
    * existing buffers are rebuilt at the new size.
    */
   private boolean reducedDetail;
   /**
    * A 16-entry LRU cache, pruned by updateAnimations and emptied by clearCaches.
    */
   LruCache tileCache;
   /**
    * viewLeft, viewTop, viewRight and viewBottom bound the projected space tested by projectPoint
    * and isLineVisible; these bounds are inclusive on every side.
    */
   int viewLeft;
   /**
    * Diffuse light level, scaled by 65535 in setLighting.
    */
   int lightDiffuse;
   /**
    * Clip edges: left and top are the first pixel inside, while right and bottom are the first
    * pixel outside.
    */
   int clipRight;
   /**
    * How many leading entries of sprites updateSprites resets.
    */
   int activeSprites;
   /**
    * Set by setColour from the sign of its translucency argument.
    */
   boolean translucent;
   /**
    * Row-major ARGB frame buffer; pixel (x, y) is at index x + y * width.
    */
   int[] pixels;
   /**
    * Read and cleared by takePending; zero after construction.
    */
   private int pendingFlags;
   int lightDirX;
   /**
    * Read and cleared by takePendingResult; zero after construction.
    */
   private int pendingResult;
   int lightDirZ;
   int height;
   /**
    * Current RGB colour, with each channel at least 2 when set through setColour; pushState saves
    * it and restoreState puts it back.
    */
   int colour;
   /**
    * Screen offset added to projected positions in drawEntities; setProjection sets it together
    * with originY.
    */
   int originX;
   /**
    * Nearest accepted depth, 50 by default; projections divide only by depths at or beyond it.
    */
   int nearPlane;
   /**
    * startSprite binds an entry to the calling thread, and updateSprites resets the stream of the
    * first activeSprites entries.
    */
   AppletHost[] sprites;
   /**
    * Farthest accepted depth, 3500 by default; farClip and effectiveFar are derived from it.
    */
   private int farPlane;
   private float fogOffset;
   /**
    * Projection scale, used as screen x = focalX * camera x / depth; 512 by default.
    */
   int focalX;
   int clipTop;
   int viewRight;
   /**
    * Brightness level, scaled by 65535 in setBrightness.
    */
   int brightness;
   /**
    * Colour saved by pushState for restoreState; it holds a single level only.
    */
   private int savedColour;
   /**
    * A 256-entry LRU cache of PixelBuffer2 keyed by texture id. Both texture loaders share it and
    * hold its lock while they look up or insert.
    */
   private LruCache modelCache;
   /**
    * Camera rotation rows m00..m22 and translation tx, ty, tz, read by every projection here;
    * setCamera replaces it.
    */
   TileSettings camera;
   /**
    * True between pushState and restoreState.
    */
   boolean dirty;
   int viewBottom;
   int clipLeft;
   int lightDirY;
   int viewTop;
   /**
    * Set together with offsetX and colour by pushState and setState.
    */
   int lightBias;
   int clipBottom;
   /**
    * A value of zero turns off the fog adjustment in updateFarClip.
    */
   private float fogFalloff;
   int offsetX;
   ColorTexture cachedImage;
   /**
    * The far depth after the fog adjustment, or farPlane when fogFalloff is zero; it starts at
    * 3500.
    */
   int effectiveFar;
   /**
    * Ambient light level, scaled by 65535 in setLighting.
    */
   int ambientLight;
   int focalY;
   /**
    * Far depth used by drawEntities, equal to farPlane - 255 after construction or setDepthRange.
    */
   int farClip;
   int originY;
   int width;
   ColorTexture frameImage;
   int lastStateId;
   // While false, triangles test the depth buffer without writing it (PassState).
   boolean depthWrite = true;

   /**
    * Returns null whatever the inputs; this renderer builds no interpolated PaletteHolder.
    */
   final PaletteHolder interpolate(PaletteHolder from, PaletteHolder to, float amount, PaletteHolder target) {
      return null;
   }

   /**
    * Keeps a single level of saved state. Only colour is copied to savedColour, so a second
    * pushState before restoreState loses the first saved colour, and offsetX and lightBias are
    * never restored. The reserved argument is ignored.
    */
   final void pushState(int offset, int rgb, int bias, int reserved) {
      this.savedColour = this.colour;
      this.offsetX = offset;
      this.colour = rgb;
      this.lightBias = bias;
      this.dirty = true;
   }

   /**
    * Clearing modelCache drops every texture buffer, so the next loadModelPixels or
    * loadTexturePixels call rebuilds it at the size the new flag selects: 64 when reduced,
    * otherwise 128 unless the definition is low detail.
    */
   final void setReducedDetail(boolean enabled) {
      this.reducedDetail = enabled;
      this.modelCache.clear(false);
   }

   final void onReset() {
   }

   /**
    * Read-and-clear: a second call with no new flags returns 0.
    */
   final int takePending() {
      int flags = this.pendingFlags;
      this.pendingFlags = 0;
      return flags;
   }

   final void setAntialiasing(boolean enabled) {
   }

   abstract AppletHost submitTask(Runnable task);

   /**
    * Writes screen x, screen y and depth into out[0..2], with x and y relative to viewLeft and
    * viewTop. A point outside the depth range or the view bounds gets -1 in all three slots, so -1
    * marks a rejected point. out needs at least three elements.
    */
   final void projectPoint(int x, int y, int z, int[] out) {
      // Camera rows are 2^14 fixed point, and depth is the third row applied to the point.
      // Example: m22 = 16384 (1.0), z = 1000, tz = 0 gives depth 1000.
      int depth = this.camera.tz + (this.camera.m20 * x + this.camera.m21 * y + this.camera.m22 * z >> 14);
      // Testing depth before the divides below keeps the divisor at or above nearPlane, which
      // those divides rely on being positive (50 by default).
      if (depth < this.nearPlane || depth > this.farPlane) {
         out[2] = -1;
         out[1] = -1;
         out[0] = -1;
      } else {
         // Perspective divide: focalX times the camera-space x, over depth. Example: focalX 512,
         // camera x 100 and depth 1000 give 51, since 51.2 is truncated toward zero.
         int screenX = this.focalX * (this.camera.tx + (this.camera.m00 * x + this.camera.m01 * y + this.camera.m02 * z >> 14)) / depth;
         int screenY = this.focalY * (this.camera.ty + (this.camera.m10 * x + this.camera.m11 * y + this.camera.m12 * z >> 14)) / depth;
         // The view bounds are inclusive on all four sides, unlike the clip rectangle, whose right
         // and bottom edges are exclusive.
         if (screenX >= this.viewLeft && screenX <= this.viewRight && screenY >= this.viewTop && screenY <= this.viewBottom) {
            out[0] = screenX - this.viewLeft;
            out[1] = screenY - this.viewTop;
            out[2] = depth;
         } else {
            out[2] = -1;
            out[1] = -1;
            out[0] = -1;
         }
      }
   }

   // mode 0 copies, 1 alpha-blends, 2 adds with per-channel saturation
   final void fillRectBlend(int x, int y, int rectWidth, int rectHeight, int argb, int mode) {
      // Clipping shrinks the size rather than rejecting early; a rectangle wholly outside ends up
      // with a width or height of zero or less, and the guard below skips it.
      if (x < this.clipLeft) {
         rectWidth -= this.clipLeft - x;
         x = this.clipLeft;
      }

      if (y < this.clipTop) {
         rectHeight -= this.clipTop - y;
         y = this.clipTop;
      }

      if (x + rectWidth > this.clipRight) {
         rectWidth = this.clipRight - x;
      }

      if (y + rectHeight > this.clipBottom) {
         rectHeight = this.clipBottom - y;
      }

      if (rectWidth > 0 && rectHeight > 0 && x <= this.clipRight && y <= this.clipBottom) {
         // stride is the distance in the buffer from the end of one rectangle row to the start of
         // the next.
         int stride = this.width - rectWidth;
         int offset = x + y * this.width;
         int alpha = argb >>> 24;
         // Mode 1 with alpha 255 would blend to a plain copy, so it shares the fast copy path.
         if (mode != 0 && (mode != 1 || alpha != 255)) {
            if (mode == 1) {
               // Premultiplies the colour: red and blue are scaled together through the 0x00FF00FF
               // mask, and alpha and green together after shifting them down 8 bits. Example:
               // 0x80FF0000 (alpha 128, red 255) becomes 0x407F0000, so red 255 blends in as 127.
               argb = ((argb & 16711935) * alpha >> 8 & 16711935) + (((argb & -16711936) >>> 8) * alpha & -16711936);
               // With inverse = 256 - alpha, the destination is multiplied and then shifted by 8;
               // alpha 0 leaves it unchanged, and alpha 255 keeps 1/256 of it.
               int inverse = 256 - alpha;

               for(int row = 0; row < rectHeight; ++row) {
                  // column counts from -rectWidth up to 0 purely as a loop counter, while offset
                  // walks along the row.
                  for(int column = -rectWidth; column < 0; ++column) {
                     int pixel = this.pixels[offset];
                     this.pixels[offset++] = argb + (((pixel & 16711935) * inverse >> 8 & 16711935) + (((pixel & -16711936) >>> 8) * inverse & -16711936));
                  }

                  offset += stride;
               }
            } else {
               if (mode != 2) {
                  throw new IllegalArgumentException();
               }

               for(int row = 0; row < rectHeight; ++row) {
                  for(int column = -rectWidth; column < 0; ++column) {
                     int pixel = this.pixels[offset];
                     // Saturating per-channel add. sum is the plain 32-bit add; rbSum adds only
                     // red and blue, so their overflows sit at bits 24 and 8; and sum - rbSum
                     // isolates green, whose overflow sits at bit 16. carry gathers those three
                     // bits: subtracting it removes the overflow, and carry - (carry >>> 8) turns
                     // each bit into 0xFF over the channel below it. Example: blue 200 + 100 =
                     // 0x12C gives carry 0x100 and a result blue of 0xFF.
                     int sum = argb + pixel;
                     int rbSum = (argb & 16711935) + (pixel & 16711935);
                     int carry = (rbSum & 16777472) + (sum - rbSum & 65536);
                     this.pixels[offset++] = sum - carry | carry - (carry >>> 8);
                  }

                  offset += stride;
               }
            }
         } else {
            // The copy path unrolls eight stores per loop; blocks and remainder split the width,
            // so 19 pixels give 2 blocks and 3 left over.
            int blocks = rectWidth >> 3;
            int remainder = rectWidth & 7;
            // index starts one before the first pixel because each store pre-increments it.
            int index = offset - 1;

            for(int row = -rectHeight; row < 0; ++row) {
               int count;
               if (blocks > 0) {
                  count = blocks;

                  do {
                     this.pixels[++index] = argb;
                     this.pixels[++index] = argb;
                     this.pixels[++index] = argb;
                     this.pixels[++index] = argb;
                     this.pixels[++index] = argb;
                     this.pixels[++index] = argb;
                     this.pixels[++index] = argb;
                     this.pixels[++index] = argb;
                  } while(--count > 0);
               }

               if (remainder > 0) {
                  count = remainder;

                  do {
                     this.pixels[++index] = argb;
                  } while(--count > 0);
               }

               // After a row, index rests on that row's last pixel, so adding stride (width -
               // rectWidth) leaves it one before the next row's first pixel, as the pre-increments
               // expect.
               index += stride;
            }

         }
      }
   }

   /**
    * Clamps the rectangle to the buffer but does not order the edges: a right edge at or left of
    * the left edge gives a clip in which the fills draw nothing. updateClip then lets the subclass
    * react to the new bounds.
    */
   final void setClip(int left, int top, int right, int bottom) {
      if (left < 0) {
         left = 0;
      }

      if (top < 0) {
         top = 0;
      }

      if (right > this.width) {
         right = this.width;
      }

      if (bottom > this.height) {
         bottom = this.height;
      }

      this.clipLeft = left;
      this.clipRight = right;
      this.clipTop = top;
      this.clipBottom = bottom;
      this.updateClip();
   }

   final boolean isTransparent() {
      return false;
   }

   final boolean needsRedraw() {
      return false;
   }

   /**
    * Fills the rows of a ClipRows shape placed at (x, y): row r covers rowWidths[r] pixels
    * starting at x + rowOffsets[r] on buffer row y + r. The shape must come from createSpanSet,
    * because any other ClipShape fails the cast. Rows are cut to the clip's top and bottom first,
    * then each span to the clip's left and right.
    */
   final void drawSpans(int argb, ClipShape shape, int x, int y) {
      ClipRows rows = (ClipRows)shape;
      int[] rowOffsets = rows.rowOffsets;
      int[] rowWidths = rows.rowWidths;
      int endRow;
      // Example: y 100, 30 rows and clipBottom 120 give endRow 20, so shape rows 0..19 are drawn.
      if (this.clipBottom < y + rowOffsets.length) {
         endRow = this.clipBottom - y;
      } else {
         endRow = rowOffsets.length;
      }

      int startRow;
      // y moves to clipTop so that rowBase below starts at the first drawn buffer row, while
      // startRow skips the same number of shape rows.
      if (this.clipTop > y) {
         startRow = this.clipTop - y;
         y = this.clipTop;
      } else {
         startRow = 0;
      }

      if (endRow - startRow <= 0) {
         return;
      }

      int rowBase = y * this.width;

      for(int row = startRow; row < endRow; ++row) {
         int spanX = x + rowOffsets[row];
         int spanWidth = rowWidths[row];
         // A span cut to zero or negative width draws nothing, because the loop below then starts
         // at or above 0.
         if (this.clipLeft > spanX) {
            spanWidth -= this.clipLeft - spanX;
            spanX = this.clipLeft;
         }

         if (this.clipRight < spanX + spanWidth) {
            spanWidth = this.clipRight - spanX;
         }

         int index = spanX + rowBase;

         for(int column = -spanWidth; column < 0; ++column) {
            this.pixels[index++] = argb;
         }

         rowBase += this.width;
      }

   }

   /**
    * Resets the stream of each of the first activeSprites entries, then restores the full-buffer
    * clip.
    */
   final void updateSprites() {
      for(int index = 0; index < this.activeSprites; ++index) {
         this.sprites[index].resetStream(-124);
      }

      this.resetClip();
   }

   final boolean isPaused() {
      return false;
   }

   /**
    * Draws the panel's image at (0, 0) on the canvas's Graphics. Any exception while painting is
    * swallowed, and an AWT repaint is requested instead. Throws IllegalStateException when no
    * canvas or panel is attached, including after release.
    */
   final void paintNow() throws RenderException {
      if (this.canvas != null && this.painter != null) {
         try {
            Graphics graphics = this.canvas.getGraphics();
            this.painter.drawLabel((byte) 83, 0, graphics, 0);
         } catch (Exception exception) {
            this.canvas.repaint();
         }

      } else {
         throw new IllegalStateException("off");
      }
   }

   /**
    * Records every sprite's size and whether any sprite has an alpha plane, then chooses the batch
    * type. Filled with alpha gives ImageRenderer, filled without alpha gives SpriteRenderer,
    * unfilled without alpha gives SimplePolygonBatch, and unfilled with alpha throws
    * IllegalArgumentException. An empty array counts as having no alpha.
    */
   final BaseRenderer createPolygonBatch(LoginFlags flags, IndexedSprite[] sprites, boolean filled) {
      int[] widths = new int[sprites.length];
      int[] heights = new int[sprites.length];
      boolean hasAlpha = false;
      int index = 0;

      // The while loop is a plain pass over the array; the code after the continue runs once index
      // reaches the length.
      while(true) {
         if (index < sprites.length) {
            widths[index] = sprites[index].width;
            heights[index] = sprites[index].height;
            if (sprites[index].alphaPixels != null) {
               hasAlpha = true;
            }

            ++index;
            continue;
         }

         if (filled) {
            if (hasAlpha) {
               return new ImageRenderer(this, flags, sprites, widths, heights);
            }

            return new SpriteRenderer(this, flags, sprites, widths, heights);
         }

         if (hasAlpha) {
            throw new IllegalArgumentException("");
         }

         return new SimplePolygonBatch(this, flags, sprites, widths, heights);
      }
   }

   abstract void setQuality(int level);

   /**
    * Bitwise union of the two flag sets.
    */
   final int combineFlags(int flags, int extra) {
      return flags | extra;
   }

   final LightSource findLight(int id) {
      return null;
   }

   final boolean isAnimating() {
      return false;
   }

   final int getFrameCount() {
      return 0;
   }

   /**
    * farClip trails the far plane by 255 and limits drawEntities; for example, far 3500 gives
    * 3245. updateFarClip must run afterwards, because effectiveFar depends on both planes.
    */
   final void setDepthRange(int near, int far) {
      this.nearPlane = near;
      this.farPlane = far;
      this.farClip = this.farPlane - 255;
      this.updateFarClip();
   }

   /**
    * Undoes only pushState's colour change and clears dirty; offsetX and lightBias keep their
    * pushed values.
    */
   final void restoreState() {
      this.colour = this.savedColour;
      this.dirty = false;
   }

   /**
    * A frame of the scene starts (SceneRenderer3, once the viewport's clip is set): the depths of
    * the last frame are cleared in the clip, else no triangle passes the depth test.
    */
   final void beginFrame() {
      this.clearPixelBuffer();
   }

   /** Clears the depth buffer in the clip; PixelRenderer keeps one, this renderer none. */
   void clearPixelBuffer() {
   }

   final Clip createPrimitive(int x, int y, int z, int radius, int colour, float intensity) {
      return null;
   }

   final void setMode(int mode) {
   }

   abstract void attachCanvas(Canvas target);

   final boolean isOpaque() {
      return false;
   }

   final void setViewport(int x, int y, int viewWidth, int viewHeight) {
   }

   void onCreate() {
   }

   /**
    * Asks textureSource whether the texture's data is ready; the same check gates loadModelPixels
    * and loadTexturePixels.
    */
   final boolean isLoaded(int id) {
      return this.textureSource.isReady(id, 57);
   }

   /**
    * If the target is the current canvas, drawing is first redirected to no canvas. Then the panel
    * stored under the target's hashCode, if there is one, is unlinked. componentCache is null
    * after release, so this must run before release.
    */
   final void detachCanvas(Canvas target) {
      if (this.canvas == target) {
         this.drawCanvas((Canvas)null);
      }

      OverlayPanel panel = (OverlayPanel)this.componentCache.get(117, target.hashCode());
      if (panel != null) {
         panel.unlink(30604);
      }
   }

   /**
    * Shared setup for both constructors: depth range 50..3500 with farClip 3245, effectiveFar
    * equal to the far plane because no fog is set, and focal scale 512 on both axes. It also
    * creates a 4-entry panel cache, a 16-entry tile cache and a 256-entry texture cache.
    * setSmoothing is abstract, so the subclass's override runs here, before the subclass's own
    * field initialisers and constructor body.
    */
   private SoftwareRenderer2(Callback2 callback) {
      super(callback);
      this.componentCache = new NodeCache(4);
      this.clipRight = 0;
      this.pendingResult = 0;
      this.colour = 0;
      this.savedColour = 0;
      this.clipTop = 0;
      this.farPlane = 3500;
      this.lightDiffuse = 78642;
      this.nearPlane = 50;
      this.reducedDetail = false;
      this.dirty = false;
      this.clipLeft = 0;
      this.clipBottom = 0;
      this.pendingFlags = 0;
      this.effectiveFar = 3500;
      this.offsetX = 0;
      this.focalX = 512;
      // farClip must follow the farPlane assignment above, since it is derived from it.
      this.farClip = this.farPlane - 255;
      this.focalY = 512;
      this.lightBias = 0;
      this.ambientLight = 45823;
      this.brightness = 75518;
      this.tileCache = new LruCache(16);
      this.lastStateId = -1;
      this.modelCache = new LruCache(256);
      this.camera = new TileSettings();
      this.setSmoothing(1);
      this.startSprite(0);
      WidgetUtil.refresh(false, -116, true);
      // initialized marks that release must still call ModelData2.releaseCaches.
      this.initialized = true;
   }

   final void onPause() {
   }

   final int getLayer() {
      return 0;
   }

   /**
    * Stores ambient and diffuse scaled by 65535, and the light direction normalised to unit length
    * and then scaled the same way. Example: direction (3, 0, 4) has length 5, giving lightDirX
    * 39321 and lightDirZ 52428. A zero direction divides 0 by 0, and the NaN results cast to 0.
    */
   final void setLighting(int reserved, float ambient, float diffuse, float dirX, float dirY, float dirZ) {
      this.ambientLight = (int)(ambient * 65535.0F);
      this.lightDiffuse = (int)(diffuse * 65535.0F);
      float length = (float)Math.sqrt((double)(dirX * dirX + dirY * dirY + dirZ * dirZ));
      this.lightDirX = (int)(dirX * 65535.0F / length);
      this.lightDirY = (int)(dirY * 65535.0F / length);
      this.lightDirZ = (int)(dirZ * 65535.0F / length);
   }

   /**
    * out needs four slots, filled as left, top, right and bottom; right and bottom are the
    * exclusive edges.
    */
   final void getClipRect(int[] out) {
      out[0] = this.clipLeft;
      out[1] = this.clipTop;
      out[2] = this.clipRight;
      out[3] = this.clipBottom;
   }

   /**
    * Sets the bits of 133120 in flags, then (flags & mask) ^ mask keeps the bits of mask that
    * flags lacks, so the bits of 133120 never appear in the result. Example: a mask equal to
    * 133120 yields 0.
    */
   final int applyMask(int flags, int mask) {
      flags |= 133120;
      return flags & mask ^ mask;
   }

   final boolean isOverflow() {
      return false;
   }

   /**
    * Scans the pixels from offset for any alpha strictly between 0 and 255, stopping at the first
    * one. Partial alpha selects BlendSprite; alpha that is only ever 0 or 255 selects Sprite24.
    */
   final ColorTexture createTexture(int[] argbPixels, int offset, int scanWidth, int textureWidth, int textureHeight) {
      boolean hasAlpha = false;
      int index = offset;

      // The label lets the inner loop leave both loops at once.
      label49:
      for(int row = 0; row < textureHeight; ++row) {
         for(int column = 0; column < textureWidth; ++column) {
            int alpha = argbPixels[index++] >>> 24;
            if (alpha != 0 && alpha != 255) {
               hasAlpha = true;
               break label49;
            }
         }
      }

      if (hasAlpha) {
         return new BlendSprite(this, argbPixels, offset, scanWidth, textureWidth, textureHeight);
      } else {
         return new Sprite24(this, argbPixels, offset, scanWidth, textureWidth, textureHeight);
      }
   }

   abstract void drawPolygon(int x1, int y1, int x2, int y2, int x3, int y3, int colour1, int colour2, int colour3, int mode);

   final boolean isDisposed() {
      return this.disposed;
   }

   final boolean isLoading() {
      return false;
   }

   /**
    * Builds a drawable from an indexed sprite. With keepIndexed and no alpha plane, it copies the
    * index and palette arrays into a PaletteSpanBlitter; otherwise it expands each index through
    * the palette into ARGB. Every branch copies the sprite's offsets and padding onto the result.
    */
   final ColorTexture createBitmap(IndexedSprite sprite, boolean keepIndexed) {
      int[] palette = sprite.palette;
      byte[] indices = sprite.pixels;
      int spriteWidth = sprite.width;
      int spriteHeight = sprite.height;
      if (keepIndexed && sprite.alphaPixels == null) {
         // The copies keep the texture independent of later changes to the sprite's arrays.
         int[] paletteCopy = new int[palette.length];
         byte[] indicesCopy = new byte[spriteWidth * spriteHeight];

         for(int row = 0; row < spriteHeight; ++row) {
            int rowStart = row * spriteWidth;

            for(int column = 0; column < spriteWidth; ++column) {
               indicesCopy[rowStart + column] = indices[rowStart + column];
            }
         }

         for(int index = 0; index < palette.length; ++index) {
            paletteCopy[index] = palette[index];
         }

         ColorTexture texture = new PaletteSpanBlitter(this, indicesCopy, paletteCopy, spriteWidth, spriteHeight);
         texture.setOffsets(sprite.offsetX, sprite.offsetY, sprite.paddingRight, sprite.paddingBottom);
         return texture;
      } else {
         int[] argbPixels = new int[spriteWidth * spriteHeight];
         byte[] alpha = sprite.alphaPixels;
         if (alpha != null) {
            for(int row = 0; row < spriteHeight; ++row) {
               int rowStart = row * spriteWidth;

               for(int column = 0; column < spriteWidth; ++column) {
                  // & 255 reads the byte index as unsigned, so byte -1 selects entry 255; the
                  // alpha-plane byte is shifted into the top 8 bits.
                  argbPixels[rowStart + column] = palette[indices[rowStart + column] & 255] | alpha[rowStart + column] << 24;
               }
            }

            ColorTexture texture = new BlendSprite(this, argbPixels, spriteWidth, spriteHeight);
            texture.setOffsets(sprite.offsetX, sprite.offsetY, sprite.paddingRight, sprite.paddingBottom);
            return texture;
         } else {
            for(int row = 0; row < spriteHeight; ++row) {
               int rowStart = row * spriteWidth;

               for(int column = 0; column < spriteWidth; ++column) {
                  int rgb = palette[indices[rowStart + column] & 255];
                  // Palette value 0 becomes fully transparent 0, and any other colour gets alpha
                  // 0xFF (-16777216), so Sprite24 sees only alpha 0 or 255.
                  argbPixels[rowStart + column] = rgb != 0 ? -16777216 | rgb : 0;
               }
            }

            ColorTexture texture = new Sprite24(this, argbPixels, spriteWidth, spriteHeight);
            texture.setOffsets(sprite.offsetX, sprite.offsetY, sprite.paddingRight, sprite.paddingBottom);
            return texture;
         }
      }
   }

   /**
    * Sets the same fields as pushState, but saves nothing and leaves dirty alone.
    */
   final void setState(int offset, int rgb, int bias, int reserved) {
      this.offsetX = offset;
      this.colour = rgb;
      this.lightBias = bias;
   }

   final RendererInfo getRendererInfo() {
      return new RendererInfo(0, "Pure Java", 1, "CPU", 0L);
   }

   /**
    * Copies an areaWidth by areaHeight block row by row into a new array. There is no clipping, so
    * the area must lie inside the buffer.
    */
   final int[] readPixels(int x, int y, int areaWidth, int areaHeight) {
      int[] result = new int[areaWidth * areaHeight];
      int outIndex = 0;

      for(int row = 0; row < areaHeight; ++row) {
         int rowStart = (y + row) * this.width + x;

         for(int column = 0; column < areaWidth; ++column) {
            result[outIndex++] = this.pixels[rowStart + column];
         }
      }

      return result;
   }

   /**
    * The camera must be a TileSettings, as createCamera returns; any other Canvas4 fails the cast.
    */
   final void setCamera(Canvas4 newCamera) {
      this.camera = (TileSettings)newCamera;
   }

   abstract void drawEntity(ZoomLevels entity, int screenX, int screenY, int depth, int size);

   /**
    * Advances the scroll of each cached texture used since the previous call (the loaders mark
    * these dirty), then clears the mark so idle textures do not accumulate time. lastFrameTime
    * starts at 0, so the first call treats the whole time value as elapsed.
    */
   final void updateAnimations(int time) {
      int elapsed = time - this.lastFrameTime;

      for(PixelBuffer2 buffer = (PixelBuffer2)this.modelCache.first(-13652); buffer != null; buffer = (PixelBuffer2)this.modelCache.next(111)) {
         if (buffer.dirty) {
            buffer.offset += elapsed;
            // offset banks elapsed time. Scrolling waits until at least 20 units have built up,
            // then ticks * 20 is taken off and the remainder kept. Example: offset 15 plus elapsed
            // 10 is 25, which is one tick, leaving offset at 5.
            int ticks = buffer.offset / 20;
            if (ticks > 0) {
               TextureDef definition = this.textureSource.getDefinition(-120, buffer.pixelSize);
               // The scroll distance uses this call's elapsed time, not the banked ticks: scrollU
               // * elapsed * 50 / 1000 in integer division, so scrollU 3 with elapsed 10 moves 1.
               buffer.scroll(definition.scrollU * elapsed * 50 / 1000, definition.scrollV * elapsed * 50 / 1000);
               buffer.offset -= ticks * 20;
            }

            buffer.dirty = false;
         }
      }

      this.lastFrameTime = time;
      // Both caches are pruned with the same arguments on every call.
      this.tileCache.prune(5, 14583);
      this.modelCache.prune(5, 14583);
   }

   /**
    * Looks up the texture's pixels, and builds them if needed, while holding the modelCache lock,
    * so two threads cannot both build the same id. Returns null when textureSource is not ready.
    * It shares the cache and its keys with loadTexturePixels, so whichever call builds an id first
    * supplies the buffer both return.
    */
   final int[] loadModelPixels(int textureId) {
      PixelBuffer2 buffer;
      synchronized(this.modelCache) {
         buffer = (PixelBuffer2)this.modelCache.get((long)textureId, -27);
         if (buffer == null) {
            if (!this.textureSource.isReady(textureId, 84)) {
               return null;
            }

            TextureDef definition = this.textureSource.getDefinition(-114, textureId);
            // 128 square normally; 64 when the definition is low detail or reduced detail is on.
            int size = !definition.lowDetail && !this.reducedDetail ? 128 : 64;
            buffer = new PixelBuffer2(textureId, size, this.textureSource.getPixels(true, 0.7F, 26409, size, size, textureId), definition.format);
            this.modelCache.put(textureId, true, buffer);
         }
      }

      // Marking dirty after the lock is released tells updateAnimations that the buffer was used
      // since its last call.
      buffer.dirty = true;
      return buffer.getPixels();
   }

   abstract void renderBatch(SceneRenderer[] surfaces, ClipRegion region, Canvas4 view, CapsuleRegion[] capsules, int count);

   /**
    * Fills length pixels of row y starting at x. Rows outside the clip are skipped, and a span
    * clipped to zero or less draws nothing. The modes match fillRectBlend.
    */
   final void fillSpan(int x, int y, int length, int argb, int mode) {
      if (y >= this.clipTop && y < this.clipBottom) {
         if (x < this.clipLeft) {
            length -= this.clipLeft - x;
            x = this.clipLeft;
         }

         if (x + length > this.clipRight) {
            length = this.clipRight - x;
         }

         int offset = x + y * this.width;
         int alpha = argb >>> 24;
         if (mode == 0 || mode == 1 && alpha == 255) {
            for(int index = 0; index < length; ++index) {
               this.pixels[offset + index] = argb;
            }

         } else {
            if (mode == 1) {
               // Premultiplies red, blue and green by alpha and puts alpha itself in the top byte.
               // Unlike fillRectBlend, the destination's alpha byte is not carried over, so the
               // result's alpha is the source alpha.
               argb = ((argb & 16711935) * alpha >> 8 & 16711935) + ((argb & '\uff00') * alpha >> 8 & '\uff00') + (alpha << 24);
               int inverse = 256 - alpha;

               for(int index = 0; index < length; ++index) {
                  int pixel = this.pixels[offset + index];
                  this.pixels[offset + index] = argb + (((pixel & 16711935) * inverse >> 8 & 16711935) + ((pixel & '\uff00') * inverse >> 8 & '\uff00'));
               }
            } else {
               if (mode != 2) {
                  throw new IllegalArgumentException();
               }

               for(int index = 0; index < length; ++index) {
                  int pixel = this.pixels[offset + index];
                  // The same saturating add as in fillRectBlend.
                  int sum = argb + pixel;
                  int rbSum = (argb & 16711935) + (pixel & 16711935);
                  int carry = (rbSum & 16777472) + (sum - rbSum & 65536);
                  this.pixels[offset + index] = sum - carry | carry - (carry >>> 8);
               }
            }

         }
      }
   }

   /**
    * Recomputes effectiveFar straight away from the new fog values.
    */
   final void setFogParams(float offset, float falloff) {
      this.fogOffset = offset;
      this.fogFalloff = falloff;
      this.updateFarClip();
   }

   abstract void setSmoothing(int level);

   /**
    * Copies a block of the buffer, without clipping, into a new sprite; withAlpha picks
    * BlendSprite, otherwise Sprite24.
    */
   final ColorTexture copyRegion(int x, int y, int areaWidth, int areaHeight, boolean withAlpha) {
      int[] copy = new int[areaWidth * areaHeight];
      int source = y * this.width + x;
      int stride = this.width - areaWidth;

      for(int row = 0; row < areaHeight; ++row) {
         int rowStart = row * areaWidth;

         for(int column = 0; column < areaWidth; ++column) {
            copy[rowStart + column] = this.pixels[source++];
         }

         source += stride;
      }

      if (withAlpha) {
         return new BlendSprite(this, copy, areaWidth, areaHeight);
      } else {
         return new Sprite24(this, copy, areaWidth, areaHeight);
      }
   }

   final ClipShape createSpanSet(int shapeWidth, int shapeHeight, int[] rowOffsets, int[] rowWidths) {
      return new ClipRows(shapeWidth, shapeHeight, rowOffsets, rowWidths);
   }

   /**
    * Draws an outline: full-width spans on the top and bottom rows, with vertical lines of length
    * rectHeight - 2 between them, so no corner pixel is drawn twice, which matters in modes 1 and
    * 2. Example: 10 by 4 covers rows y and y + 3 fully, and columns x and x + 9 on rows y + 1 and
    * y + 2. A height of 1 draws the same row twice.
    */
   final void drawRect(int x, int y, int rectWidth, int rectHeight, int argb, int mode) {
      this.fillSpan(x, y, rectWidth, argb, mode);
      this.fillSpan(x, y + rectHeight - 1, rectWidth, argb, mode);
      this.drawVLine(x, y + 1, rectHeight - 2, argb, mode);
      this.drawVLine(x + rectWidth - 1, y + 1, rectHeight - 2, argb, mode);
   }

   final void onMaterial(PaletteHolder material) {
   }

   /**
    * A coarse visibility test for a segment. Depths are raised to at least 1 so the divides cannot
    * fail or flip sign. The segment is rejected only when both ends lie on the same outer side of
    * one bound: both nearer than nearPlane, both past farPlane, both left of viewLeft, and so on.
    * A segment that passes every test may still miss the view.
    */
   final boolean isLineVisible(int x1, int y1, int z1, int x2, int y2, int z2) {
      int depth1 = (this.camera.m20 * x1 + this.camera.m21 * y1 + this.camera.m22 * z1 >> 14) + this.camera.tz;
      if (depth1 < 1) {
         depth1 = 1;
      }

      int depth2 = (this.camera.m20 * x2 + this.camera.m21 * y2 + this.camera.m22 * z2 >> 14) + this.camera.tz;
      if (depth2 < 1) {
         depth2 = 1;
      }

      if ((depth1 >= this.nearPlane || depth2 >= this.nearPlane) && (depth1 <= this.farPlane || depth2 <= this.farPlane)) {
         int screenX1 = this.focalX * ((this.camera.m00 * x1 + this.camera.m01 * y1 + this.camera.m02 * z1 >> 14) + this.camera.tx) / depth1;
         int screenX2 = this.focalX * ((this.camera.m00 * x2 + this.camera.m01 * y2 + this.camera.m02 * z2 >> 14) + this.camera.tx) / depth2;
         if ((screenX1 >= this.viewLeft || screenX2 >= this.viewLeft) && (screenX1 <= this.viewRight || screenX2 <= this.viewRight)) {
            int screenY1 = this.focalY * ((this.camera.m10 * x1 + this.camera.m11 * y1 + this.camera.m12 * z1 >> 14) + this.camera.ty) / depth1;
            int screenY2 = this.focalY * ((this.camera.m10 * x2 + this.camera.m11 * y2 + this.camera.m12 * z2 >> 14) + this.camera.ty) / depth2;
            if ((screenY1 >= this.viewTop || screenY2 >= this.viewTop) && (screenY1 <= this.viewBottom || screenY2 <= this.viewBottom)) {
               return true;
            } else {
               return false;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Fog parameters are accepted and change effectiveFar through updateFarClip.
    */
   final boolean supportsFog() {
      return true;
   }

   /**
    * Stretches a one-byte-per-pixel mask over drawWidth by drawHeight pixels: a non-zero mask byte
    * picks foregroundArgb, and zero picks backgroundArgb. Mask coordinates are 16.16 fixed point,
    * and the mask's height is mask.length / maskWidth. Example: maskWidth 8 drawn 16 wide gives
    * stepX 0x8000, so each mask column covers two pixels.
    */
   final void drawMaskedSprite(int x, int y, int drawWidth, int drawHeight, int backgroundArgb, int foregroundArgb, byte[] mask, int maskWidth, int mode) {
      if (drawWidth > 0 && drawHeight > 0) {
         int maskX = 0;
         int maskY = 0;
         int stepX = (maskWidth << 16) / drawWidth;
         int stepY = (mask.length / maskWidth << 16) / drawHeight;
         int offset = x + y * this.width;
         int stride = this.width - drawWidth;
         // Clipping trims the size and moves offset, stride and the starting mask position by the
         // same number of skipped pixels, so the visible part samples the mask just as it would
         // unclipped.
         if (y + drawHeight > this.clipBottom) {
            int overflow = y + drawHeight - this.clipBottom;
            drawHeight -= overflow;
         }

         if (y < this.clipTop) {
            int overflow = this.clipTop - y;
            drawHeight -= overflow;
            offset += overflow * this.width;
            maskY += stepY * overflow;
         }

         if (x + drawWidth > this.clipRight) {
            int overflow = x + drawWidth - this.clipRight;
            drawWidth -= overflow;
            stride += overflow;
         }

         if (x < this.clipLeft) {
            int overflow = this.clipLeft - x;
            drawWidth -= overflow;
            offset += overflow;
            maskX += stepX * overflow;
            stride += overflow;
         }

         // Mode 0, or mode 1 with both colours opaque, writes the chosen colour directly.
         if (mode != 0 && (mode != 1 || backgroundArgb >>> 24 != 255 || foregroundArgb >>> 24 != 255)) {
            if (mode == 1) {
               int rowStartX = maskX;

               for(int row = -drawHeight; row < 0; ++row) {
                  int maskRow = (maskY >> 16) * maskWidth;

                  for(int column = -drawWidth; column < 0; ++column) {
                     int argb = backgroundArgb;
                     if (mask[(maskX >> 16) + maskRow] != 0) {
                        argb = foregroundArgb;
                     }

                     int alpha = argb >>> 24;
                     int inverse = 255 - alpha;
                     int pixel = this.pixels[offset];
                     // Each channel becomes (source * alpha + destination * (255 - alpha)) / 256,
                     // with red and blue computed together and one final shift; a channel of 255
                     // at alpha 255 comes out as 254.
                     this.pixels[offset++] = ((argb & 16711935) * alpha + (pixel & 16711935) * inverse & -16711936) + ((argb & '\uff00') * alpha + (pixel & '\uff00') * inverse & 16711680) >> 8;
                     maskX += stepX;
                  }

                  maskY += stepY;
                  // maskX returns to the row's starting column on each row; only maskY advances.
                  maskX = rowStartX;
                  offset += stride;
               }
            } else {
               if (mode != 2) {
                  throw new IllegalArgumentException();
               }

               int rowStartX = maskX;

               for(int row = -drawHeight; row < 0; ++row) {
                  int maskRow = (maskY >> 16) * maskWidth;

                  for(int column = -drawWidth; column < 0; ++column) {
                     int argb = backgroundArgb;
                     if (mask[(maskX >> 16) + maskRow] != 0) {
                        argb = foregroundArgb;
                     }

                     // A zero colour adds nothing, so the pixel is skipped.
                     if (argb != 0) {
                        int pixel = this.pixels[offset];
                        int sum = argb + pixel;
                        int rbSum = (argb & 16711935) + (pixel & 16711935);
                        int carry = (rbSum & 16777472) + (sum - rbSum & 65536);
                        this.pixels[offset++] = sum - carry | carry - (carry >>> 8);
                     } else {
                        ++offset;
                     }

                     maskX += stepX;
                  }

                  maskY += stepY;
                  maskX = rowStartX;
                  offset += stride;
               }
            }

         } else {
            int rowStartX = maskX;

            for(int row = -drawHeight; row < 0; ++row) {
               int maskRow = (maskY >> 16) * maskWidth;

               for(int column = -drawWidth; column < 0; ++column) {
                  if (mask[(maskX >> 16) + maskRow] != 0) {
                     this.pixels[offset++] = foregroundArgb;
                  } else {
                     this.pixels[offset++] = backgroundArgb;
                  }

                  maskX += stepX;
               }

               maskY += stepY;
               maskX = rowStartX;
               offset += stride;
            }

         }
      }
   }

   final int getFarPlane() {
      return this.farPlane;
   }

   abstract void renderScene(SceneRenderer[] surfaces, Canvas4 view, CapsuleRegion[] capsules, int count);

   // x2 and y2 are turned into the deltas from the start point
   final void drawSpanSprite(int x1, int y1, int x2, int y2, int argb, int mode, ClipShape shape, int shapeX, int shapeY) {
      // Draws a line as drawLine does, but only where it crosses the ClipRows shape placed at
      // (shapeX, shapeY); the shape must come from createSpanSet.
      ClipRows rows = (ClipRows)shape;
      int[] rowOffsets = rows.rowOffsets;
      int[] rowWidths = rows.rowWidths;
      // top and bottom are the rows shared by the clip and the shape, with bottom exclusive.
      int top = this.clipTop > shapeY ? this.clipTop : shapeY;
      int bottom = this.clipBottom < shapeY + rowOffsets.length ? this.clipBottom : shapeY + rowOffsets.length;
      x2 -= x1;
      y2 -= y1;
      // Flipping the direction when x2 + y2 is negative makes the delta of the axis chosen below
      // positive and at least as large as the other, so each loop steps its main axis up by one.
      // Example: deltas (3, -10) become (-3, 10) and take the y-major branch.
      if (x2 + y2 < 0) {
         x1 += x2;
         x2 = -x2;
         y1 += y2;
         y2 = -y2;
      }

      if (x2 > y2) {
         // 16.16 fixed point for the minor axis, with half a pixel added so that truncating by >>
         // 16 rounds to the nearest row; drawLine traces an example.
         y1 <<= 16;
         y1 += 32768;
         y2 <<= 16;
         int step = (int)Math.floor((double)y2 / (double)x2 + 0.5D);
         x2 += x1;
         if (x1 < this.clipLeft) {
            y1 += step * (this.clipLeft - x1);
            x1 = this.clipLeft;
         }

         // The clip's right edge is exclusive, so the last column drawn is clipRight - 1.
         if (x2 >= this.clipRight) {
            x2 = this.clipRight - 1;
         }

         int alpha = argb >>> 24;
         if (mode == 0 || mode == 1 && alpha == 255) {
            while(x1 <= x2) {
               int row = y1 >> 16;
               int rowIndex = row - shapeY;
               // A pixel is written only when its row lies in both the clip and the shape, and its
               // column falls inside that row's span.
               if (row >= top && row < bottom) {
                  int spanStart = shapeX + rowOffsets[rowIndex];
                  if (x1 >= spanStart && x1 < spanStart + rowWidths[rowIndex]) {
                     this.pixels[x1 + row * this.width] = argb;
                  }
               }

               y1 += step;
               ++x1;
            }

         } else if (mode != 1) {
            if (mode != 2) {
               throw new IllegalArgumentException();
            }

            while(x1 <= x2) {
               int row = y1 >> 16;
               int rowIndex = row - shapeY;
               if (row >= top && row < bottom) {
                  int spanStart = shapeX + rowOffsets[rowIndex];
                  if (x1 >= spanStart && x1 < spanStart + rowWidths[rowIndex]) {
                     int index = x1 + row * this.width;
                     int pixel = this.pixels[index];
                     int sum = argb + pixel;
                     int rbSum = (argb & 16711935) + (pixel & 16711935);
                     int carry = (rbSum & 16777472) + (sum - rbSum & 65536);
                     this.pixels[index] = sum - carry | carry - (carry >>> 8);
                  }
               }

               y1 += step;
               ++x1;
            }

         } else {
            argb = ((argb & 16711935) * alpha >> 8 & 16711935) + ((argb & '\uff00') * alpha >> 8 & '\uff00') + (alpha << 24);
            int inverse = 256 - alpha;

            while(x1 <= x2) {
               int row = y1 >> 16;
               int rowIndex = row - shapeY;
               if (row >= top && row < bottom) {
                  int spanStart = shapeX + rowOffsets[rowIndex];
                  if (x1 >= spanStart && x1 < spanStart + rowWidths[rowIndex]) {
                     int index = x1 + row * this.width;
                     int pixel = this.pixels[index];
                     this.pixels[index] = argb + (((pixel & 16711935) * inverse >> 8 & 16711935) + ((pixel & '\uff00') * inverse >> 8 & '\uff00'));
                  }
               }

               y1 += step;
               ++x1;
            }

         }
      } else {
         x1 <<= 16;
         x1 += 32768;
         x2 <<= 16;
         int step = (int)Math.floor((double)x2 / (double)y2 + 0.5D);
         y2 += y1;
         // The y-major branch clips rows against top and bottom (the rows shared by shape and
         // clip), so rowIndex below always indexes a valid shape row; columns are tested per pixel
         // against the clip and the span.
         if (y1 < top) {
            x1 += step * (top - y1);
            y1 = top;
         }

         if (y2 >= bottom) {
            y2 = bottom - 1;
         }

         int alpha = argb >>> 24;
         if (mode == 0 || mode == 1 && alpha == 255) {
            while(y1 <= y2) {
               int column = x1 >> 16;
               int rowIndex = y1 - shapeY;
               int spanStart = shapeX + rowOffsets[rowIndex];
               if (column >= this.clipLeft && column < this.clipRight && column >= spanStart && column < spanStart + rowWidths[rowIndex]) {
                  this.pixels[column + y1 * this.width] = argb;
               }

               x1 += step;
               ++y1;
            }

         } else if (mode != 1) {
            if (mode != 2) {
               throw new IllegalArgumentException();
            }

            while(y1 <= y2) {
               int column = x1 >> 16;
               int rowIndex = y1 - shapeY;
               int spanStart = shapeX + rowOffsets[rowIndex];
               if (column >= this.clipLeft && column < this.clipRight && column >= spanStart && column < spanStart + rowWidths[rowIndex]) {
                  int index = column + y1 * this.width;
                  int pixel = this.pixels[index];
                  int sum = argb + pixel;
                  int rbSum = (argb & 16711935) + (pixel & 16711935);
                  int carry = (rbSum & 16777472) + (sum - rbSum & 65536);
                  this.pixels[index] = sum - carry | carry - (carry >>> 8);
               }

               x1 += step;
               ++y1;
            }

         } else {
            // Premultiplied as in fillSpan.
            argb = ((argb & 16711935) * alpha >> 8 & 16711935) + ((argb & '\uff00') * alpha >> 8 & '\uff00') + (alpha << 24);
            int inverse = 256 - alpha;

            while(y1 <= y2) {
               int column = x1 >> 16;
               int rowIndex = y1 - shapeY;
               int spanStart = shapeX + rowOffsets[rowIndex];
               if (column >= this.clipLeft && column < this.clipRight && column >= spanStart && column < spanStart + rowWidths[rowIndex]) {
                  int index = column + y1 * this.width;
                  int pixel = this.pixels[index];
                  this.pixels[column + y1 * this.width] = argb + (((pixel & 16711935) * inverse >> 8 & 16711935) + ((pixel & '\uff00') * inverse >> 8 & '\uff00'));
               }

               x1 += step;
               ++y1;
            }

         }
      }
   }

   abstract boolean needsUpdate();

   final PaletteHolder createLayer(int x, int y, int layerWidth, int layerHeight, int colour, int flags) {
      return null;
   }

   /**
    * Stored scaled by 65535, like the lighting values.
    */
   final void setBrightness(float level) {
      this.brightness = (int)(level * 65535.0F);
   }

   final boolean isLocked() {
      return false;
   }

   /**
    * Binds the indexed entry to the calling thread; the constructor does this for entry 0.
    */
   void startSprite(int index) {
      this.sprites[index].setOwner(Thread.currentThread(), true);
   }

   abstract void updateClip();

   abstract void drawPolylineStub(int x1, int y1, int x2, int y2, int x3, int y3, int colour1, int colour2, int colour3, int mode);

   /**
    * Read-and-clear, as in takePending.
    */
   final int takePendingResult() {
      int result = this.pendingResult;
      this.pendingResult = 0;
      return result;
   }

   /**
    * Runs the shared setup, registers a panel for the canvas in componentCache, then hands the
    * canvas to the subclass through drawCanvas.
    */
   SoftwareRenderer2(Canvas target, Callback2 callback) {
      this(callback);
      this.registerCanvas(target);
      this.drawCanvas(target);
   }

   abstract SceneRenderer createSurface(ModelData2 model, int flags, int mask, int ambient, int contrast);

   /**
    * The surface must be a Model4; the call is forwarded to its renderWithList.
    */
   final void renderSurface(SceneRenderer surface, ClipRegion region, Canvas4 view, CapsuleRegion capsule, int flags) {
      ((Model4)surface).renderWithList(view, capsule, region, flags);
   }

   final boolean isFullScreen() {
      return false;
   }

   boolean isReadyToDraw() {
      return true;
   }

   final void setCameraOffset(float x, float y, float z) {
   }

   abstract void drawBatch(int x1, int y1, int x2, int y2, int x3, int y3, int colour);

   /**
    * Masks the colour to 24-bit RGB and raises each channel to at least 2, so 0x000100 becomes
    * 0x020202. A negative translucency clears translucent, and zero or more sets it.
    */
   final void setColour(int rgb, int translucency, int reserved) {
      this.colour = rgb & 16777215;
      int red = this.colour >>> 16 & 255;
      if (red < 2) {
         red = 2;
      }

      int green = this.colour >> 8 & 255;
      if (green < 2) {
         green = 2;
      }

      int blue = this.colour & 255;
      if (blue < 2) {
         blue = 2;
      }

      this.colour = red << 16 | green << 8 | blue;
      if (translucency < 0) {
         this.translucent = false;
      } else {
         this.translucent = true;
      }

   }

   final boolean isActive() {
      return true;
   }

   final void setListener(LightSource light) {
   }

   /**
    * Fills a disc row by row without square roots: the upper half widens a half-width using
    * incremental squared distances, and the lower half narrows a span the same way. Rows are
    * limited to clipTop..clipBottom - 1 and spans to the clip columns. Example: radius 2 at (10,
    * 10) fills 3, 5, 5, 5 and 3 pixels on rows 8 to 12.
    */
   final void drawCircle(int centerX, int centerY, int radius, int argb, int mode) {
      // A negative radius is used as its magnitude.
      if (radius < 0) {
         radius = -radius;
      }

      int top = centerY - radius;
      if (top < this.clipTop) {
         top = this.clipTop;
      }

      int bottom = centerY + radius + 1;
      if (bottom > this.clipBottom) {
         bottom = this.clipBottom;
      }

      int row = top;
      int radiusSq = radius * radius;
      int halfWidth = 0;
      // dy is the row's distance above the centre. distSq starts at dy squared and distSqLow at dy
      // squared minus dy, which is (dy - 1/2) squared less 1/4, a second threshold taken half a
      // row nearer the centre.
      int dy = centerY - row;
      int distSq = dy * dy;
      int distSqLow = distSq - dy;
      // Clamping centerY to bottom stops the upper loop at the last clipped row, and the lower
      // loop then does not run.
      if (centerY > bottom) {
         centerY = bottom;
      }

      int alpha = argb >>> 24;
      if (mode == 0 || mode == 1 && alpha == 255) {
         // upper half: widen the span while the row stays inside the circle
         while(row < centerY) {
            // Widens halfWidth while either distance is still within radius squared; distSq tracks
            // dy^2 + h(h - 1), and distSqLow tracks dy^2 - dy + h^2. halfWidth carries over
            // between rows, since rows nearer the centre are never narrower.
            for(; distSqLow <= radiusSq || distSq <= radiusSq; distSq += halfWidth + halfWidth, distSqLow += halfWidth++ + halfWidth) {
            }

            // halfWidth is the first width past the edge, so the span runs from centerX -
            // halfWidth + 1 up to, but not including, centerX + halfWidth: 2 * halfWidth - 1
            // pixels.
            int start = centerX - halfWidth + 1;
            if (start < this.clipLeft) {
               start = this.clipLeft;
            }

            int end = centerX + halfWidth;
            if (end > this.clipRight) {
               end = this.clipRight;
            }

            int index = start + row * this.width;

            for(int column = start; column < end; ++column) {
               this.pixels[index++] = argb;
            }

            ++row;
            // Stepping one row down turns dy^2 into (dy - 1)^2 by subtracting 2dy - 1, and updates
            // distSqLow by subtracting 2(dy - 1).
            distSq -= dy-- + dy;
            distSqLow -= dy + dy;
         }

         // lower half: shrink the span until the row fits inside the circle
         int span = radius;
         // offset is the row's distance below the centre; outerError tracks offset^2 + span^2 -
         // offset and innerError tracks offset^2 + span^2 - span, each compared against radius
         // squared.
         int offset = row - centerY;
         int base = offset * offset + radiusSq;
         int innerError = base - span;
         int outerError = base - offset;

         while(row < bottom) {
            // Narrows span while both measures lie outside, then draws centerX - span through
            // centerX + span inclusive, 2 * span + 1 pixels; span never grows again.
            for(; outerError > radiusSq && innerError > radiusSq; outerError -= span-- + span, innerError -= span + span) {
            }

            int start = centerX - span;
            if (start < this.clipLeft) {
               start = this.clipLeft;
            }

            int end = centerX + span;
            // The lower half uses an inclusive end, hence clipRight - 1 rather than clipRight.
            if (end > this.clipRight - 1) {
               end = this.clipRight - 1;
            }

            int index = start + row * this.width;

            for(int column = start; column <= end; ++column) {
               this.pixels[index++] = argb;
            }

            ++row;
            // Moving down a row adds 2 * offset to outerError and 2 * offset + 1 to innerError,
            // matching the change in offset^2 - offset and in offset^2.
            outerError += offset + offset;
            innerError += offset++ + offset;
         }
      } else if (mode == 1) {
         // Modes 1 and 2 repeat the same row walk, using the blends of fillSpan.
         argb = ((argb & 16711935) * alpha >> 8 & 16711935) + ((argb & '\uff00') * alpha >> 8 & '\uff00') + (alpha << 24);
         int inverse = 256 - alpha;

         while(row < centerY) {
            for(; distSqLow <= radiusSq || distSq <= radiusSq; distSq += halfWidth + halfWidth, distSqLow += halfWidth++ + halfWidth) {
            }

            int start = centerX - halfWidth + 1;
            if (start < this.clipLeft) {
               start = this.clipLeft;
            }

            int end = centerX + halfWidth;
            if (end > this.clipRight) {
               end = this.clipRight;
            }

            int index = start + row * this.width;

            for(int column = start; column < end; ++column) {
               int pixel = this.pixels[index];
               this.pixels[index++] = argb + (((pixel & 16711935) * inverse >> 8 & 16711935) + ((pixel & '\uff00') * inverse >> 8 & '\uff00'));
            }

            ++row;
            distSq -= dy-- + dy;
            distSqLow -= dy + dy;
         }

         int span = radius;
         // -dy is the current row's distance below the centre, the same starting offset mode 0
         // uses.
         int offset = -dy;
         int base = offset * offset + radiusSq;
         int innerError = base - span;
         int outerError = base - offset;

         while(row < bottom) {
            for(; outerError > radiusSq && innerError > radiusSq; outerError -= span-- + span, innerError -= span + span) {
            }

            int start = centerX - span;
            if (start < this.clipLeft) {
               start = this.clipLeft;
            }

            int end = centerX + span;
            if (end > this.clipRight - 1) {
               end = this.clipRight - 1;
            }

            int index = start + row * this.width;

            for(int column = start; column <= end; ++column) {
               int pixel = this.pixels[index];
               this.pixels[index++] = argb + (((pixel & 16711935) * inverse >> 8 & 16711935) + ((pixel & '\uff00') * inverse >> 8 & '\uff00'));
            }

            ++row;
            outerError += offset + offset;
            innerError += offset++ + offset;
         }
      } else {
         if (mode != 2) {
            throw new IllegalArgumentException();
         }

         while(row < centerY) {
            for(; distSqLow <= radiusSq || distSq <= radiusSq; distSq += halfWidth + halfWidth, distSqLow += halfWidth++ + halfWidth) {
            }

            int start = centerX - halfWidth + 1;
            if (start < this.clipLeft) {
               start = this.clipLeft;
            }

            int end = centerX + halfWidth;
            if (end > this.clipRight) {
               end = this.clipRight;
            }

            int index = start + row * this.width;

            for(int column = start; column < end; ++column) {
               int pixel = this.pixels[index];
               int sum = argb + pixel;
               int rbSum = (argb & 16711935) + (pixel & 16711935);
               int carry = (rbSum & 16777472) + (sum - rbSum & 65536);
               this.pixels[index++] = sum - carry | carry - (carry >>> 8);
            }

            ++row;
            distSq -= dy-- + dy;
            distSqLow -= dy + dy;
         }

         int span = radius;
         int offset = -dy;
         int base = offset * offset + radiusSq;
         int innerError = base - span;
         int outerError = base - offset;

         while(row < bottom) {
            for(; outerError > radiusSq && innerError > radiusSq; outerError -= span-- + span, innerError -= span + span) {
            }

            int start = centerX - span;
            if (start < this.clipLeft) {
               start = this.clipLeft;
            }

            int end = centerX + span;
            if (end > this.clipRight - 1) {
               end = this.clipRight - 1;
            }

            int index = start + row * this.width;

            for(int column = start; column <= end; ++column) {
               int pixel = this.pixels[index];
               int sum = argb + pixel;
               int rbSum = (argb & 16711935) + (pixel & 16711935);
               int carry = (rbSum & 16777472) + (sum - rbSum & 65536);
               this.pixels[index++] = sum - carry | carry - (carry >>> 8);
            }

            ++row;
            outerError += offset + offset;
            innerError += offset++ + offset;
         }

      }
   }

   /**
    * The caches are released only once, however often release is called. Afterwards painter,
    * canvas and componentCache are null and isDisposed reports true, so paintNow and paintRegions
    * throw IllegalStateException.
    */
   final void release() {
      if (this.initialized) {
         ModelData2.releaseCaches(-3, true, false);
         this.initialized = false;
      }

      this.painter = null;
      this.canvas = null;
      this.componentCache = null;
      this.disposed = true;
   }

   /**
    * Returns the low 16 bits of the definition's averageColor.
    */
   final int getTextureHeight(int textureId) {
      return this.textureSource.getDefinition(-101, textureId).averageColor & '\uffff';
   }

   /**
    * Walks the region's circular entry list backwards through prev3, from the head's predecessor
    * until it returns to the head. Each entity's stored coordinates are shifted down 12 bits, then
    * projected as in projectPoint, but limited by farClip instead of farPlane, offset by originX
    * and originY, and tested against the clip bounds inclusively.
    */
   final void drawEntities(ClipRegion region) {
      LinkedNode2 head = region.entries.head;

      for(LinkedNode2 node = head.prev3; node != head; node = node.prev3) {
         ZoomLevels entity = (ZoomLevels)node;
         int localX = entity.level >> 12;
         int localY = entity.offset >> 12;
         int localZ = entity.cap >> 12;
         int depth = this.camera.tz + (this.camera.m20 * localX + this.camera.m21 * localY + this.camera.m22 * localZ >> 14);
         if (depth >= this.nearPlane && depth <= this.farClip) {
            int screenX = this.originX + this.focalX * (this.camera.tx + (this.camera.m00 * localX + this.camera.m01 * localY + this.camera.m02 * localZ >> 14)) / depth;
            int screenY = this.originY + this.focalY * (this.camera.ty + (this.camera.m10 * localX + this.camera.m11 * localY + this.camera.m12 * localZ >> 14)) / depth;
            if (screenX >= this.clipLeft && screenX <= this.clipRight && screenY >= this.clipTop && screenY <= this.clipBottom) {
               // Guards the size division below; with a positive nearPlane, depth is already at
               // least that value.
               if (depth == 0) {
                  depth = 1;
               }

               // Size scales with focalX over depth: mark 8192, focalX 512 and depth 256 give
               // (8192 * 512 >> 12) / 256 = 4.
               this.drawEntity(entity, screenX, screenY, depth, (entity.mark * this.focalX >> 12) / depth);
            }
         }
      }

   }

   /**
    * originX and originY are added only by drawEntities; projectPoint reports positions relative
    * to viewLeft and viewTop instead.
    */
   final void setProjection(int centerX, int centerY, int scaleX, int scaleY) {
      this.originX = centerX;
      this.originY = centerY;
      this.focalX = scaleX;
      this.focalY = scaleY;
      this.updateClip();
   }

   /**
    * Forces textures and tiles to be rebuilt on their next use.
    */
   final void clearCaches() {
      this.modelCache.clear(false);
      this.tileCache.clear(false);
   }

   /**
    * Draws length pixels down column x, stepping width per pixel. A column outside the clip draws
    * nothing, and the rows are cut to the clip as fillSpan cuts its columns.
    */
   final void drawVLine(int x, int y, int length, int argb, int mode) {
      if (x >= this.clipLeft && x < this.clipRight) {
         if (y < this.clipTop) {
            length -= this.clipTop - y;
            y = this.clipTop;
         }

         if (y + length > this.clipBottom) {
            length = this.clipBottom - y;
         }

         int offset = x + y * this.width;
         int alpha = argb >>> 24;
         if (mode != 0 && (mode != 1 || alpha != 255)) {
            if (mode == 1) {
               argb = ((argb & 16711935) * alpha >> 8 & 16711935) + ((argb & '\uff00') * alpha >> 8 & '\uff00') + (alpha << 24);
               int inverse = 256 - alpha;

               for(int step = 0; step < length; ++step) {
                  int index = offset + step * this.width;
                  int pixel = this.pixels[index];
                  this.pixels[index] = argb + (((pixel & 16711935) * inverse >> 8 & 16711935) + ((pixel & '\uff00') * inverse >> 8 & '\uff00'));
               }

            } else {
               if (mode != 2) {
                  throw new IllegalArgumentException();
               }

               for(int step = 0; step < length; ++step) {
                  int index = offset + step * this.width;
                  int pixel = this.pixels[index];
                  int sum = argb + pixel;
                  int rbSum = (argb & 16711935) + (pixel & 16711935);
                  int carry = (rbSum & 16777472) + (sum - rbSum & 65536);
                  this.pixels[index] = sum - carry | carry - (carry >>> 8);
               }

            }
         } else {
            for(int step = 0; step < length; ++step) {
               this.pixels[offset + step * this.width] = argb;
            }

         }
      }
   }

   abstract void drawCanvas(Canvas target);

   /**
    * True exactly when the loaders would build this texture at 64 pixels instead of 128.
    */
   final boolean isModelLoaded(int textureId) {
      return this.reducedDetail || this.textureSource.getDefinition(-124, textureId).lowDetail;
   }

   abstract TileGrid2 createTileGrid(int sizeX, int sizeY, int[][] heights, int[][] shading, int tileScale, int minLevel, int maxLevel);

   /**
    * Restores the clip to the whole buffer, as updateSprites does after resetting the sprites.
    */
   final void resetClip() {
      this.clipLeft = 0;
      this.clipTop = 0;
      this.clipRight = this.width;
      this.clipBottom = this.height;
      this.updateClip();
   }

   /**
    * Returns a fresh TileSettings, the only camera type setCamera accepts.
    */
   final Canvas4 createCamera() {
      return new TileSettings();
   }

   final boolean isInitialized() {
      return true;
   }

   void onVisibilityChanged(boolean visible) {
   }

   final int getNearPlane() {
      return this.nearPlane;
   }

   final void setTextureFilter(int filter) {
   }

   /**
    * Only enabled is stored; guard is ignored.
    */
   final void setDepthWrite(boolean guard, boolean enabled) {
      this.depthWrite = enabled;
   }

   // The pure-Java toolkit keeps its textures itself (supportsCache is false), and it has no
   // optional features or extra passes to switch.
   final TextureCache createCache(int bytes) {
      return null;
   }

   final void setCache(TextureCache cache) {
   }

   final void setFlags(int flags) {
   }

   final void beginPass(int pass) {
   }

   final void endPass(int pass) {
   }

   /**
    * Writes argb through fillRectBlend mode 0, which still respects the current clip, so only the
    * clip area is cleared.
    */
   final void clearScreen(int argb) {
      this.fillRectBlend(0, 0, this.width, this.height, argb, 0);
   }

   final void setLights(int count, Clip[] lights) {
   }

   final void preRender() {
   }

   /**
    * Derives effectiveFar from the near and far planes and the fog values; a zero falloff means no
    * fog and leaves it at farPlane. It runs after setDepthRange and setFogParams, so the value
    * stays current.
    */
   private final void updateFarClip() {
      if (this.fogFalloff != 0.0F) {
         float far = (float)this.farPlane;
         float near = (float)this.nearPlane;
         // depthScale (-2 * near * far / (far - near)) and (far + near) / (far - near) below are
         // the two coefficients of a standard perspective depth mapping between near and far.
         float depthScale = -(2.0F * near * far) / (far - near);
         float fogRatio = this.fogOffset / (this.fogFalloff + this.fogOffset);
         float fogRatioSq = fogRatio * fogRatio;
         float fogTerm = -depthScale * (1.0F - fogRatio) * (1.0F - fogRatio) / this.fogFalloff;
         float adjustedFar = ((float)this.farPlane - fogRatioSq * depthScale) / ((far + near) / (far - near) - fogTerm);
         // Adding 0.5 before the cast rounds a positive result to the nearest integer.
         this.effectiveFar = (int)(0.5F + adjustedFar);
      } else {
         this.effectiveFar = this.farPlane;
      }

   }

   /**
    * Paints through the panel each of the first count rectangles that reaches into the buffer;
    * regions lying wholly outside are skipped. An exception during painting requests an AWT
    * repaint, and a missing canvas or panel throws IllegalStateException.
    */
   final void paintRegions(Rectangle[] regions, int count) throws RenderException {
      if (this.canvas != null && this.painter != null) {
         try {
            Graphics graphics = this.canvas.getGraphics();

            for(int index = 0; index < count; ++index) {
               Rectangle region = regions[index];
               if (region.x <= this.width && region.y <= this.height && region.x + region.width > 0 && region.y + region.height > 0) {
                  this.painter.drawEntry(graphics, region.x, -118, region.width, region.height, region.y);
               }
            }
         } catch (Exception exception) {
            this.canvas.repaint();
         }

      } else {
         throw new IllegalStateException("off");
      }
   }

   /**
    * Narrows the clip to its overlap with the given rectangle; it can never widen it, so restoring
    * a larger clip needs setClip or resetClip. The edges are not clamped to the buffer, but a clip
    * already inside it stays inside.
    */
   final void intersectClip(int left, int top, int right, int bottom) {
      if (this.clipLeft < left) {
         this.clipLeft = left;
      }

      if (this.clipTop < top) {
         this.clipTop = top;
      }

      if (this.clipRight > right) {
         this.clipRight = right;
      }

      if (this.clipBottom > bottom) {
         this.clipBottom = bottom;
      }

      this.updateClip();
   }

   /**
    * Creates a panel for the canvas only if none is cached under its hashCode, so repeated calls
    * reuse one panel, and canvases with equal hash codes share an entry.
    */
   final void registerCanvas(Canvas target) {
      if ((OverlayPanel)this.componentCache.get(64, target.hashCode()) == null) {
         OverlayPanel panel = ParticleEmitter.createRenderer(target, true);
         this.componentCache.put(target.hashCode(), 115, panel);
      }

   }

   /**
    * The same lookup as loadModelPixels, but it builds the buffer from getAlphaPixels; the two
    * loaders share modelCache entries by texture id.
    */
   final int[] loadTexturePixels(int textureId) {
      PixelBuffer2 buffer;
      synchronized(this.modelCache) {
         buffer = (PixelBuffer2)this.modelCache.get((long)textureId, -93);
         if (buffer == null) {
            if (!this.textureSource.isReady(textureId, 126)) {
               return null;
            }

            TextureDef definition = this.textureSource.getDefinition(-94, textureId);
            int size = !definition.lowDetail && !this.reducedDetail ? 128 : 64;
            buffer = new PixelBuffer2(textureId, size, this.textureSource.getAlphaPixels(true, size, 0.7F, size, textureId, true), definition.format);
            this.modelCache.put(textureId, true, buffer);
         }
      }

      buffer.dirty = true;
      return buffer.getPixels();
   }

   final boolean isOpaqueModel(int textureId) {
      return this.textureSource.getDefinition(-104, textureId).opaque;
   }

   /**
    * Passes the current thread (a Runnable) to submitTask and returns the camera of the AppletHost
    * it yields.
    */
   final Canvas4 getCurrentCamera() {
      return this.submitTask(Thread.currentThread()).camera;
   }

   final boolean isBusy() {
      return false;
   }

   // x2 and y2 are turned into the deltas from the start point
   final void drawLine(int x1, int y1, int x2, int y2, int argb, int mode) {
      x2 -= x1;
      y2 -= y1;
      if (y2 == 0) {
         if (x2 >= 0) {
            this.fillSpan(x1, y1, x2 + 1, argb, mode);
         } else {
            this.fillSpan(x1 + x2, y1, -x2 + 1, argb, mode);
         }

      } else if (x2 == 0) {
         if (y2 >= 0) {
            this.drawVLine(x1, y1, y2 + 1, argb, mode);
         } else {
            this.drawVLine(x1, y1 + y2, -y2 + 1, argb, mode);
         }

      } else {
         // The flip makes the main-axis delta positive, as in drawSpanSprite.
         if (x2 + y2 < 0) {
            x1 += x2;
            x2 = -x2;
            y1 += y2;
            y2 = -y2;
         }

         if (x2 > y2) {
            y1 <<= 16;
            y1 += 32768;
            y2 <<= 16;
            // step is the minor-axis slope in 16.16, rounded. Example: for (0, 0) to (4, 2), y1
            // starts at 32768 and step is 32768, so columns 0 to 4 land on rows 0, 1, 1, 2, 2,
            // ending on the endpoint.
            int step = (int)Math.floor((double)y2 / (double)x2 + 0.5D);
            x2 += x1;
            if (x1 < this.clipLeft) {
               // Skipping the columns left of the clip advances y by one step per column, which
               // keeps the line's slope.
               y1 += step * (this.clipLeft - x1);
               x1 = this.clipLeft;
            }

            if (x2 >= this.clipRight) {
               x2 = this.clipRight - 1;
            }

            int alpha = argb >>> 24;
            if (mode == 0 || mode == 1 && alpha == 255) {
               while(x1 <= x2) {
                  int row = y1 >> 16;
                  // The minor axis is clipped per pixel.
                  if (row >= this.clipTop && row < this.clipBottom) {
                     this.pixels[x1 + row * this.width] = argb;
                  }

                  y1 += step;
                  ++x1;
               }

               return;
            }

            if (mode == 1) {
               argb = ((argb & 16711935) * alpha >> 8 & 16711935) + ((argb & '\uff00') * alpha >> 8 & '\uff00') + (alpha << 24);
               int inverse = 256 - alpha;

               while(x1 <= x2) {
                  int row = y1 >> 16;
                  if (row >= this.clipTop && row < this.clipBottom) {
                     int index = x1 + row * this.width;
                     int pixel = this.pixels[index];
                     this.pixels[index] = argb + (((pixel & 16711935) * inverse >> 8 & 16711935) + ((pixel & '\uff00') * inverse >> 8 & '\uff00'));
                  }

                  y1 += step;
                  ++x1;
               }

               return;
            }

            if (mode == 2) {
               while(x1 <= x2) {
                  int row = y1 >> 16;
                  if (row >= this.clipTop && row < this.clipBottom) {
                     int index = x1 + row * this.width;
                     int pixel = this.pixels[index];
                     int sum = argb + pixel;
                     int rbSum = (argb & 16711935) + (pixel & 16711935);
                     int carry = (rbSum & 16777472) + (sum - rbSum & 65536);
                     this.pixels[index] = sum - carry | carry - (carry >>> 8);
                  }

                  y1 += step;
                  ++x1;
               }

               return;
            }

            throw new IllegalArgumentException();
         } else {
            x1 <<= 16;
            x1 += 32768;
            x2 <<= 16;
            int step = (int)Math.floor((double)x2 / (double)y2 + 0.5D);
            y2 += y1;
            // The same clipping with the axes swapped: rows skipped above clipTop advance x, the
            // last row drawn is clipBottom - 1, and columns are checked per pixel.
            if (y1 < this.clipTop) {
               x1 += step * (this.clipTop - y1);
               y1 = this.clipTop;
            }

            if (y2 >= this.clipBottom) {
               y2 = this.clipBottom - 1;
            }

            int alpha = argb >>> 24;
            if (mode == 0 || mode == 1 && alpha == 255) {
               while(y1 <= y2) {
                  int column = x1 >> 16;
                  if (column >= this.clipLeft && column < this.clipRight) {
                     this.pixels[column + y1 * this.width] = argb;
                  }

                  x1 += step;
                  ++y1;
               }

               return;
            }

            if (mode == 1) {
               argb = ((argb & 16711935) * alpha >> 8 & 16711935) + ((argb & '\uff00') * alpha >> 8 & '\uff00') + (alpha << 24);
               int inverse = 256 - alpha;

               while(y1 <= y2) {
                  int column = x1 >> 16;
                  if (column >= this.clipLeft && column < this.clipRight) {
                     int index = column + y1 * this.width;
                     int pixel = this.pixels[index];
                     this.pixels[column + y1 * this.width] = argb + (((pixel & 16711935) * inverse >> 8 & 16711935) + ((pixel & '\uff00') * inverse >> 8 & '\uff00'));
                  }

                  x1 += step;
                  ++y1;
               }

               return;
            }

            if (mode == 2) {
               while(y1 <= y2) {
                  int column = x1 >> 16;
                  if (column >= this.clipLeft && column < this.clipRight) {
                     int index = column + y1 * this.width;
                     int pixel = this.pixels[index];
                     int sum = argb + pixel;
                     int rbSum = (argb & 16711935) + (pixel & 16711935);
                     int carry = (rbSum & 16777472) + (sum - rbSum & 65536);
                     this.pixels[index] = sum - carry | carry - (carry >>> 8);
                  }

                  x1 += step;
                  ++y1;
               }

               return;
            }

            throw new IllegalArgumentException();
         }
      }
   }

   // The pure-Java toolkit has no hardware features: no shadows, water, mipmaps, caches or lights.
   final boolean isAccelerated() {
      return false;
   }

   final boolean supportsShadows() {
      return false;
   }

   final boolean supportsWater() {
      return false;
   }

   final boolean hasExtraMipmap() {
      return false;
   }

   final int getShadowQuality() {
      return 0;
   }

   final int getMaxLights() {
      return 0;
   }

   final boolean usesAltColour() {
      return false;
   }

   final boolean usesDetailedModels() {
      return false;
   }

   final boolean usesExtendedFov() {
      return false;
   }

   final boolean supportsCache() {
      return false;
   }

   final boolean hasFullSupport() {
      return false;
   }

   /**
    * The only true result among these capability checks; setBrightness stores a brightness level.
    */
   final boolean supportsBrightness() {
      return true;
   }

   final boolean hasTintSupport() {
      return false;
   }

   final boolean needsVisibilityMap() {
      return false;
   }
}
