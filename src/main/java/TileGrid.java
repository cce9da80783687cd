import jaggl.OpenGL;

/**
 * Keeps a byte canvas over a terrain region, split into 128-pixel tiles that are drawn through
 * OpenGL. The constructor sizes the canvas with a one-pixel border and computes the tile counts,
 * and initTiles must run before markTiles can flag any tile or renderMask can draw one. blitTile
 * and drawTileOverlay clip a TriangleRaster's pixels to the inner canvas, merge them into
 * pixelBuffer and mark each touched tile dirty; hitTest uses the same clipping to query the
 * canvas. renderMask submits whole tiles, or per-cell index batches, for the cells a boolean mask
 * selects, each under a texture matrix aligned to that tile.
 */
final class TileGrid {
   /** The map's frame configs by column and row, made by ScaleFilter.initMap. */
   static FrameConfig[][] cells;
   static int updateCalls;
   private int tilesX;
   static int blitCalls;
   private RenderContext renderer;
   /**
    * Indexed [column][row]; null until initTiles runs.
    */
   private TileRenderer[][] tiles;
   int stride;
   /**
    * Holds stride * clipWidth bytes, indexed row * stride + column; clipping keeps writes off the
    * first and last row and column.
    */
   byte[] pixelBuffer;
   private int clipWidth;
   private int tilesY;
   static int checkCalls;
   private TerrainRegion mapData;
   static int tickCount;
   static int buildCalls;
   /**
    * Each tile side covers 1 << shift map cells.
    */
   private int shift;
   static int renderCalls;
   static int drawCalls;

   final void initTiles(int dummy) {
      int eb = client.Eb;
      this.tiles = new TileRenderer[this.tilesX][this.tilesY];
      ++buildCalls;
      // Throws ArithmeticException for any dummy from -57 to 37.
      int guard = -23 / ((dummy + 10) / 48);

      // while client.Eb is set, every loop runs its body once before its first test
      boolean forceRow = eb != 0;
      for(int row = 0; forceRow || row < this.tilesY; ++row) {
         forceRow = false;
         boolean forceCol = eb != 0;
         for(int col = 0; forceCol || col < this.tilesX; ++col) {
            forceCol = false;
            // The +1 on each pixel origin steps past the canvas border.
            this.tiles[col][row] = new TileRenderer(this.renderer, this, this.mapData, col, row, this.shift, col * 128 + 1, row * 128 + 1);
         }
      }

   }

   final void blitTile(int col, RenderNode node, byte dummy, int row) {
      ++drawCalls;
      TriangleRaster face = (TriangleRaster)node;
      // yOffset is a canvas column and xOffset a canvas row, which is why xOffset is the one
      // multiplied by stride; deltaX counts rows, and rowStride counts bytes per row.
      int yOffset = col + face.rowHeight + 1;
      int xOffset = row + face.startX + 1;
      int dstOffset = yOffset + xOffset * this.stride;
      // Throws ArithmeticException for any dummy from -52 to 70.
      int guard = -83 % ((9 - dummy) / 62);
      int srcOffset = 0;
      int spanWidth = face.deltaX;
      int srcStride = face.rowStride;
      int dstStride = this.stride - srcStride;
      int srcOffsetAdj = 0;
      // Rows above row 1 are dropped from source and canvas alike. For example, xOffset -2 gives
      // off 3, moving both offsets down three rows and cutting spanWidth by 3.
      if(xOffset < 1) {
         int off = 1 - xOffset;
         dstOffset += this.stride * off;
         xOffset = 1;
         spanWidth -= off;
         srcOffset += srcStride * off;
      }

      // Trims the span so the last row written is clipWidth - 2.
      if(xOffset + spanWidth >= this.clipWidth) {
         spanWidth -= xOffset + spanWidth - (this.clipWidth - 1);
      }

      // Columns cut from the row edges shorten each source row and are added to the per-row skips
      // srcOffsetAdj and dstStride, so both pointers still reach the next row's first kept byte.
      if(yOffset < 1) {
         int off = 1 - yOffset;
         srcStride -= off;
         srcOffset += off;
         srcOffsetAdj += off;
         yOffset = 1;
         dstOffset += off;
         dstStride += off;
      }

      if(yOffset + srcStride >= this.stride) {
         int off = yOffset + srcStride - (this.stride - 1);
         srcStride -= off;
         srcOffsetAdj += off;
         dstStride += off;
      }

      // Only a non-empty rectangle is merged; markTiles receives the column count as width and the
      // row count as height.
      if(srcStride > 0 && spanWidth > 0) {
         ByteBlock.mixSubtract(spanWidth, srcOffsetAdj, face.pixels, dstStride, this.pixelBuffer, 3, srcOffset, srcStride, dstOffset);
         this.markTiles(srcStride, xOffset, yOffset, spanWidth, -104);
      }

   }

