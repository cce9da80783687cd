/**
 * Decodes UTF-8 bytes into a String, accepting one-, two- and three-byte sequences. It throws
 * IllegalArgumentException for truncated, overlong or four-byte sequences and for bad continuation
 * bytes. The class also applies ambient, lighting, fog and environment settings to the active
 * renderer and passes string arrays on to CacheNode.processRange. Its static fields count calls,
 * and decodeUtf8 records errorCode -30 for modes other than -129.
 */
final class Utf8Decoder extends WorldMap {
   // The sprite group of the third font (TerrainRenderer2.getTextureIds, ErrorReporter.loadArchives).
   static int value;
   static int errorCode;
   static int decodeCount;
   static int decodeCallCount;
   static int encodeCount;
   static int unusedCount = 0;

   static final String decodeUtf8(int mode, byte[] bytes) {
      int check = client.controlFlag;
      ++decodeCallCount;
      int length = bytes.length;
      // Each char takes at least one byte, so length chars always suffice; the String keeps only
      // the first out of them.
      char[] chars = new char[length];
      int out = 0;
      int i = 0;
      // with the control flag set, the first byte is read before the bounds check
      boolean skipBoundCheck = false;
      if(mode != -129) {
         errorCode = -30;
         skipBoundCheck = check != 0;
      }

      for(; skipBoundCheck || i < length; ++i) {
         skipBoundCheck = false;
         int b0 = bytes[i] & 255;
         decode: {
            if(b0 < 128) {
               chars[out++] = (char)b0;
               break decode;
            }

            // Lead bytes 128 to 193 skip both branches and reach the overlong error. Bytes 128 to
            // 191 are continuation bytes, and 192 or 193 could only encode values below 128.
            if(b0 >= 194) {
               if(b0 < 224) {
                  if(i - -1 >= length) {
                     throw new IllegalArgumentException("Incomplete two-byte sequence at end of UTF-8 encoding");
                  }

                  ++i;
                  int b1 = 255 & bytes[i];
                  // ~b1 > -129 is b1 < 128 and ~b1 < -192 is b1 > 191, so continuation bytes must
                  // be 128 to 191.
                  if(~b1 > -129 || ~b1 < -192) {
                     throw new IllegalArgumentException("Illegal second byte in two-byte sequence in UTF-8 encoding");
                  }

                  // Keeps the low five bits of b0 above the low six bits of b1, since the shift
                  // count reduces to 6. Example: bytes 195 and 169 give 3 << 6 plus 41, which is
                  // 233.
                  chars[out++] = (char)TileSlot2.combineFlags(ViewportUpdater.bitAnd(b0, -193) << 1432955846, ViewportUpdater.bitAnd(-129, b1));
                  if(check == 0) {
                     break decode;
                  }
               }

               // ~b0 <= -241 is b0 >= 240. Bytes 240 to 243 start four-byte sequences, which are
               // rejected, and bytes from 244 up are invalid.
               if(~b0 <= -241) {
                  if(b0 >= 244) {
                     throw new IllegalArgumentException("Illegal first sequence byte in UTF-8 encoding " + b0);
                  }

                  throw new IllegalArgumentException("Unsupported four-byte sequence in UTF-8 encoding");
               }

               // This holds when fewer than two bytes follow i.
               if(~length >= ~(i - -2)) {
                  throw new IllegalArgumentException("Incomplete three-byte sequence at end of UTF-8 encoding");
               }

               ++i;
               int b1 = bytes[i] & 255;
               if(b1 < 128 || ~b1 < -192) {
                  throw new IllegalArgumentException("Illegal second byte in three-byte sequence in UTF-8 encoding");
               }

               ++i;
               int b2 = 255 & bytes[i];
               if(b2 < 128 || b2 > 191) {
                  throw new IllegalArgumentException("Illegal third byte in three-byte sequence in UTF-8 encoding");
               }

               // The shift counts reduce to 6 and 12, and the masks strip the marker bits, leaving
               // four bits from b0, six from b1 and six from b2. Example: bytes 226, 130 and 172
               // give 2 << 12 plus 2 << 6 plus 44, which is 8364.
               chars[out++] = (char)TileSlot2.combineFlags(TileSlot2.combineFlags(ViewportUpdater.bitAnd(b1 << -643205466, -8256), ViewportUpdater.bitAnd(b0 << -1039094868, -921600)), ViewportUpdater.bitAnd(b2, -129));
               if(check == 0) {
                  break decode;
               }
            }

            throw new IllegalArgumentException("Overlong encoding in UTF-8 encoding " + b0);
         }
      }

      return new String(chars, 0, out);
   }

    /**
     * Scales ambient light by the brightness preference: brightness 3 gives 1.1523438 times 1.0.
     * Called with false, it first runs itself with true, so every setting is applied twice and the
     * counter rises by two.
     */
    static final void drawSkyOverlay(boolean skipRepeat) {
        LocationSpawn.activeRenderer.setAmbientScale(1.1523438F * (0.7F + 0.1F * Preferences.instance.brightness));

        ++decodeCount;
        if (!skipRepeat) {
            drawSkyOverlay(true);
        }

        LocationSpawn.activeRenderer.setLighting(CharTable.lightColor, 0.69921875F, 1.2F, -200.0F, -240.0F, -200.0F);

        LocationSpawn.activeRenderer.setFog(Layout.fogColor, -1, 0);

        LocationSpawn.activeRenderer.applyEnvironment(ActorUpdater.environment);
    }

    static final void processStrings(short[] values, int offset, String[] strings) {
        ++encodeCount;
        // The last index, strings.length - 1, is passed, so an empty array gives -1.
        CacheNode.processRange(offset, -1 + strings.length, strings, (byte) 82, values);
    }
}
