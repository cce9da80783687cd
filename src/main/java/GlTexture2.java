/*
 * Wraps one OpenGL texture object. The constructors create its storage from byte, int or float
 * pixels, from a region of the current framebuffer, or empty, optionally reversing the row order
 * first; uploadBytes, uploadSubInts and copySubImage later replace sub-rectangles. attachTo and
 * detach hook the texture into a framebuffer through attachmentPoint and attachmentIndex, which
 * hold -1 while unattached. Most methods bump a static call counter, and releaseStatics drops the
 * shared pool, pendingBuffer and pixelFormatTable.
 */
import jaggl.OpenGL;

class GlTexture2 extends BaseTexture implements Attachment {

   int         texHeight;
   static int         bindCalls;
   /**
    * Framebuffer target from the last attachTo, -1 when not attached; detach passes it back with
    * attachmentIndex to unhook the texture.
    */
   private int attachmentPoint;
   static int         uploadCalls;
   static int         paramCalls;
   static int         unbindCalls;
   static int   spareCounter  = 0;
   static int         subImageCalls;
   int               texWidth;
   static IntCache pixelFormatTable = new IntCache(84, 6);
   private int attachmentIndex = -1;
   static NodeList2   pendingBuffer;
   static TypeFactory   pool   = new TypeFactory(80, 7);
   static int         copyCalls;
   static int         countCalls;
   static int   frameCounter  = 0;
   static int         spareTotal;


   public static void releaseStatics(byte i) {
      pool = null;
      if(i <= 82) {
         pool = null;
      }

      pendingBuffer = null;
      pixelFormatTable = null;
   }

   /**
    * Replaces a width by height byte region at (x, y); rowLength is the source row length in
    * pixels, 0 meaning width, offset is where the region starts in data, and format sets the bytes
    * per pixel.
    */
   final void uploadBytes(int rowLength, int height, int width, byte[] data, int offset, int y, int format, int x, boolean check, boolean flip) {
      int flag = client.controlFlag;
      ++uploadCalls;
      if(rowLength == 0) {
         rowLength = width;
      }

      if(flip) {
         int components = PixelFormatHelper.getComponentCount(format, -6411);
         // rowBytes is what one output row holds and strideBytes how far apart source rows start:
         // 4 components, width 10 and rowLength 16 give 40 and 64, so only the region is copied
         // and the padding dropped.
         int rowBytes = width * components;
         int strideBytes = components * rowLength;
         byte[] flipped = new byte[rowBytes * height];

         // copy the rows in reverse order
         for(int row = 0; height > row || flag != 0 && row == 0; ++row) {
            int dst = rowBytes * row;
            // Output row 0 takes source row height - 1, so the region is mirrored top to bottom.
            int src = offset + strideBytes * (height - row - 1);

            for(int col = 0; rowBytes > col || flag != 0 && col == 0; ++col) {
               flipped[dst++] = data[src++];
            }
         }

         // The flipped copy is packed from index 0 with rows exactly width long, so offset and
         // rowLength are reset to match.
         data = flipped;
         offset = 0;
         rowLength = width;
      }

      context.bindTexture((byte)-98, this);
      if(!check) {
         this.texHeight = -62;
      }

      // GL_UNPACK_ALIGNMENT 1 lets rows of any byte length be read without padding; the last line
      // restores the default of 4.
      OpenGL.glPixelStorei(3317, 1);
      if(width != rowLength) {
         // GL_UNPACK_ROW_LENGTH gives OpenGL the source stride only when it differs from width and
         // is reset to 0 afterwards so later uploads read packed rows; ~a != ~b is the same test
         // as a != b.
         OpenGL.glPixelStorei(3314, rowLength);
      }

      OpenGL.glTexSubImage2Dub(this.target, 0, x, y, width, height, format, 5121, data, offset);
      if(~width != ~rowLength) {
         OpenGL.glPixelStorei(3314, 0);
      }

      OpenGL.glPixelStorei(3317, 4);
   }

