/**
 * Plays one ByteRangeBuffer as a voice. Positions are sample indices in fixed point with 8 fractional
 * bits. Rate is the signed change in position per output frame, so 256 plays one sample per frame
 * and a negative rate plays backwards. Volume and pan changes ramp over rampSteps frames. A
 * targetVolume of Integer.MIN_VALUE marks a fade that removes the voice when it ends.
 */
final class SampleVoice extends AudioStream {
   /**
    * Signed step in 1/256-sample units per output frame, and its sign is the playback direction.
    * fillSamples and skipSamples flip it at ping-pong reflections. setRate keeps the sign, and
    * setReversed sets it.
    */
   private int rate;
   /**
    * The loop bounds are whole sample indices into the data array. fillSamples and skipSamples
    * shift them left by 8 before comparing them with position2.
    */
   private int loopStart;
   private int loopEnd;
   /**
    * Negative loops forever, positive counts the passes left (one per wrap, or one per reflection
    * in ping-pong mode), and zero plays straight on to the end of the data. When loopEnd is not
    * above loopStart, the next fill or skip forces it to 0.
    */
   private int loopCount;
   /**
    * When set, playback bounces between loopStart and loopEnd instead of jumping back by a loop
    * length.
    */
   private boolean pingPong;
   /**
    * The gain the voice is heading for, on the same scale as volume. Integer.MIN_VALUE is read as
    * 0 with the extra meaning that the voice is removed once it gets there.
    */
   private int targetVolume;
   /**
    * The gain formulas take square roots of (16384 - pan) and pan, so 8192, the constructor
    * default, gives both channels exactly the volume.
    */
   private int pan;
   /**
    * Read position with 8 fractional bits. -1 and length << 8 are the values left after playback
    * runs off either end of the data.
    */
   private int position2;
   /**
    * Mono mixers use volume and stereo mixers use leftGain and rightGain. Every ramped mixer
    * advances all three by the frames it mixed, so they stay in step if AudioSettings.stereo
    * changes mid-ramp.
    */
   private int volume;
   private int leftGain;
   private int rightGain;
   /**
    * Frames left in the current ramp segment. 0 means no ramp is running, and the step fields are
    * then not read by the mixers.
    */
   private int rampSteps;
   private int volumeStep;
   private int leftStep;
   private int rightStep;

   /**
    * True once position2 lies outside 0 to (length << 8) - 1, for example after a final run has
    * parked it at -1 or at the length.
    */
   final boolean isOutOfRange() {
      return this.position2 < 0 || this.position2 >= ((ByteRangeBuffer)this.outputStream).data.length << 8;
   }

   /**
    * Applies at once with no ramp. The caller's value is multiplied by 64, so 256 becomes 16384,
    * and the current pan is kept.
    */
   final synchronized void setVolume(int volume) {
      this.setTarget(volume << 6, this.getPan());
   }

   final synchronized void setPosition(int position) {
      // The clamp range is -1 to length << 8, and both extremes lie outside the data. The next
      // fillSamples or skipSamples either moves such a position back inside or removes the voice,
      // depending on the sign of rate.
      int limit = ((ByteRangeBuffer)this.outputStream).data.length << 8;
      if(position < -1) {
         position = -1;
      }

      if(position > limit) {
         position = limit;
      }

      this.position2 = position;
   }

   private final synchronized void setTarget(int volume, int pan) {
      // Any ramp is dropped, and volume, leftGain and rightGain jump straight to the values for
      // the new target and pan.
      this.targetVolume = volume;
      this.pan = pan;
      this.rampSteps = 0;
      this.updateTargets();
   }

   private final synchronized void setTargetVolume(int volume) {
      this.setTarget(volume, this.getPan());
   }

   static final SampleVoice create(ByteRangeBuffer sample, int rate, int volume) {
      // Returns null for missing or empty data. The rate is computed in long arithmetic as type *
      // 256 * rate / (100 * ActorEntity.fallCount): a rate of 100 with type equal to fallCount
      // gives 256, one sample per frame. The volume is shifted left by 6.
      return sample.data != null && sample.data.length != 0?new SampleVoice(sample, (int)(sample.type * 256L * rate / (100 * ActorEntity.fallCount)), volume << 6):null;
   }

   /**
    * Mixes with a negative rate from frame offset until frame limit, or until position2 drops
    * below the fixed-point bound passed as count. mixRate is handed to the mixers as edgeSample,
    * the neighbour used just above that bound. Returns the frame reached, which callers take as
    * the next cursor.
    */
   private final int renderFrames(int[] mix, int offset, int count, int limit, int mixRate) {
      while(true) {
         // With no ramp pending, one unramped mixer call covers the whole span and its result is
         // returned as is.
         while(this.rampSteps <= 0) {
            // A rate of exactly -256 from a whole-sample position lands on whole samples every
            // frame, so the cheaper non-interpolating mixers are used. Any other rate or a
            // fractional position interpolates.
            if(this.rate == -256 && (this.position2 & 255) == 0) {
               return AudioSettings.stereo?mixBackwardStereo(0, ((ByteRangeBuffer)this.outputStream).data, mix, this.position2, offset, this.leftGain, this.rightGain, 0, limit, count, this):mixBackwardNearest(((ByteRangeBuffer)this.outputStream).data, mix, this.position2, offset, this.volume, 0, limit, count, this);
            }

            return AudioSettings.stereo?mixBackwardInterpStereo(0, 0, ((ByteRangeBuffer)this.outputStream).data, mix, this.position2, offset, this.leftGain, this.rightGain, 0, limit, count, this, this.rate, mixRate):mixBackwardInterp(0, 0, ((ByteRangeBuffer)this.outputStream).data, mix, this.position2, offset, this.volume, 0, limit, count, this, this.rate, mixRate);
         }

         // The ramped mixer is capped at the frame where the ramp ends, so the gains stop exactly
         // at the segment's end values.
         int end = offset + this.rampSteps;
         if(end > limit) {
            end = limit;
         }

         // rampSteps is biased by the starting frame so that subtracting the returned frame leaves
         // the frames still to ramp. For example, rampSteps 100 and offset 40 give 140, and a
         // mixer stopping at frame 90 leaves 50.
         this.rampSteps += offset;
         if(this.rate == -256 && (this.position2 & 255) == 0) {
            if(AudioSettings.stereo) {
               offset = mixBackwardRampStereo(0, ((ByteRangeBuffer)this.outputStream).data, mix, this.position2, offset, this.leftGain, this.rightGain, this.leftStep, this.rightStep, 0, end, count, this);
            } else {
               offset = mixBackwardRamp(((ByteRangeBuffer)this.outputStream).data, mix, this.position2, offset, this.volume, this.volumeStep, 0, end, count, this);
            }
         } else if(AudioSettings.stereo) {
            offset = mixBackwardInterpRampStereo(0, 0, ((ByteRangeBuffer)this.outputStream).data, mix, this.position2, offset, this.leftGain, this.rightGain, this.leftStep, this.rightStep, 0, end, count, this, this.rate, mixRate);
         } else {
            offset = mixBackwardInterpRamp(0, 0, ((ByteRangeBuffer)this.outputStream).data, mix, this.position2, offset, this.volume, this.volumeStep, 0, end, count, this, this.rate, mixRate);
         }

         this.rampSteps -= offset;
         // A nonzero remainder means the mixer stopped at the bound or at limit before the ramp
         // ended. The caller then handles the bound, or the buffer is full.
         if(this.rampSteps != 0) {
            return offset;
         }

         // The segment ended, so advanceSegment sets the next one (a ±1 correction or none) and
         // mixing continues. If a fade-out has ended and the voice was removed, the rest of the
         // buffer counts as done.
         if(this.advanceSegment()) {
            return limit;
         }
      }
   }