   TileGrid(RenderContext renderer, TerrainRegion region) {
      this.renderer = renderer;
      this.mapData = region;
      // With tileSize 4, originX 64 and scaleShift 0, stride is 258: a 256-byte row plus border.
      // In the next line, 2 - -h is just h + 2.
      this.stride = (region.tileSize * region.originX >> renderer.scaleShift) + 2;
      this.clipWidth = 2 - -(region.tileSize * region.originY >> renderer.scaleShift);
      this.pixelBuffer = new byte[this.stride * this.clipWidth];
      // With scaleShift 0 and region.shift 2, shift is 5, so a region 64 cells wide holds 2 tiles
      // across.
      this.shift = 7 + renderer.scaleShift - region.shift;
      this.tilesX = region.originX >> this.shift;
      this.tilesY = region.originY >> this.shift;
   }

   static final void readTileData(ByteStream stream, boolean recurse) {
      int eb = client.Eb;
      ++tickCount;
      // Each length check returns early when too few bytes remain, leaving the position after what
      // was already read.
      if(stream.data.length - stream.position < 1) {
         return;
      }

      int flag = stream.readUnsignedByte((byte)-64);
      // Flag bytes other than 0 and 1 are consumed and otherwise ignored.
      if(flag >= 0 && flag <= 1) {

         if(stream.data.length - stream.position < 2) {
            return;
         }

         int count = stream.readUnsignedShort((byte)-127);
         if(recurse) {
            readTileData((ByteStream)null, (boolean)true);
         }

         // Each entry is a 2-byte id followed by a 4-byte value, hence count * 6.
         if(stream.data.length - stream.position < count * 6) {
            return;
         }

         boolean forceFirst = eb != 0;
         for(int i = 0; forceFirst || i < count; ++i) {
            forceFirst = false;
            int id = stream.readUnsignedShort((byte)-117);
            int value = stream.readInt(-90);
            // A value is stored only if id fits the palette, VarFlags.defaults[id] is set, and
            // either the cached record's value differs from 49 or the new value lies in -1..1.
            if(id < FractalRenderer.palette.length && (VarFlags.defaults[id] || eb != 0)
                  && (ScrollWidget.resourceCache.getRecord(id, (byte) 57).value != 49 || value >= -1 && (value <= 1 || eb != 0))) {
               FractalRenderer.palette[id] = value;
            }
         }

         return;
      }

   }

   final boolean hitTest(byte dummy, RenderNode node, int row, int col) {
      ++checkCalls;
      TriangleRaster face = (TriangleRaster)node;
      row += face.startX + 1;
      col += 1 + face.rowHeight;
      int offset = this.stride * row + col;
      int height = face.deltaX;
      int width = face.rowStride;
      int skip = this.stride - width;
      // Any dummy of -74 or more returns true without testing.
      if(dummy >= -74) {
         return true;
      }

      if(row < 1) {
         int off = 1 - row;
         offset += this.stride * off;
         row = 1;
         height -= off;
      }

      // The clipping mirrors blitTile, with height counting rows and width counting bytes per row.
      if(row + height >= this.clipWidth) {
         height -= -this.clipWidth + (1 + row) + height;
      }

      if(col < 1) {
         int off = 1 - col;
         width -= off;
         offset += off;
         col = 1;
         skip += off;
      }

      if(col + width >= this.stride) {
         int off = 1 + col + width - this.stride;
         width -= off;
         skip += off;
      }

      // The answer comes from TerrainRenderer2.checkEdgeMask over pixelBuffer; a rectangle clipped
      // to nothing gives false.
      if(width > 0 && height > 0) {
         int count = 8;
         return TerrainRenderer2.checkEdgeMask(width, skip + this.stride * (count - 1), count, offset, 107, height, this.pixelBuffer);
      } else {
         return false;
      }
   }