   /**
    * Creates the texture from byte pixels; the flip places rows width bytes apart, so it treats
    * data as one byte per pixel.
    */
   GlTexture2(RenderContext context, int target, int internalFormat, int width, int height, boolean mipmapped, byte[] data, int format, boolean flip) {
      super(context, target, internalFormat, width * height, mipmapped);
      int flag = client.controlFlag;
      this.attachmentPoint = -1;
      this.texWidth = width;
      this.texHeight = height;
      byte[] flipped;
      if(flip) {
         flipped = new byte[data.length];

         // copy the rows in reverse order
         for(int row = 0; height > row || flag != 0 && row == 0; ++row) {
            int dst = width * row;
            int src = width * (height - row - 1);

            for(int col = 0; width > col || flag != 0 && col == 0; ++col) {
               flipped[dst++] = data[src++];
            }
         }

         data = flipped;
      }

      context.bindTexture((byte)98, this);
      OpenGL.glPixelStorei(3317, 1);
      // ~target != -34038 holds when target is not 34037, GL_TEXTURE_RECTANGLE, which takes no
      // mipmaps; only then does TextureBuffer2 build the mip chain, otherwise level 0 is uploaded
      // alone as GL_UNSIGNED_BYTE (5121).
      if(mipmapped && ~this.target != -34038) {
         TextureBuffer2.generateMipmaps(data, internalFormat, height, target, true, format, width);
         this.setMipmapState((byte)106, true);
      } else {
         OpenGL.glTexImage2Dub(this.target, 0, this.internalFormat, this.texWidth, this.texHeight, 0, format, 5121, data, 0);
         this.setMipmapState((byte)106, false);
         // A nonzero controlFlag also builds the mip chain after the plain upload.
         if(flag != 0) {
            TextureBuffer2.generateMipmaps(data, internalFormat, height, target, true, format, width);
            this.setMipmapState((byte)106, true);
         }
      }

      OpenGL.glPixelStorei(3317, 4);
      this.applyParameters(-107, true);
   }

   /**
    * Returns 37 without checking anything when i is 51 or less; otherwise asks the cache about
    * sixteen groups, each test independent of the others, and returns how many are ready, 0 to 16.
    */
   static final int countFlags(int i, GroupCache cache) {
      ++countCalls;
      if(i <= 51) {
         return 37;
      } else {
         int count = 0;
         if(cache.isGroupReady((byte)127, EnvironmentMapEffect.mode)) {
            ++count;
         }

         if(cache.isGroupReady((byte)119, FlagSpriteIds.groupId)) {
            ++count;
         }

         if(cache.isGroupReady((byte)115, MinimapDotIds.groupId)) {
            ++count;
         }

         if(cache.isGroupReady((byte)113, CrossSpriteIds.groupId)) {
            ++count;
         }

         if(cache.isGroupReady((byte)114, HitsplatIds.groupId)) {
            ++count;
         }

         if(cache.isGroupReady((byte)123, HintIconIds.groupId)) {
            ++count;
         }

         if(cache.isGroupReady((byte)118, HeadIconIds.groupId)) {
            ++count;
         }

         if(cache.isGroupReady((byte)125, ArmorIconIds.groupId)) {
            ++count;
         }

         if(cache.isGroupReady((byte)127, WeatherIconIds.groupId)) {
            ++count;
         }

         if(cache.isGroupReady((byte)115, MapTextureIds.groupId)) {
            ++count;
         }

         if(cache.isGroupReady((byte)121, CombatIconIds.groupId)) {
            ++count;
         }

         if(cache.isGroupReady((byte)120, CardIconIds.groupId)) {
            ++count;
         }

         if(cache.isGroupReady((byte)121, CompassIds.groupId)) {
            ++count;
         }

         if(cache.isGroupReady((byte)113, MenuArrowIds.groupId)) {
            ++count;
         }

         if(cache.isGroupReady((byte)126, TerrainTextureIds.groupId)) {
            ++count;
         }

         if(cache.isGroupReady((byte)123, SequenceCounter.sequence)) {
            ++count;
         }

         return count;
      }
   }