   final synchronized void glideVolume(int steps, int volume) {
      // Ramps to a new target at the current pan. Unlike setVolume, the value is used as given,
      // without the shift by 6.
      this.glideTo(steps, volume, this.getPan());
   }

   // Sample positions are fixed point with 8 fractional bits.
   private static final int mixBackwardRamp(byte[] data, int[] mix, int position, int offset, int volume, int step, int end, int limit, int bound, SampleVoice voice) {
      // This mixer is only reached when rate is -256 and the position is whole, so the values are
      // turned into plain indices and each frame steps back one sample.
      position >>= 8;
      bound >>= 8;
      // Gains are multiplied by 4 so a byte sample times gain matches the interpolating mixers,
      // whose (sample << 8) * gain >> 6 also comes to sample * gain * 4.
      volume <<= 2;
      step <<= 2;
      // Frames before the position passes below the bound number position - bound + 1. For
      // example, position 10 and bound 4 play samples 10 down to 4 over 7 frames, capped at limit.
      if((end = offset + position - (bound - 1)) > limit) {
         end = limit;
      }

      // This mono mixer ramps only volume, so the stereo gains are moved in one step by the same
      // number of frames.
      voice.leftGain += voice.leftStep * (end - offset);
      voice.rightGain += voice.rightStep * (end - offset);
      // The four-way unrolled loop runs only while at least four frames remain, and the loop below
      // finishes the rest.
      end -= 3;
      while(offset < end) {
         mix[offset++] += data[position--] * volume;
         volume += step;
         mix[offset++] += data[position--] * volume;
         volume += step;
         mix[offset++] += data[position--] * volume;
         volume += step;
         mix[offset++] += data[position--] * volume;
         volume += step;
      }

      end += 3;
      while(offset < end) {
         mix[offset++] += data[position--] * volume;
         volume += step;
      }

      // The ramp ran at four times scale, so shifting back stores the plain volume. The position
      // is stored one sample below the last one read.
      voice.volume = volume >> 2;
      voice.position2 = position << 8;
      return offset;
   }

   private static final int mixBackwardStereo(int sample, byte[] data, int[] mix, int position, int offset, int left, int right, int end, int limit, int bound, SampleVoice voice) {
      // Stereo form of the non-interpolating backward mixer. mix holds interleaved left/right
      // pairs, so frame indices are doubled for indexing and halved on return.
      position >>= 8;
      bound >>= 8;
      left <<= 2;
      right <<= 2;
      if((end = offset + position - (bound - 1)) > limit) {
         end = limit;
      }

      offset <<= 1;
      end <<= 1;
      // Both indices are even after doubling, so subtracting 6 lets a pass that writes eight slots
      // (four frames) run only while all eight fit.
      end -= 6;
      while(offset < end) {
         sample = data[position--];
         mix[offset++] += sample * left;
         mix[offset++] += sample * right;
         sample = data[position--];
         mix[offset++] += sample * left;
         mix[offset++] += sample * right;
         sample = data[position--];
         mix[offset++] += sample * left;
         mix[offset++] += sample * right;
         sample = data[position--];
         mix[offset++] += sample * left;
         mix[offset++] += sample * right;
      }

      end += 6;
      while(offset < end) {
         sample = data[position--];
         mix[offset++] += sample * left;
         mix[offset++] += sample * right;
      }

      voice.position2 = position << 8;
      return offset >> 1;
   }

   private static final int mixForwardStereo(int sample, byte[] data, int[] mix, int position, int offset, int left, int right, int end, int limit, int bound, SampleVoice voice) {
      // Forward counterpart, used for a rate of exactly 256 on a whole sample. It mixes bound -
      // position frames at most: position 4 and bound 10 give 6 frames reading samples 4 to 9.
      position >>= 8;
      bound >>= 8;
      left <<= 2;
      right <<= 2;
      if((end = offset + bound - position) > limit) {
         end = limit;
      }

      offset <<= 1;
      end <<= 1;
      end -= 6;
      while(offset < end) {
         sample = data[position++];
         mix[offset++] += sample * left;
         mix[offset++] += sample * right;
         sample = data[position++];
         mix[offset++] += sample * left;
         mix[offset++] += sample * right;
         sample = data[position++];
         mix[offset++] += sample * left;
         mix[offset++] += sample * right;
         sample = data[position++];
         mix[offset++] += sample * left;
         mix[offset++] += sample * right;
      }

      end += 6;
      while(offset < end) {
         sample = data[position++];
         mix[offset++] += sample * left;
         mix[offset++] += sample * right;
      }

      voice.position2 = position << 8;
      return offset >> 1;
   }

   /**
    * Same control flow as renderFrames, but for a positive rate. It mixes until frame limit or
    * until position2 reaches the bound passed as count, and uses the forward mixers, with the
    * special case a rate of exactly 256 on a whole sample.
    */
   private final int renderFramesReverse(int[] mix, int offset, int count, int limit, int mixRate) {
      while(true) {
         while(this.rampSteps <= 0) {
            if(this.rate == 256 && (this.position2 & 255) == 0) {
               return AudioSettings.stereo?mixForwardStereo(0, ((ByteRangeBuffer)this.outputStream).data, mix, this.position2, offset, this.leftGain, this.rightGain, 0, limit, count, this):mixForwardNearest(((ByteRangeBuffer)this.outputStream).data, mix, this.position2, offset, this.volume, 0, limit, count, this);
            }

            return AudioSettings.stereo?mixForwardInterpStereo(0, 0, ((ByteRangeBuffer)this.outputStream).data, mix, this.position2, offset, this.leftGain, this.rightGain, 0, limit, count, this, this.rate, mixRate):mixForwardInterp(0, 0, ((ByteRangeBuffer)this.outputStream).data, mix, this.position2, offset, this.volume, 0, limit, count, this, this.rate, mixRate);
         }

         // As in renderFrames, the ramped mixer is capped at the ramp's last frame, and the offset
         // bias below turns the returned frame into the frames still to ramp.
         int end = offset + this.rampSteps;
         if(end > limit) {
            end = limit;
         }

         this.rampSteps += offset;
         if(this.rate == 256 && (this.position2 & 255) == 0) {
            if(AudioSettings.stereo) {
               offset = mixForwardRampStereo(0, ((ByteRangeBuffer)this.outputStream).data, mix, this.position2, offset, this.leftGain, this.rightGain, this.leftStep, this.rightStep, 0, end, count, this);
            } else {
               offset = mixForwardRamp(((ByteRangeBuffer)this.outputStream).data, mix, this.position2, offset, this.volume, this.volumeStep, 0, end, count, this);
            }
         } else if(AudioSettings.stereo) {
            offset = mixForwardInterpRampStereo(0, 0, ((ByteRangeBuffer)this.outputStream).data, mix, this.position2, offset, this.leftGain, this.rightGain, this.leftStep, this.rightStep, 0, end, count, this, this.rate, mixRate);
         } else {
            offset = mixForwardInterpRamp(0, 0, ((ByteRangeBuffer)this.outputStream).data, mix, this.position2, offset, this.volume, this.volumeStep, 0, end, count, this, this.rate, mixRate);
         }

         this.rampSteps -= offset;
         if(this.rampSteps != 0) {
            return offset;
         }

         // A finished fade-out has removed the voice, so the whole buffer is reported as filled.
         if(this.advanceSegment()) {
            return limit;
         }
      }
   }

