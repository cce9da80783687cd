/**
 * Produces bump-shaded texture rows from the mono input rows. decode sets the amplitude or one of
 * two angles, finish turns the angles into a light vector held in table, and sampleRow shades each
 * column from the slopes between neighbouring samples, using normalScale. finish has to run before
 * sampleRow, because until then table is all zero and every sample is 0.
 */
final class WaveSynth extends BaseTerrain {
   private int[] table = new int[3];
   static int updateCount;
   private int amplitude = 4096;
   static int stepCount;
   static int rotationCount;
   private int pitchA = 3216;
   static int waveCount;
   // 255 / |(a/256, b/256, 1)| at a + b(b+1)/2 for 0 <= a <= b <= 255: the length that makes a
   // slope's normal a unit vector.
   static int[] normalScale = new int[32896];

   static {
      for (int b = 0; b < 256; b++) {
         for (int a = 0; a <= b; a++) {
            // Triangular packing stores each pair once with a <= b; a = b = 255 lands on index
            // 32895, the last slot.
            normalScale[a + (b * (b + 1) >> 1)] = (int) (255.0D / Math.sqrt(1.0D + (double) (a * a + b * b) / 65536.0D));
         }
      }
   }
   private int pitchB = 3216;

   final void decode(int arg0, int arg1, ByteStream arg2) {
      int debug = client.controlFlag;
      int i1 = arg1;
      done: {
         readPitchA: {
            // Opcode arg1 chooses the field: 0 reads amplitude, 1 reads pitchA, 2 reads pitchB,
            // and any other opcode reads nothing.
            if (i1 != 0) {
               if (~i1 == -2) {
                  break readPitchA;
               }

               if (~i1 != -3) {
                  break done;
               }

               if (debug == 0) {
                  this.pitchB = arg2.readValue((byte)-128);
                  break done;
               }
            }

            this.amplitude = arg2.readValue((byte)-123);
            if (debug == 0) {
               break done;
            }
         }

         this.pitchA = arg2.readValue((byte)-119);
         if (debug != 0) {
            this.pitchB = arg2.readValue((byte)-128);
         }
      }

      if (arg0 != 4095) {
         this.decode(-92, -100, (ByteStream)null);
      }

      ++stepCount;
   }

   final int[] sampleRow(byte arg0, int arg1) {
      int debug = client.controlFlag;
      ++waveCount;
      // Rows are cached in monoRows; a row is recomputed only when monoRows.dirty is set after
      // getRow, and otherwise the stored row is returned unchanged.
      int[] samples = monoRows.getRow(arg1, (byte)26);
      int divisor = 46 / ((56 - arg0) / 41);
      if (monoRows.dirty) {
         // scaled is the width times amplitude over 4096, so the default amplitude of 4096 leaves
         // it equal to the width; neighbouring rows and columns wrap through heightMask and
         // widthMask.
         int scaled = TextureSize.width * this.amplitude >> 12;
         int[] leftSamples = getMonoInput(0, -1090477337, TextureSize.heightMask & arg1 - 1);
         int[] midSamples = getMonoInput(0, -1090477337, arg1);
         int[] rightSamples = getMonoInput(0, -1090477337, 1 + arg1 & TextureSize.heightMask);

         int i3 = 0;
         int loopFlag;
         if (debug != 0) loopFlag = 0; else loopFlag = 1;
         while (true) {
            if (loopFlag != 0) {
               if (~i3 <= ~TextureSize.width) {
                  return samples;
               }

               loopFlag = 0;
               continue;
            }

            // Slopes between neighbouring rows and columns, shaded against the light direction.
            int i5 = scaled * (-leftSamples[i3] + rightSamples[i3]) >> 12;
            int i6 = scaled * (midSamples[TextureSize.widthMask & i3 - 1] - midSamples[1 + i3 & TextureSize.widthMask]) >> 12;
            // Both slopes are shifted down by 4, made non-negative and capped at 255 before they
            // index normalScale, with i7 as a and i8 as b; an i6 of -800 and an i5 of 4800 give 50
            // and 255.
            int i7 = i6 >> 4;
            if (~i7 > -1) {
               i7 = -i7;
            }

            int i8 = i5 >> 4;
            if (i7 > 255) {
               i7 = 255;
            }

            i8 = Math.max(i8, -i8);
            if (~i8 < -256) {
               i8 = 255;
            }

            int i9 = 255 & normalScale[i7 + (i8 * (i8 + 1) >> 1)];
            // The sample is the dot product of table with the normal (i6, i5, 4096), scaled by i9
            // / 256; a flat spot has i9 = 255 and yields 4080 * table[2] >> 12.
            samples[i3] = ((i9 * 4096 >> 8) * this.table[2] >> 12)
                    + (this.table[0] * (i6 * i9 >> 8) >> 12)
                    - -((i5 * i9 >> 8) * this.table[1] >> 12);

            ++i3;
            loopFlag = 1;
         }
      } else {
         return samples;
      }
   }