   /**
    * Attaches mip level level at attachment of framebufferTarget and records both, so detach can
    * later attach texture 0 at the same point.
    */
   final void attachTo(int attachment, int framebufferTarget, int level, boolean check) {
      ++bindCalls;
      if(!check) {
         this.setWrap(15, false, false);
      }

      OpenGL.glFramebufferTexture2DEXT(framebufferTarget, attachment, this.target, this.textureId, level);
      this.attachmentIndex = attachment;
      this.attachmentPoint = framebufferTarget;
   }

   /**
    * Creates the texture from int pixels read as GL_BGRA (32993) with the renderer's intPixelType;
    * the flip moves whole ints, width per row.
    */
   GlTexture2(RenderContext context, int target, int internalFormat, int width, int height, boolean mipmapped, int[] data, boolean flip) {
      super(context, target, internalFormat, height * width, mipmapped);
      int flag = client.controlFlag;
      this.attachmentPoint = -1;
      this.texHeight = height;
      this.texWidth = width;
      int[] flipped;
      if(flip) {
         flipped = new int[data.length];

         // copy the rows in reverse order
         for(int row = 0; row < height || flag != 0 && row == 0; ++row) {
            int dst = row * width;
            int src = width * (height - row - 1);

            for(int col = 0; col < width || flag != 0 && col == 0; ++col) {
               flipped[dst++] = data[src++];
            }
         }

         data = flipped;
      }

      context.bindTexture((byte)-127, this);
      if(mipmapped && ~this.target != -34038) {
         MipmapGenerator.generateMipmaps((byte)67, this.texWidth, this.internalFormat, this.target, context.intPixelType, 32993, this.texHeight, data);
         this.setMipmapState((byte)106, true);
         // With controlFlag nonzero level 0 is uploaded again after mip generation and the state
         // set back to unmipmapped.
         if(flag != 0) {
            OpenGL.glTexImage2Di(this.target, 0, this.internalFormat, this.texWidth, this.texHeight, 0, 32993, context.intPixelType, data, 0);
            this.setMipmapState((byte)106, false);
         }
      } else {
         OpenGL.glTexImage2Di(this.target, 0, this.internalFormat, this.texWidth, this.texHeight, 0, 32993, context.intPixelType, data, 0);
         this.setMipmapState((byte)106, false);
      }

      this.applyParameters(-46, true);
   }

   /**
    * Copies a width by height region of the current read framebuffer into a new GL_RGB (6407)
    * texture; y counts from the surface top while OpenGL counts from the bottom, so surface 600,
    * height 100, y 50 reads from 450.
    */
   GlTexture2(RenderContext context, int target, int x, int y, int width, int height) {
      super(context, target, 6407, width * height, false);
      this.attachmentPoint = -1;
      this.texHeight = height;
      this.texWidth = width;
      int flippedY = context.surfaceHeight - height - y;
      context.bindTexture((byte)90, this);
      OpenGL.glCopyTexImage2D(this.target, 0, this.internalFormat, x, flippedY, width, height, 0);
      this.applyParameters(-98, true);
   }

   final void copySubImage(int dstY, int srcX, boolean check, int dstX, int srcY, int height, int width) {
      ++copyCalls;
      if(!check) {
         this.attachTo(2, 13, 126, false);
      }

      // Both y values are turned bottom-up: srcY 50 and height 100 on a 600 surface read from 450,
      // and dstY 0 in a texture 256 high writes at 156.
      int flippedY = context.surfaceHeight - (srcY + height);
      context.bindTexture((byte)55, this);
      OpenGL.glCopyTexSubImage2D(this.target, 0, dstX, -height - dstY + this.texHeight, srcX, flippedY, width, height);
      OpenGL.glFlush();
   }