   private static final int computeLeftGain(int volume, int pan) {
      // 1.220703125E-4 is 1/8192, so the left gain is volume * sqrt((16384 - pan) / 8192),
      // rounded. Pan 8192 gives the volume itself, pan 0 turns 16384 into 23170, and pan 16384
      // gives 0. A negative pan returns the volume unchanged.
      return pan < 0?volume:(int)((double)volume * Math.sqrt((double)(16384 - pan) * 1.220703125E-4D) + 0.5D);
   }

   private static final int mixBackwardInterpStereo(int sample, int index, byte[] data, int[] mix, int position, int offset, int left, int right, int end, int limit, int bound, SampleVoice voice, int rate, int edgeSample) {
      // Interpolating backward mixer, stereo. The first loop takes the frames whose index - 1 is
      // still at or above the bound sample, (bound + 256 - position + rate) / rate with rate
      // negative. For example, position 2560, bound 1024 and rate -256 give 6 frames at samples 10
      // down to 5.
      if(rate == 0 || (end = offset + (bound + 256 - position + rate) / rate) > limit) {
         end = limit;
      }

      offset <<= 1;
      end <<= 1;
      while(offset < end) {
         index = position >> 8;
         sample = data[index - 1];
         // The value is data[index - 1] at fraction 0 and moves toward data[index] as the fraction
         // grows, all scaled by 256. After the gain and the shift by 6 it comes to sample * gain *
         // 4.
         sample = (sample << 8) + (data[index] - sample) * (position & 255);
         mix[offset++] += sample * left >> 6;
         mix[offset++] += sample * right >> 6;
         position += rate;
      }

      // The second loop covers the last stretch above the bound, where edgeSample replaces the
      // sample below it. In the example above, it runs one frame at position 1024 and leaves
      // position at 768, below the bound.
      if(rate == 0 || (end = (offset >> 1) + (bound - position + rate) / rate) > limit) {
         end = limit;
      }

      end <<= 1;
      index = edgeSample;
      while(offset < end) {
         sample = (index << 8) + (data[position >> 8] - index) * (position & 255);
         mix[offset++] += sample * left >> 6;
         mix[offset++] += sample * right >> 6;
         position += rate;
      }

      // The fractional part of the position is kept, unlike in the non-interpolating mixers, which
      // store whole samples.
      voice.position2 = position;
      return offset >> 1;
   }

   private static final int computeRightGain(int volume, int pan) {
      // Mirror of computeLeftGain: volume * sqrt(pan / 8192), rounded. The squares of the two
      // gains add up to about twice the square of the volume for any pan from 0 to 16384. A
      // negative pan returns -volume.
      return pan < 0?-volume:(int)((double)volume * Math.sqrt((double)pan * 1.220703125E-4D) + 0.5D);
   }

   final boolean isRamping() {
      return this.rampSteps != 0;
   }

   final int getVolume() {
      // Gives a 0 to 255 level from |volume| * 3 / 64. For example, volume 4096 gives 192, and the
      // midpoint of a non-looping sample halves that to 96. A finite loop scales the level by
      // loopStart / length, and an endless loop leaves it as is.
      int level = this.volume * 3 >> 6;
      // Branch-free absolute value. For a negative x, x >> 31 is -1, so (x ^ -1) + 1 equals -x,
      // and the unsigned shift supplies the +1. A non-negative x passes through unchanged.
      level = (level ^ level >> 31) + (level >>> 31);
      if(this.loopCount == 0) {
         level -= level * this.position2 / (((ByteRangeBuffer)this.outputStream).data.length << 8);
      } else if(this.loopCount >= 0) {
         level -= level * this.loopStart / ((ByteRangeBuffer)this.outputStream).data.length;
      }

      if(level > 255) {
         level = 255;
      }

      return level;
   }

   final AudioStream copy() {
      return null;
   }

