/**
 * Resamples signed 8-bit audio from one rate to another with a 14-tap windowed sinc filter. The
 * constructor reduces the rate pair by a common divisor and precomputes one 16.16 fixed-point
 * kernel per input phase. resample then spreads each input byte over 14 output slots, and
 * resampleLength and resampleOffset scale counts and positions by the same ratio. With equal
 * rates, coefficients stays null and these methods pass their input through. Static helpers for
 * removing a map object and picking a vector's dominant axis sit alongside.
 */
final class SoundResampler {
	static int classifyCalls;
	   private int rateNumerator;
	   private int rateDenominator;
	   private int[][] coefficients;
	   static int scaleCalls;
	   static int offsetCalls;
	   static int resampleCalls;

	   final int resampleLength(int dummy, int length) {
	      if(this.coefficients != null) {
	         // The long cast keeps the product from overflowing int; at a 1:2 ratio, 1000 samples
	         // give 2000.
	         length = (int)((long)length * (long)this.rateNumerator / (long)this.rateDenominator);
	      }

	      ++scaleCalls;
	      if(dummy < 100) {
	         this.coefficients = null;
	      }

	      return length;
	   }

	   SoundResampler(int inputRate, int outputRate) {
	      int eb = client.Eb;
	      if(outputRate == inputRate) {
	         this.coefficients = null;
	      } else {
	         // For 22050 in and 44100 out, a divisor of 22050 leaves rateDenominator 1,
	         // rateNumerator 2 and a single kernel row.
	         int divisor = LocationSpawn.gcd(inputRate, (byte)-108, outputRate);
	         inputRate /= divisor;
	         outputRate /= divisor;
	         this.rateDenominator = inputRate;
	         this.coefficients = new int[inputRate][14];
	         this.rateNumerator = outputRate;

	         // while client.Eb is set, every loop runs its body once before its first test
	         boolean forcePhase = eb != 0;
	         for(int phase = 0; forcePhase || phase < inputRate; ++phase) {
	            forcePhase = false;
	            int[] kernel = this.coefficients[phase];
	            // For phase 0, center is 6.0, so start is 0 and end is 13, and tap 13 keeps the
	            // value 0.
	            double center = (double)phase / (double)inputRate + 6.0D;
	            int start = (int)Math.floor(center - 7.0D + 1.0D);
	            if(start < 0) {
	               start = 0;
	            }

	            int end = (int)Math.ceil(center + 7.0D);
	            if(end > 14) {
	               end = 14;
	            }

	            double ratio = (double)outputRate / (double)inputRate;

	            boolean forceTap = eb != 0;
	            for(int tap = start; forceTap || tap < end; ++tap) {
	               forceTap = false;
	               double angle = ((double)tap - center) * 3.141592653589793D;
	               double gain = ratio;
	               // Within 1e-4 of zero, the sinc limit (ratio itself) is used instead of
	               // dividing by a near-zero angle.
	               if(!(angle >= -1.0E-4D) || !(angle <= 1.0E-4D)) {
	                  gain = ratio * (Math.sin(angle) / angle);
	               }

	               // The sinc value is multiplied by a cosine window weighted 0.54/0.46, scaled by
	               // 65536 and rounded to nearest.
	               kernel[tap] = (int)Math.floor(0.5D + 65536.0D * (gain * (0.54D + 0.46D * Math.cos(0.2243994752564138D * ((double)tap - center)))));
	            }
	         }
	      }

	   }