   /**
    * Like uploadBytes but for BGRA int pixels, with rowLength and offset counted in ints; it does
    * more than count only when check is 6008.
    */
   final void uploadSubInts(int y, int check, int offset, int[] data, int height, int x, boolean flip, int width, int rowLength) {
      int flag = client.controlFlag;
      if(rowLength == 0) {
         rowLength = width;
      }

      ++subImageCalls;
      if(check == 6008) {
         int[] flipped;
         if(flip) {
            flipped = new int[width * height];

            // copy the rows in reverse order
            for(int row = 0; row < height || flag != 0 && row == 0; ++row) {
               int dst = row * width;
               // The double minus adds rowLength * (height - 1 - row), the start of the source row
               // mirroring this output row.
               int src = offset - -(rowLength * (-row + height - 1));

               for(int col = 0; col < width || flag != 0 && col == 0; ++col) {
                  flipped[dst++] = data[src++];
               }
            }

            data = flipped;
            offset = 0;
            rowLength = width;
         }

         context.bindTexture((byte)113, this);
         if(~rowLength != ~width) {
            OpenGL.glPixelStorei(3314, rowLength);
         }

         OpenGL.glTexSubImage2Di(this.target, 0, x, y, width, height, 32993, context.intPixelType, data, offset);
         if(~rowLength != ~width) {
            OpenGL.glPixelStorei(3314, 0);
         }

      }
   }

   /**
    * Creates the texture from float pixels (5126 is GL_FLOAT); the mipmap choice matches the other
    * constructors with its test inverted, MipmapTexture building the chain.
    */
   GlTexture2(RenderContext context, int target, int internalFormat, int width, int height, boolean mipmapped, float[] data, int format) {
      super(context, target, internalFormat, height * width, mipmapped);
      this.attachmentPoint = -1;
      this.texHeight = height;
      this.texWidth = width;
      context.bindTexture((byte)-98, this);
      if(!mipmapped || ~this.target == -34038) {
         OpenGL.glTexImage2Df(this.target, 0, this.internalFormat, this.texWidth, this.texHeight, 0, format, 5126, data, 0);
         this.setMipmapState((byte)106, false);
         if(client.controlFlag != 0) {
            MipmapTexture.buildMipmaps(height, width, internalFormat, data, format, target, 0);
            this.setMipmapState((byte)106, true);
         }
      } else {
         MipmapTexture.buildMipmaps(height, width, internalFormat, data, format, target, 0);
         this.setMipmapState((byte)106, true);
      }

      this.applyParameters(92, true);
   }

   GlTexture2(RenderContext context, int target, int internalFormat, int width, int height) {
      super(context, target, internalFormat, width * height, false);
      this.attachmentPoint = -1;
      this.texWidth = width;
      this.texHeight = height;
      context.bindTexture((byte)-109, this);
      // Null data makes glTexImage2D allocate storage without filling it, in the format
      // TextureFormat2 matches to internalFormat.
      OpenGL.glTexImage2Dub(this.target, 0, this.internalFormat, width, height, 0, TextureFormat2.getFormat(true, this.internalFormat), 5121, null, 0);
      this.applyParameters(-128, true);
   }

   /**
    * Only for GL_TEXTURE_2D (~target == -3554 means target 3553): S and T each become GL_REPEAT
    * (10497) when their flag is set, else GL_CLAMP_TO_EDGE (33071); repeatT comes before repeatS
    * in the parameters.
    */
   final void setWrap(int i, boolean repeatT, boolean repeatS) {
      if(~this.target == -3554) {
         context.bindTexture((byte)-110, this);
         OpenGL.glTexParameteri(this.target, 10242, repeatS?10497:33071);
         OpenGL.glTexParameteri(this.target, 10243, repeatT?10497:33071);
      }

      ++paramCalls;
      if(i >= -66) {
         // Check 19 is not 6008, so this call only counts in subImageCalls and reads none of its
         // other arguments.
         this.uploadSubInts(74, 19, -106, null, -127, 95, false, -63, -45);
      }
   }

   public final void detach(int check) {
      OpenGL.glFramebufferTexture2DEXT(this.attachmentPoint, this.attachmentIndex, this.target, 0, 0);
      // (check + 59) / 52 must be nonzero or this throws ArithmeticException, so check must be at
      // least -7 or at most -111.
      int guard = 16 / ((check - -59) / 52);
      ++unbindCalls;
      this.attachmentPoint = -1;
      this.attachmentIndex = -1;
   }
}