   /**
    * Mixes count frames from frame offset into mix, as interleaved pairs when
    * AudioSettings.stereo, and advances playback through loop wraps or reflections. The voice is
    * removed with unlink(30604) once it plays off either end of the data.
    */
   final synchronized void fillSamples(int[] mix, int offset, int count) {
      // A silent voice with no ramp is not mixed, but skipSamples still moves its position, loops
      // and end checks along.
      if(this.targetVolume == 0 && this.rampSteps == 0) {
         this.skipSamples(count);
         return;
      }

      ByteRangeBuffer sample = (ByteRangeBuffer)this.outputStream;
      // The loop bounds in fixed point: loopStart 4 and loopEnd 10 give start 1024, end 2560 and
      // loopLength 1536.
      int start = this.loopStart << 8;
      int end = this.loopEnd << 8;
      int total = sample.data.length << 8;
      int loopLength = end - start;
      if(loopLength <= 0) {
         this.loopCount = 0;
      }

      int cursor = offset;
      // From here on, count is the exclusive end frame, not a length.
      count += offset;
      // A position before the data either ends the voice, when it is not moving forward, or is
      // pulled to 0. The mirrored rule at the end pulls the position to total - 1, the last
      // fixed-point step inside the final sample.
      if(this.position2 < 0) {
         if(this.rate <= 0) {
            this.cancelFade();
            this.unlink(30604);
            return;
         }
         this.position2 = 0;
      }

      if(this.position2 >= total) {
         if(this.rate >= 0) {
            this.cancelFade();
            this.unlink(30604);
            return;
         }
         this.position2 = total - 1;
      }

      // Endless loop: mixing alternates with a wrap or reflection until a render call stops short
      // of its bound, which means the buffer is full.
      if(this.loopCount < 0) {
         if(this.pingPong) {
            // A voice moving backward first plays down to start, with data[loopStart] as edge
            // neighbour, before entering the forward/backward cycle.
            if(this.rate < 0) {
               cursor = this.renderFrames(mix, cursor, start, count, sample.data[this.loopStart]);
               if(this.position2 >= start) {
                  return;
               }
               // Reflection about start: the overshoot below start becomes the same distance above
               // it, less one step. For example, start 1024 and position 1000 give 1047, and the
               // direction flips.
               this.position2 = start + start - 1 - this.position2;
               this.rate = -this.rate;
            }

            while(true) {
               cursor = this.renderFramesReverse(mix, cursor, end, count, sample.data[this.loopEnd - 1]);
               if(this.position2 < end) {
                  return;
               }
               // Reflection about end: end 2560 and position 2600 give 2519.
               this.position2 = end + end - 1 - this.position2;
               this.rate = -this.rate;
               cursor = this.renderFrames(mix, cursor, start, count, sample.data[this.loopStart]);
               if(this.position2 >= start) {
                  return;
               }
               this.position2 = start + start - 1 - this.position2;
               this.rate = -this.rate;
            }
         }

         if(this.rate < 0) {
            while(true) {
               // The edge neighbour is data[loopEnd - 1], the sample that playback jumps back to
               // after the wrap.
               cursor = this.renderFrames(mix, cursor, start, count, sample.data[this.loopEnd - 1]);
               if(this.position2 >= start) {
                  return;
               }
               // Moves the position up by whole loop lengths. For example, start 1024, end 2560
               // and position 1000 give 2559 - 1559 % 1536 = 2536, which is 1000 + 1536.
               this.position2 = end - 1 - (end - 1 - this.position2) % loopLength;
            }
         }

         while(true) {
            // A forward wrap uses data[loopStart] as edge neighbour. For example, position 2600
            // becomes 1024 + 1576 % 1536 = 1064.
            cursor = this.renderFramesReverse(mix, cursor, end, count, sample.data[this.loopStart]);
            if(this.position2 < end) {
               return;
            }
            this.position2 = start + (this.position2 - start) % loopLength;
         }
      }

      looping: {
         // Finite loop: each wrap or reflection uses up passes from loopCount. When it reaches 0,
         // control leaves this block for the final run to the edge of the data.
         if(this.loopCount > 0) {
            if(this.pingPong) {
               if(this.rate < 0) {
                  cursor = this.renderFrames(mix, cursor, start, count, sample.data[this.loopStart]);
                  if(this.position2 >= start) {
                     return;
                  }
                  this.position2 = start + start - 1 - this.position2;
                  this.rate = -this.rate;
                  // In ping-pong mode each reflection counts as one pass, at either bound.
                  if(--this.loopCount == 0) {
                     break looping;
                  }
               }

               do {
                  cursor = this.renderFramesReverse(mix, cursor, end, count, sample.data[this.loopEnd - 1]);
                  if(this.position2 < end) {
                     return;
                  }
                  this.position2 = end + end - 1 - this.position2;
                  this.rate = -this.rate;
                  if(--this.loopCount == 0) {
                     break;
                  }
                  cursor = this.renderFrames(mix, cursor, start, count, sample.data[this.loopStart]);
                  if(this.position2 >= start) {
                     return;
                  }
                  this.position2 = start + start - 1 - this.position2;
                  this.rate = -this.rate;
               } while(--this.loopCount != 0);
            } else if(this.rate < 0) {
               while(true) {
                  cursor = this.renderFrames(mix, cursor, start, count, sample.data[this.loopEnd - 1]);
                  if(this.position2 >= start) {
                     return;
                  }
                  // An overshoot below start spans at least one loop length, so loops is at least
                  // 1. If loops meets or exceeds the passes left, the position moves by exactly
                  // the remaining passes and the final run follows.
                  int loops = (end - 1 - this.position2) / loopLength;
                  if(loops >= this.loopCount) {
                     this.position2 += loopLength * this.loopCount;
                     this.loopCount = 0;
                     break looping;
                  }
                  this.position2 += loopLength * loops;
                  this.loopCount -= loops;
               }
            } else {
               while(true) {
                  cursor = this.renderFramesReverse(mix, cursor, end, count, sample.data[this.loopStart]);
                  if(this.position2 < end) {
                     return;
                  }
                  // The same counting going forward. For example, position 5000, start 1024 and
                  // loopLength 1536 give loops 2.
                  int loops = (this.position2 - start) / loopLength;
                  if(loops >= this.loopCount) {
                     this.position2 -= loopLength * this.loopCount;
                     this.loopCount = 0;
                     break;
                  }
                  this.position2 -= loopLength * loops;
                  this.loopCount -= loops;
               }
            }
         }
      }

      // Final run toward the edge of the data, with 0 as edge neighbour. Leaving the data parks
      // the position at -1 or total, ends any ramp at once and removes the voice.
      if(this.rate < 0) {
         this.renderFrames(mix, cursor, 0, count, 0);
         if(this.position2 < 0) {
            this.position2 = -1;
            this.cancelFade();
            this.unlink(30604);
            return;
         }
      } else {
         this.renderFramesReverse(mix, cursor, total, count, 0);
         if(this.position2 >= total) {
            this.position2 = total;
            this.cancelFade();
            this.unlink(30604);
         }
      }
   }

   final synchronized void startFade(int steps) {
      // Zero frames, or a voice already silent in both channels, is removed at once. Otherwise the
      // Integer.MIN_VALUE target lets advanceSegment or skipSamples remove the voice when the fade
      // ends.
      if(steps == 0) {
         this.setTargetVolume(0);
         this.unlink(30604);
      } else if(this.leftGain == 0 && this.rightGain == 0) {
         this.rampSteps = 0;
         this.targetVolume = 0;
         this.volume = 0;
         this.unlink(30604);
      } else {
         int largest = -this.volume;
         if(this.volume > largest) {
            largest = this.volume;
         }

         if(-this.leftGain > largest) {
            largest = -this.leftGain;
         }

         if(this.leftGain > largest) {
            largest = this.leftGain;
         }

         if(-this.rightGain > largest) {
            largest = -this.rightGain;
         }

         if(this.rightGain > largest) {
            largest = this.rightGain;
         }

         // Capping steps at the largest absolute gain keeps that gain's per-frame step at least 1
         // in size. For example, volume 16384 over 1000 frames gives step -16 and leaves 384,
         // which advanceSegment removes one unit per frame.
         if(steps > largest) {
            steps = largest;
         }

         this.rampSteps = steps;
         // Integer.MIN_VALUE marks a fade-out that ends the voice.
         this.targetVolume = Integer.MIN_VALUE;
         this.volumeStep = -this.volume / steps;
         this.leftStep = -this.leftGain / steps;
         this.rightStep = -this.rightGain / steps;
      }
   }

   private final void cancelFade() {
      // A ramp in progress is ended at its target. A pending fade-out is first turned into target
      // 0, so updateTargets sets the gains to 0 rather than computing them from Integer.MIN_VALUE.
      if(this.rampSteps != 0) {
         if(this.targetVolume == Integer.MIN_VALUE) {
            this.targetVolume = 0;
         }

         this.rampSteps = 0;
         this.updateTargets();
      }
   }

   final AudioStream createCopy() {
      return null;
   }

   final synchronized void setRate(int rate) {
      // Keeps the current direction: with rate -512, setRate(300) stores -300.
      if(this.rate < 0) {
         this.rate = -rate;
      } else {
         this.rate = rate;
      }

   }