   private final void markTiles(int width, int row, int col, int height, int dummy) {
      int eb = client.Eb;
      ++updateCalls;
      if(this.tiles == null) {
         return;
      }

      // Throws ArithmeticException for any dummy from 42 to 110.
      int guard = 33 / ((76 - dummy) / 35);
      // Removing the border and shifting by 7 turns canvas bytes into tile indices. For example,
      // col 100 with width 50 covers bytes 99..148, which is tiles 0 to 1.
      int startX = col - 1 >> 7;
      int endX = col - 1 + width - 1 >> 7;
      int startY = row - 1 >> 7;
      int endY = row - 1 + height - 1 >> 7;

      boolean forceX = eb != 0;
      for(int tx = startX; forceX || tx <= endX; ++tx) {
         forceX = false;
         TileRenderer[] column = this.tiles[tx];

         boolean forceY = eb != 0;
         for(int ty = startY; forceY || ty <= endY; ++ty) {
            forceY = false;
            column[ty].dirty = true;
         }
      }

   }

   final void drawTileOverlay(RenderNode node, int row, int col, int dummy) {
      ++blitCalls;
      TriangleRaster face = (TriangleRaster)node;
      // The clipping is the same as in blitTile, except that row and col give the canvas row and
      // column directly, and the merge uses VertexBuffer.mixAddPlain.
      int yOffset = row + face.startX + 1;
      int xOffset = col + face.rowHeight + 1;
      int dstOffset = xOffset + this.stride * yOffset;
      int srcOffset = 0;
      int spanWidth = face.deltaX;
      int srcStride = face.rowStride;
      int dstStride = this.stride - srcStride;
      int srcOffsetAdj = 0;
      if(dummy > -116) {
         this.shift = -73;
      }

      if(yOffset < 1) {
         srcOffset += srcStride * (1 - yOffset);
         dstOffset += this.stride * (1 - yOffset);
         spanWidth -= 1 - yOffset;
         yOffset = 1;
      }

      if(yOffset + spanWidth >= this.clipWidth) {
         spanWidth -= yOffset + spanWidth - (this.clipWidth - 1);
      }

      if(xOffset < 1) {
         int off = 1 - xOffset;
         srcStride -= off;
         srcOffset += off;
         srcOffsetAdj += off;
         xOffset = 1;
         dstOffset += off;
         dstStride += off;
      }

      if(xOffset + srcStride >= this.stride) {
         int off = xOffset + srcStride - (this.stride - 1);
         srcStride -= off;
         srcOffsetAdj += off;
         dstStride += off;
      }

      if(srcStride > 0 && spanWidth > 0) {
         byte flags = 96;
         VertexBuffer.mixAddPlain(face.pixels, srcOffsetAdj, srcOffset, dstOffset, srcStride, spanWidth, this.pixelBuffer, flags, dstStride);
         this.markTiles(srcStride, yOffset, xOffset, spanWidth, 113);
      }

   }