   // Builds the normalised light direction from the two angles.
   private final void computeRotation(byte arg0) {
      ++rotationCount;
      // Angles are in units of 1/4096 radian: pitchA sets the direction within the
      // table[0]/table[1] plane and pitchB sets its lift toward table[2]; the default of 3216 is
      // about 0.785, roughly 45 degrees.
      double cos = Math.cos(this.pitchB / 4096.0F);
      this.table[0] = (int)(Math.sin(this.pitchA / 4096.0F) * cos * 4096.0);
      this.table[1] = (int)(cos * Math.cos(this.pitchA / 4096.0F) * 4096.0);
      int unused = 96 / ((14 - arg0) / 55);
      this.table[2] = (int)(Math.sin(this.pitchB / 4096.0F) * 4096.0);
      int i1 = this.table[0] * this.table[0] >> 12;
      int i2 = this.table[1] * this.table[1] >> 12;
      int i3 = (int)(Math.sqrt((this.table[2] * this.table[2] >> 12) + (i1 - -i2) >> 12) * 4096.0);
      // The components are rescaled by 4096 / i3 only when i3 is nonzero; a zero i3 leaves table
      // as the trigonometry set it.
      if (~i3 != -1) {
         this.table[1] = (this.table[1] << 12) / i3;
         this.table[0] = (this.table[0] << 12) / i3;
         this.table[2] = (this.table[2] << 12) / i3;
      }
   }

   public WaveSynth() {
      super(1, true);
   }

   static final void loadLocItems(DefinitionStore arg0, int arg1, int arg2, int arg3) {
      // Holds up to four 16-bit ids, lowest bits first. A zero id ends the list, and ids index
      // ThreadUtil.tones one-based, so (2<<16)|5 loads tones[4] then tones[1].
      long packed = ImageCache.regionData[arg1][arg2][arg3];
      long shift = 0L;
      // clipEnd restarts at 0 so that it counts only this call's ids, and the slots from clipEnd
      // to 3 are nulled afterwards so nothing from an earlier load remains.
      arg0.clipEnd = 0;

      while(shift <= 48L) {
         int i = (int)(packed >> (int)shift & 65535L);
         if (i <= 0) {
            break;
         }

         arg0.clipStart[arg0.clipEnd++] = ThreadUtil.tones[i - 1].output;
         shift += 16L;
      }

      for(int j = arg0.clipEnd; j < 4; ++j) {
         arg0.clipStart[j] = null;
      }
   }

   final void finish(byte arg0) {
      ++updateCount;
      if (arg0 >= -51) {
         this.amplitude = 98;
      }

      // computeRotation reads pitchA and pitchB as they are at this point, so angles decoded later
      // reach table only when finish runs again.
      this.computeRotation((byte)-119);
   }
}