   private static final int mixBackwardRampStereo(int sample, byte[] data, int[] mix, int position, int offset, int left, int right, int leftStep, int rightStep, int end, int limit, int bound, SampleVoice voice) {
      // Stereo ramped mixer without interpolation. Left and right ramp per frame at four times
      // scale, while the mono volume moves by volumeStep times the frame count so it follows the
      // same ramp.
      position >>= 8;
      bound >>= 8;
      left <<= 2;
      right <<= 2;
      leftStep <<= 2;
      rightStep <<= 2;
      if((end = offset + position - (bound - 1)) > limit) {
         end = limit;
      }

      voice.volume += voice.volumeStep * (end - offset);
      offset <<= 1;
      end <<= 1;
      end -= 6;
      while(offset < end) {
         sample = data[position--];
         mix[offset++] += sample * left;
         left += leftStep;
         mix[offset++] += sample * right;
         right += rightStep;
         sample = data[position--];
         mix[offset++] += sample * left;
         left += leftStep;
         mix[offset++] += sample * right;
         right += rightStep;
         sample = data[position--];
         mix[offset++] += sample * left;
         left += leftStep;
         mix[offset++] += sample * right;
         right += rightStep;
         sample = data[position--];
         mix[offset++] += sample * left;
         left += leftStep;
         mix[offset++] += sample * right;
         right += rightStep;
      }

      end += 6;
      while(offset < end) {
         sample = data[position--];
         mix[offset++] += sample * left;
         left += leftStep;
         mix[offset++] += sample * right;
         right += rightStep;
      }

      voice.leftGain = left >> 2;
      voice.rightGain = right >> 2;
      voice.position2 = position << 8;
      return offset >> 1;
   }

   private static final int mixForwardNearest(byte[] data, int[] mix, int position, int offset, int volume, int end, int limit, int bound, SampleVoice voice) {
      // Forward unramped mixer without interpolation, for a rate of 256 on whole samples. It mixes
      // at most bound - position frames, capped at limit, with the gain held constant.
      position >>= 8;
      bound >>= 8;
      volume <<= 2;
      if((end = offset + bound - position) > limit) {
         end = limit;
      }

      end -= 3;
      while(offset < end) {
         mix[offset++] += data[position++] * volume;
         mix[offset++] += data[position++] * volume;
         mix[offset++] += data[position++] * volume;
         mix[offset++] += data[position++] * volume;
      }

      end += 3;
      while(offset < end) {
         mix[offset++] += data[position++] * volume;
      }

      voice.position2 = position << 8;
      return offset;
   }

   // Returns true when a fade-out has finished and the voice was removed.
   private final boolean advanceSegment() {
      // Runs when a ramp segment ends. Ramp steps are truncated by integer division, so gains can
      // stop short of their targets. This method sets steps of +1, -1 or 0 and a length equal to
      // the smallest nonzero remaining difference, and it runs again after each segment until all
      // three gains match.
      int target = this.targetVolume;
      int right;
      int left;
      if(target == Integer.MIN_VALUE) {
         right = 0;
         left = 0;
         target = 0;
      } else {
         left = computeLeftGain(target, this.pan);
         right = computeRightGain(target, this.pan);
      }

      // All three at target: a finished fade zeroes the gains and removes the voice. Otherwise
      // updateTargets resyncs the gains, and rampSteps stays 0 so the caller mixes without a ramp.
      if(this.volume == target && this.leftGain == left && this.rightGain == right) {
         if(this.targetVolume == Integer.MIN_VALUE) {
            this.targetVolume = 0;
            this.rightGain = 0;
            this.leftGain = 0;
            this.volume = 0;
            this.unlink(30604);
            return true;
         }

         this.updateTargets();
         return false;
      }

      // rampSteps is 0 on entry, so the first difference found sets it and later ones can only
      // shorten it. For example, volume 15000 with target 16384 gives step +1 over 1384 frames.
      if(this.volume < target) {
         this.volumeStep = 1;
         this.rampSteps = target - this.volume;
      } else if(this.volume > target) {
         this.volumeStep = -1;
         this.rampSteps = this.volume - target;
      } else {
         this.volumeStep = 0;
      }

      if(this.leftGain < left) {
         this.leftStep = 1;
         if(this.rampSteps == 0 || this.rampSteps > left - this.leftGain) {
            this.rampSteps = left - this.leftGain;
         }
      } else if(this.leftGain > left) {
         this.leftStep = -1;
         if(this.rampSteps == 0 || this.rampSteps > this.leftGain - left) {
            this.rampSteps = this.leftGain - left;
         }
      } else {
         this.leftStep = 0;
      }

      if(this.rightGain < right) {
         this.rightStep = 1;
         if(this.rampSteps == 0 || this.rampSteps > right - this.rightGain) {
            this.rampSteps = right - this.rightGain;
         }
      } else if(this.rightGain > right) {
         this.rightStep = -1;
         if(this.rampSteps == 0 || this.rampSteps > this.rightGain - right) {
            this.rampSteps = this.rightGain - right;
         }
      } else {
         this.rightStep = 0;
      }

      return false;
   }