	   final byte[] resample(int dummy, byte[] samples) {
		   int eb = client.Eb;
	      ++resampleCalls;
	      if(this.coefficients != null) {
	         // The extra 14 slots let the last input's kernel run past the scaled length without
	         // leaving the array.
	         int length = 14 + (int)((long)samples.length * (long)this.rateNumerator / (long)this.rateDenominator);
	         int[] sums = new int[length];
	         int phase = 0;
	         int outPos = 0;

	         // while client.Eb is set, every loop runs its body once before its first test
	         boolean forceSample = eb != 0;
	         for(int inPos = 0; forceSample || inPos < samples.length; ++inPos) {
	            forceSample = false;
	            byte sample = samples[inPos];
	            int[] kernel = this.coefficients[phase];

	            boolean forceTap = eb != 0;
	            for(int tap = 0; forceTap || tap < 14; ++tap) {
	               forceTap = false;
	               sums[outPos + tap] += sample * kernel[tap];
	            }

	            // Phase advances by rateNumerator modulo rateDenominator, and outPos advances by
	            // the quotient; at 1:2, each input moves outPos by 2 while phase stays 0.
	            int next = phase + this.rateNumerator;
	            int step = next / this.rateDenominator;
	            phase = next - this.rateDenominator * step;
	            outPos += step;
	         }

	         samples = new byte[length];

	         boolean forceOut = eb != 0;
	         for(int i = 0; forceOut || i < length; ++i) {
	            forceOut = false;
	            // Adding 32768 before the shift rounds the 16.16 sum to nearest; the result is
	            // then clamped to -128..127.
	            int value = 32768 + sums[i] >> 16;
	            if(value < -128) {
	               samples[i] = Byte.MIN_VALUE;
	            } else if(value > 127) {
	               samples[i] = 127;
	            } else {
	               samples[i] = (byte)value;
	            }

	            if(eb != 0 && value <= 127) {
	               samples[i] = 127;
	            }
	         }
	      }

	      // Throws ArithmeticException for any dummy from -2 to 92, where the divisor truncates to
	      // zero.
	      int guard = 16 / ((dummy - 45) / 48);
	      return samples;
	   }

	   static final void removeObjectsOfType(int level, int x, int y, Class type) {
	      ChainNode chain = ValueResolver.levelData[level][x][y];
	      if(chain == null) {
	         return;
	      }

	      for(LinkedNode node = chain.chainHead; node != null; node = node.next) {
	         AnimationFrame frame = node.entity;
	         // A match needs both the runtime type and the position, with originY compared against
	         // x and originX against y; only the first match in the chain is removed.
	         if(type.isAssignableFrom(frame.getClass()) && frame.originY == x && frame.originX == y) {
	            MenuManager.removeLocation(frame);
	            return;
	         }
	      }

	   }

	   static LruCache bufferPool = new LruCache(260);

	   final int resampleOffset(int offset, int dummy) {
	      if(this.coefficients != null) {
	         // The added 6 matches the kernel's center tap, so offset 100 at 1:2 becomes 206.
	         offset = (int)((long)offset * (long)this.rateNumerator / (long)this.rateDenominator) + 6;
	      }

	      ++offsetCalls;
	      if(dummy != -23441) {
	         this.rateDenominator = -98;
	      }

	      return offset;
	   }

	   static final int dominantAxis(byte dummy, float x, float y, float z) {
	      ++classifyCalls;
	      if(dummy != -32) {
	         return 34;
	      }

	      float absX = x;
	      if(x < 0.0F) {
	         absX = -x;
	      }

	      float absY = y;
	      if(y < 0.0F) {
	         absY = -y;
	      }

	      float absZ = z;
	      if(z < 0.0F) {
	         absZ = -z;
	      }

	      // y or z wins only by being strictly largest, and ties fall to x. For example, (1, -3,
	      // 2) returns 1 and the zero vector returns 5.
	      if(absX < absY && absY > absZ) {
	         return y > 0.0F?0:1;
	      } else if(absZ > absX && absZ > absY) {
	         return z > 0.0F?2:3;
	      } else {
	         return x > 0.0F?4:5;
	      }
	   }

	   public static void clearBufferPool(int dummy) {
	      bufferPool = null;
	      if(dummy <= 89) {
	         clearBufferPool(-97);
	      }

	   }
}