   final void renderMask(int radius, boolean[][] mask, int centerX, boolean drawWholeTiles, int centerY, byte dummy) {
      int eb = client.Eb;
      // A dummy below 106 draws nothing.
      if(dummy < 106) {
         return;
      }

      this.renderer.setDepthWrite((byte)-127, false);
      ++renderCalls;
      this.renderer.setFogEnabled(-783, false);
      this.renderer.setTexture(-2, 69);
      this.renderer.setTexEnv(1, 14);
      this.renderer.setTextureEnabled(1, true);
      // After glScalef and glTranslatef, the texture matrix maps a coordinate c to c / (focal *
      // 128) - tileX, so each tile's own span starts at 0. Matrix mode 5890 is GL_TEXTURE and 5888
      // is GL_MODELVIEW.
      float scale = 1.0F / (float)(this.renderer.focal * 128);
      // Whole-tile mode submits a tile's full geometry once any of its cells lies inside the
      // square of side 2 * radius + 1 around (centerX, centerY) and is set in mask.
      if(drawWholeTiles) {
         boolean forceRow = eb != 0;
         for(int tileY = 0; forceRow || tileY < this.tilesY; ++tileY) {
            forceRow = false;
            int top = tileY << this.shift;
            int bottom = tileY + 1 << this.shift;

            boolean forceCol = eb != 0;
            for(int tileX = 0; forceCol || tileX < this.tilesX; ++tileX) {
               forceCol = false;
               int left = tileX << this.shift;
               int right = tileX + 1 << this.shift;

               boolean forceX = eb != 0;
               scan:
               for(int x = left; forceX || x < right; ++x) {
                  forceX = false;
                  // mask is indexed from the square's corner: with radius 2 and centerX 10, x =
                  // 8..12 maps to 0..4.
                  if(-radius <= x - centerX && x - centerX <= radius) {
                     boolean forceY = eb != 0;
                     for(int y = top; forceY || y < bottom; ++y) {
                        forceY = false;
                        if(-radius <= y - centerY && y - centerY <= radius && mask[x - centerX + radius][y - centerY + radius]) {
                           OpenGL.glMatrixMode(5890);
                           OpenGL.glLoadIdentity();
                           OpenGL.glScalef(scale, scale, 1.0F);
                           OpenGL.glTranslatef((float)(-tileX) / scale, (float)(-tileY) / scale, 1.0F);
                           OpenGL.glMatrixMode(5888);
                           this.tiles[tileX][tileY].submit(-68);
                           if(eb == 0) {
                              // Leaving scan moves on to the next tile, so each tile is submitted
                              // at most once.
                              break scan;
                           }
                        }
                     }
                  }
               }
            }
         }

         if(eb == 0) {
            OpenGL.glMatrixMode(5890);
            OpenGL.glLoadIdentity();
            OpenGL.glMatrixMode(5888);
            return;
         }
      }

      boolean forceRow = eb != 0;
      for(int tileY = 0; forceRow || tileY < this.tilesY; ++tileY) {
         forceRow = false;
         int top = tileY << this.shift;
         int bottom = tileY + 1 << this.shift;

         boolean forceCol = eb != 0;
         for(int tileX = 0; forceCol || tileX < this.tilesX; ++tileX) {
            forceCol = false;
            int count = 0;
            int left = tileX << this.shift;
            int tileRight = tileX + 1 << this.shift;
            // The shared indexData is rewound for each tile, so each batch overwrites the previous
            // one.
            ByteStream os = this.renderer.indexData;
            os.position = 0;

            boolean forceY = eb != 0;
            for(int y = top; forceY || y < bottom; ++y) {
               forceY = false;
               if(-radius <= y - centerY && radius >= y - centerY) {
                  // Cells are stored row-major with originX cells per row, so index steps by one
                  // along x.
                  int index = y * this.mapData.originX + left;
                  boolean forceX = eb != 0;
                  for(int x = left; forceX || x < tileRight; ++x, ++index) {
                     forceX = false;
                     if(-radius <= x - centerX && radius >= x - centerX && mask[x - centerX + radius][y - centerY + radius]) {
                        short[] indices = this.mapData.tileVertexIndex[index];
                        if(indices != null) {
                           // Indices go out as 16-bit values in the renderer's byte order,
                           // matching the 5123 (GL_UNSIGNED_SHORT) type passed to writeBytes.
                           if(this.renderer.bigEndian) {
                              boolean forceIndex = eb != 0;
                              for(int k = 0; forceIndex || k < indices.length; ++k) {
                                 forceIndex = false;
                                 ++count;
                                 os.writeShort(indices[k] & '\uffff', 1502242504);
                              }

                              if(eb == 0) {
                                 continue;
                              }
                           }

                           boolean forceIndex = eb != 0;
                           for(int k = 0; forceIndex || k < indices.length; ++k) {
                              forceIndex = false;
                              ++count;
                              os.writeShortLE(indices[k] & '\uffff', -89);
                           }
                        }
                     }
                  }
               }
            }

            // A tile with no selected cell issues no GL calls.
            if(count > 0) {
               OpenGL.glMatrixMode(5890);
               OpenGL.glLoadIdentity();
               OpenGL.glScalef(scale, scale, 1.0F);
               OpenGL.glTranslatef((float)(-tileX) / scale, (float)(-tileY) / scale, 1.0F);
               OpenGL.glMatrixMode(5888);
               this.tiles[tileX][tileY].writeBytes(true, count, os.data, 5123);
            }
         }
      }

      // The texture matrix is left as identity, with the modelview matrix current.
      OpenGL.glMatrixMode(5890);
      OpenGL.glLoadIdentity();
      OpenGL.glMatrixMode(5888);
   }
}