   // Advances the voice by the given number of frames without mixing.
   final synchronized void skipSamples(int frames) {
      // A ramp that ends within these frames jumps straight to its target, with no ±1 correction
      // segments. A fade that ends removes the voice and limits the advance to the fade's length.
      // A longer ramp moves each gain by its step times the frames.
      if(this.rampSteps > 0) {
         if(frames >= this.rampSteps) {
            if(this.targetVolume == Integer.MIN_VALUE) {
               this.targetVolume = 0;
               this.rightGain = 0;
               this.leftGain = 0;
               this.volume = 0;
               this.unlink(30604);
               frames = this.rampSteps;
            }

            this.rampSteps = 0;
            this.updateTargets();
         } else {
            this.volume += this.volumeStep * frames;
            this.leftGain += this.leftStep * frames;
            this.rightGain += this.rightStep * frames;
            this.rampSteps -= frames;
         }
      }

      ByteRangeBuffer sample = (ByteRangeBuffer)this.outputStream;
      // The loop bounds in fixed point, as in fillSamples. A loop that is empty or inverted
      // switches looping off.
      int start = this.loopStart << 8;
      int end = this.loopEnd << 8;
      int total = sample.data.length << 8;
      int loopLength = end - start;
      if(loopLength <= 0) {
         this.loopCount = 0;
      }

      // The same end rules as in fillSamples: a voice off either end and heading further out is
      // removed, otherwise it is pulled back just inside.
      if(this.position2 < 0) {
         if(this.rate <= 0) {
            this.cancelFade();
            this.unlink(30604);
            return;
         }
         this.position2 = 0;
      }

      if(this.position2 >= total) {
         if(this.rate >= 0) {
            this.cancelFade();
            this.unlink(30604);
            return;
         }
         this.position2 = total - 1;
      }

      // The whole advance is applied at once and then folded back into the loop region. Each
      // branch below mirrors fillSamples without mixing.
      this.position2 += this.rate * frames;
      if(this.loopCount < 0) {
         if(this.pingPong) {
            if(this.rate < 0) {
               if(this.position2 >= start) {
                  return;
               }
               this.position2 = start + start - 1 - this.position2;
               this.rate = -this.rate;
            }

            // A large advance can overshoot by several loop lengths, so reflections repeat until
            // the position lands between the bounds.
            while(this.position2 >= end) {
               this.position2 = end + end - 1 - this.position2;
               this.rate = -this.rate;
               if(this.position2 >= start) {
                  return;
               }
               this.position2 = start + start - 1 - this.position2;
               this.rate = -this.rate;
            }
            return;
         }

         if(this.rate < 0) {
            if(this.position2 >= start) {
               return;
            }
            // The same wrap as in fillSamples: position 1000 with start 1024 and end 2560 becomes
            // 2536.
            this.position2 = end - 1 - (end - 1 - this.position2) % loopLength;
            return;
         }

         if(this.position2 < end) {
            return;
         }
         this.position2 = start + (this.position2 - start) % loopLength;
         return;
      }

      looping: {
         if(this.loopCount > 0) {
            if(this.pingPong) {
               if(this.rate < 0) {
                  if(this.position2 >= start) {
                     return;
                  }
                  this.position2 = start + start - 1 - this.position2;
                  this.rate = -this.rate;
                  if(--this.loopCount == 0) {
                     break looping;
                  }
               }

               do {
                  if(this.position2 < end) {
                     return;
                  }
                  this.position2 = end + end - 1 - this.position2;
                  this.rate = -this.rate;
                  if(--this.loopCount == 0) {
                     break;
                  }
                  if(this.position2 >= start) {
                     return;
                  }
                  this.position2 = start + start - 1 - this.position2;
                  this.rate = -this.rate;
               } while(--this.loopCount != 0);
            } else if(this.rate < 0) {
               if(this.position2 >= start) {
                  return;
               }
               // The overshoot below start is at least one loop length, so loops is at least 1.
               // Whatever passes remain after the move are kept for later calls.
               int loops = (end - 1 - this.position2) / loopLength;
               if(loops < this.loopCount) {
                  this.position2 += loopLength * loops;
                  this.loopCount -= loops;
                  return;
               }
               this.position2 += loopLength * this.loopCount;
               this.loopCount = 0;
            } else {
               if(this.position2 < end) {
                  return;
               }
               // For example, position 5000, start 1024, loopLength 1536 and loopCount 3 give
               // loops 2, which leaves position 1928 and loopCount 1.
               int loops = (this.position2 - start) / loopLength;
               if(loops < this.loopCount) {
                  this.position2 -= loopLength * loops;
                  this.loopCount -= loops;
                  return;
               }
               this.position2 -= loopLength * this.loopCount;
               this.loopCount = 0;
            }
         }
      }

      // After looping ends, a position past either end of the data is parked at -1 or total and
      // the voice is removed, as in fillSamples.
      if(this.rate < 0) {
         if(this.position2 < 0) {
            this.position2 = -1;
            this.cancelFade();
            this.unlink(30604);
            return;
         }
      } else if(this.position2 >= total) {
         this.position2 = total;
         this.cancelFade();
         this.unlink(30604);
      }
   }

   final int getChannelCount() {
      // Reports 0 channels under the same test that makes fillSamples skip mixing.
      if(this.targetVolume == 0 && this.rampSteps == 0) {
         return 0;
      }

      return 1;
   }

   private static final int mixForwardInterp(int sample, int index, byte[] data, int[] mix, int position, int offset, int volume, int end, int limit, int bound, SampleVoice voice, int rate, int edgeSample) {
      // Forward interpolating mixer, mono. The first loop runs while index + 1 stays below the
      // bound sample, (bound - position + rate - 257) / rate frames. For example, position 0,
      // bound 2560 and rate 256 give 9 frames over samples 0 to 8. A rate of 0 mixes the whole
      // span at one position.
      if(rate == 0 || (end = offset + (bound - position + rate - 257) / rate) > limit) {
         end = limit;
      }

      while(offset < end) {
         index = position >> 8;
         sample = data[index];
         mix[offset++] += ((sample << 8) + (data[index + 1] - sample) * (position & 255)) * volume >> 6;
         position += rate;
      }

      // The last stretch before the bound interpolates toward edgeSample instead of data[index +
      // 1]. In the example above, it plays sample 9 for one frame and leaves position at 2560, the
      // bound.
      if(rate == 0 || (end = offset + (bound - position + rate - 1) / rate) > limit) {
         end = limit;
      }

      index = edgeSample;
      while(offset < end) {
         sample = data[position >> 8];
         mix[offset++] += ((sample << 8) + (index - sample) * (position & 255)) * volume >> 6;
         position += rate;
      }

      voice.position2 = position;
      return offset;
   }

   private static final int mixForwardInterpStereo(int sample, int index, byte[] data, int[] mix, int position, int offset, int left, int right, int end, int limit, int bound, SampleVoice voice, int rate, int edgeSample) {
      // Stereo form of mixForwardInterp with the same two frame counts. mix holds interleaved
      // pairs, so frame indices are doubled.
      if(rate == 0 || (end = offset + (bound - position + rate - 257) / rate) > limit) {
         end = limit;
      }

      offset <<= 1;
      end <<= 1;
      while(offset < end) {
         index = position >> 8;
         sample = data[index];
         sample = (sample << 8) + (data[index + 1] - sample) * (position & 255);
         mix[offset++] += sample * left >> 6;
         mix[offset++] += sample * right >> 6;
         position += rate;
      }

      // By this point offset is doubled, so the second frame count is added to offset >> 1 before
      // being doubled again.
      if(rate == 0 || (end = (offset >> 1) + (bound - position + rate - 1) / rate) > limit) {
         end = limit;
      }

      end <<= 1;
      index = edgeSample;
      while(offset < end) {
         sample = data[position >> 8];
         sample = (sample << 8) + (index - sample) * (position & 255);
         mix[offset++] += sample * left >> 6;
         mix[offset++] += sample * right >> 6;
         position += rate;
      }

      voice.position2 = position;
      return offset >> 1;
   }

   final synchronized int getStartPosition() {
      // Returns targetVolume, reading a pending fade-out as 0.
      return this.targetVolume == Integer.MIN_VALUE?0:this.targetVolume;
   }

   private static final int mixBackwardInterp(int sample, int index, byte[] data, int[] mix, int position, int offset, int volume, int end, int limit, int bound, SampleVoice voice, int rate, int edgeSample) {
      // Mono form of mixBackwardInterpStereo, with the same two frame counts and the same use of
      // edgeSample just above the bound.
      if(rate == 0 || (end = offset + (bound + 256 - position + rate) / rate) > limit) {
         end = limit;
      }

      while(offset < end) {
         index = position >> 8;
         sample = data[index - 1];
         mix[offset++] += ((sample << 8) + (data[index] - sample) * (position & 255)) * volume >> 6;
         position += rate;
      }

      if(rate == 0 || (end = offset + (bound - position + rate) / rate) > limit) {
         end = limit;
      }

      sample = edgeSample;
      index = rate;
      while(offset < end) {
         mix[offset++] += ((sample << 8) + (data[position >> 8] - sample) * (position & 255)) * volume >> 6;
         position += index;
      }

      voice.position2 = position;
      return offset;
   }

   final synchronized void setReversed(boolean reversed) {
      // Takes the absolute value of rate in the same branch-free way as getVolume, then negates it
      // when reversed. Only the direction changes, and the speed is kept.
      this.rate = (this.rate ^ this.rate >> 31) + (this.rate >>> 31);
      if(reversed) {
         this.rate = -this.rate;
      }

   }

   final synchronized void glideTo(int steps, int target, int pan) {
      // A steps value of 0 applies the target and pan at once through setTarget.
      if(steps == 0) {
         this.setTarget(target, pan);
      } else {
         int left = computeLeftGain(target, pan);
         int right = computeRightGain(target, pan);
         // When the channel gains already match, only the ramp is cancelled. targetVolume, pan and
         // volume are left as they are.
         if(this.leftGain == left && this.rightGain == right) {
            this.rampSteps = 0;
         } else {
            // largest is the biggest absolute difference among the three gains. Capping steps at
            // it keeps that gain moving at least 1 per frame.
            int largest = target - this.volume;
            if(this.volume - target > largest) {
               largest = this.volume - target;
            }

            if(left - this.leftGain > largest) {
               largest = left - this.leftGain;
            }

            if(this.leftGain - left > largest) {
               largest = this.leftGain - left;
            }

            if(right - this.rightGain > largest) {
               largest = right - this.rightGain;
            }

            if(this.rightGain - right > largest) {
               largest = this.rightGain - right;
            }

            if(steps > largest) {
               steps = largest;
            }

            this.rampSteps = steps;
            this.targetVolume = target;
            this.pan = pan;
            // The steps truncate toward zero. For example, volume 0 to 16384 at pan 8192 over 5000
            // frames gives step 3 and reaches 15000, and advanceSegment finishes the last 1384 one
            // unit per frame.
            this.volumeStep = (target - this.volume) / steps;
            this.leftStep = (left - this.leftGain) / steps;
            this.rightStep = (right - this.rightGain) / steps;
         }
      }
   }

   private static final int mixBackwardInterpRampStereo(int sample, int index, byte[] data, int[] mix, int position, int offset, int left, int right, int leftStep, int rightStep, int end, int limit, int bound, SampleVoice voice, int rate, int edgeSample) {
      // The mono volume is moved back by volumeStep * offset here and forward by volumeStep * (the
      // final offset) at the end, a net change of volumeStep per frame mixed.
      voice.volume -= voice.volumeStep * offset;
      if(rate == 0 || (end = offset + (bound + 256 - position + rate) / rate) > limit) {
         end = limit;
      }

      offset <<= 1;
      end <<= 1;
      // Unlike the non-interpolating mixers, left and right are used unscaled here, because the
      // 256-times sample and the shift by 6 already give the factor of 4.
      while(offset < end) {
         index = position >> 8;
         sample = data[index - 1];
         sample = (sample << 8) + (data[index] - sample) * (position & 255);
         mix[offset++] += sample * left >> 6;
         left += leftStep;
         mix[offset++] += sample * right >> 6;
         right += rightStep;
         position += rate;
      }

      if(rate == 0 || (end = (offset >> 1) + (bound - position + rate) / rate) > limit) {
         end = limit;
      }

      end <<= 1;
      index = edgeSample;
      while(offset < end) {
         sample = (index << 8) + (data[position >> 8] - index) * (position & 255);
         mix[offset++] += sample * left >> 6;
         left += leftStep;
         mix[offset++] += sample * right >> 6;
         right += rightStep;
         position += rate;
      }

      offset >>= 1;
      voice.volume += voice.volumeStep * offset;
      voice.leftGain = left;
      voice.rightGain = right;
      voice.position2 = position;
      return offset;
   }

   private final void updateTargets() {
      // Sets the current gains to the target with no ramp. The gains are computed straight from
      // targetVolume, so callers clear a fade marker first where one may be set.
      this.volume = this.targetVolume;
      this.leftGain = computeLeftGain(this.targetVolume, this.pan);
      this.rightGain = computeRightGain(this.targetVolume, this.pan);
   }

   private static final int mixForwardInterpRampStereo(int sample, int index, byte[] data, int[] mix, int position, int offset, int left, int right, int leftStep, int rightStep, int end, int limit, int bound, SampleVoice voice, int rate, int edgeSample) {
      // Forward counterpart of mixBackwardInterpRampStereo. It ramps left and right per frame, and
      // the mono volume gets a net change of volumeStep per frame mixed.
      voice.volume -= voice.volumeStep * offset;
      if(rate == 0 || (end = offset + (bound - position + rate - 257) / rate) > limit) {
         end = limit;
      }

      offset <<= 1;
      end <<= 1;
      while(offset < end) {
         index = position >> 8;
         sample = data[index];
         sample = (sample << 8) + (data[index + 1] - sample) * (position & 255);
         mix[offset++] += sample * left >> 6;
         left += leftStep;
         mix[offset++] += sample * right >> 6;
         right += rightStep;
         position += rate;
      }

      // The second frame count is added to offset >> 1 because offset is doubled at this point.
      if(rate == 0 || (end = (offset >> 1) + (bound - position + rate - 1) / rate) > limit) {
         end = limit;
      }

      end <<= 1;
      index = edgeSample;
      while(offset < end) {
         sample = data[position >> 8];
         sample = (sample << 8) + (index - sample) * (position & 255);
         mix[offset++] += sample * left >> 6;
         left += leftStep;
         mix[offset++] += sample * right >> 6;
         right += rightStep;
         position += rate;
      }

      offset >>= 1;
      voice.volume += voice.volumeStep * offset;
      voice.leftGain = left;
      voice.rightGain = right;
      voice.position2 = position;
      return offset;
   }

   private static final int mixForwardRamp(byte[] data, int[] mix, int position, int offset, int volume, int step, int end, int limit, int bound, SampleVoice voice) {
      // Forward ramped mixer without interpolation, mono. The stereo gains are advanced in one
      // step by the frame count, and the volume is ramped at four times scale.
      position >>= 8;
      bound >>= 8;
      volume <<= 2;
      step <<= 2;
      if((end = offset + bound - position) > limit) {
         end = limit;
      }

      voice.leftGain += voice.leftStep * (end - offset);
      voice.rightGain += voice.rightStep * (end - offset);
      end -= 3;
      while(offset < end) {
         mix[offset++] += data[position++] * volume;
         volume += step;
         mix[offset++] += data[position++] * volume;
         volume += step;
         mix[offset++] += data[position++] * volume;
         volume += step;
         mix[offset++] += data[position++] * volume;
         volume += step;
      }

      end += 3;
      while(offset < end) {
         mix[offset++] += data[position++] * volume;
         volume += step;
      }

      voice.volume = volume >> 2;
      voice.position2 = position << 8;
      return offset;
   }

   private static final int mixBackwardInterpRamp(int sample, int index, byte[] data, int[] mix, int position, int offset, int volume, int step, int end, int limit, int bound, SampleVoice voice, int rate, int edgeSample) {
      // Mono interpolating backward ramp. The stereo gains are moved back by their step times
      // offset here and forward by step times the final offset at the end, so they change by one
      // step per frame mixed.
      voice.leftGain -= voice.leftStep * offset;
      voice.rightGain -= voice.rightStep * offset;
      if(rate == 0 || (end = offset + (bound + 256 - position + rate) / rate) > limit) {
         end = limit;
      }

      while(offset < end) {
         index = position >> 8;
         sample = data[index - 1];
         mix[offset++] += ((sample << 8) + (data[index] - sample) * (position & 255)) * volume >> 6;
         volume += step;
         position += rate;
      }

      if(rate == 0 || (end = offset + (bound - position + rate) / rate) > limit) {
         end = limit;
      }

      sample = edgeSample;
      index = rate;
      while(offset < end) {
         mix[offset++] += ((sample << 8) + (data[position >> 8] - sample) * (position & 255)) * volume >> 6;
         volume += step;
         position += index;
      }

      voice.leftGain += voice.leftStep * offset;
      voice.rightGain += voice.rightStep * offset;
      voice.volume = volume;
      voice.position2 = position;
      return offset;
   }

   final synchronized int getPan() {
      // A negative pan reads as -1.
      return this.pan < 0?-1:this.pan;
   }

   private static final int mixBackwardNearest(byte[] data, int[] mix, int position, int offset, int volume, int end, int limit, int bound, SampleVoice voice) {
      // Backward unramped mixer without interpolation, mono, for a rate of -256 on whole samples.
      // It mixes at most position - bound + 1 frames, capped at limit.
      position >>= 8;
      bound >>= 8;
      volume <<= 2;
      if((end = offset + position - (bound - 1)) > limit) {
         end = limit;
      }

      end -= 3;
      while(offset < end) {
         mix[offset++] += data[position--] * volume;
         mix[offset++] += data[position--] * volume;
         mix[offset++] += data[position--] * volume;
         mix[offset++] += data[position--] * volume;
      }

      end += 3;
      while(offset < end) {
         mix[offset++] += data[position--] * volume;
      }

      voice.position2 = position << 8;
      return offset;
   }

   final synchronized void setLoopCount(int count) {
      this.loopCount = count;
   }

   final synchronized int getRate() {
      // Returns the speed without the direction.
      return this.rate < 0?-this.rate:this.rate;
   }

   private static final int mixForwardRampStereo(int sample, byte[] data, int[] mix, int position, int offset, int left, int right, int leftStep, int rightStep, int end, int limit, int bound, SampleVoice voice) {
      // Forward stereo ramped mixer without interpolation. Left and right ramp per frame at four
      // times scale, and the mono volume moves by volumeStep times the frames to stay in step.
      position >>= 8;
      bound >>= 8;
      left <<= 2;
      right <<= 2;
      leftStep <<= 2;
      rightStep <<= 2;
      if((end = offset + bound - position) > limit) {
         end = limit;
      }

      voice.volume += voice.volumeStep * (end - offset);
      offset <<= 1;
      end <<= 1;
      end -= 6;
      while(offset < end) {
         sample = data[position++];
         mix[offset++] += sample * left;
         left += leftStep;
         mix[offset++] += sample * right;
         right += rightStep;
         sample = data[position++];
         mix[offset++] += sample * left;
         left += leftStep;
         mix[offset++] += sample * right;
         right += rightStep;
         sample = data[position++];
         mix[offset++] += sample * left;
         left += leftStep;
         mix[offset++] += sample * right;
         right += rightStep;
         sample = data[position++];
         mix[offset++] += sample * left;
         left += leftStep;
         mix[offset++] += sample * right;
         right += rightStep;
      }

      end += 6;
      while(offset < end) {
         sample = data[position++];
         mix[offset++] += sample * left;
         left += leftStep;
         mix[offset++] += sample * right;
         right += rightStep;
      }

      voice.leftGain = left >> 2;
      voice.rightGain = right >> 2;
      voice.position2 = position << 8;
      return offset >> 1;
   }

   private static final int mixForwardInterpRamp(int sample, int index, byte[] data, int[] mix, int position, int offset, int volume, int step, int end, int limit, int bound, SampleVoice voice, int rate, int edgeSample) {
      // Mono interpolating forward ramp. The stereo gains get a net change of one step per frame
      // mixed, and the volume ramps per frame inside both loops.
      voice.leftGain -= voice.leftStep * offset;
      voice.rightGain -= voice.rightStep * offset;
      if(rate == 0 || (end = offset + (bound - position + rate - 257) / rate) > limit) {
         end = limit;
      }

      while(offset < end) {
         index = position >> 8;
         sample = data[index];
         mix[offset++] += ((sample << 8) + (data[index + 1] - sample) * (position & 255)) * volume >> 6;
         volume += step;
         position += rate;
      }

      if(rate == 0 || (end = offset + (bound - position + rate - 1) / rate) > limit) {
         end = limit;
      }

      index = edgeSample;
      while(offset < end) {
         sample = data[position >> 8];
         mix[offset++] += ((sample << 8) + (index - sample) * (position & 255)) * volume >> 6;
         volume += step;
         position += rate;
      }

      voice.leftGain += voice.leftStep * offset;
      voice.rightGain += voice.rightStep * offset;
      voice.volume = volume;
      voice.position2 = position;
      return offset;
   }

   private SampleVoice(ByteRangeBuffer outputStream, int rate, int targetVolume) {
      // The loop region and the ping-pong flag come from the sample's startIndex, endIndex and
      // compressed fields. Pan starts at 8192, which gives both channels exactly the volume, and
      // updateTargets sets the gains without a ramp.
      this.outputStream = outputStream;
      this.loopStart = outputStream.startIndex;
      this.loopEnd = outputStream.endIndex;
      this.pingPong = outputStream.compressed;
      this.rate = rate;
      this.targetVolume = targetVolume;
      this.pan = 8192;
      this.position2 = 0;
      this.updateTargets();
   }

   static final SampleVoice createWithPan(ByteRangeBuffer sample, int rate, int volume, int pan) {
      // Unlike create, this stores the rate and volume as given, without the fallCount scaling or
      // the shift by 6.
      return sample.data != null && sample.data.length != 0?new SampleVoice(sample, rate, volume, pan):null;
   }

   private SampleVoice(ByteRangeBuffer outputStream, int rate, int targetVolume, int pan) {
      // Same as the three-argument constructor, but the given pan replaces the default of 8192.
      this.outputStream = outputStream;
      this.loopStart = outputStream.startIndex;
      this.loopEnd = outputStream.endIndex;
      this.pingPong = outputStream.compressed;
      this.rate = rate;
      this.targetVolume = targetVolume;
      this.pan = pan;
      this.position2 = 0;
      this.updateTargets();
   }
}
