/**
 * Plays a MIDI sequence as an audio stream. fillSamples and skipSamples advance sampleCursor up to
 * each scheduled event, processEvents reads the due track events, and handleMidiEvent turns them
 * into per-channel controller values and into voice starts and releases. Each note is a ModelData
 * voice in synthMixer.queue, indexed by voiceSlots per channel and key and by activeVoices per
 * exclusive group. A voice's yOffset is negative while its key is held, zero on release, and then
 * counts up as the release timer. updateNote advances one voice per tick through glide, vibrato,
 * decay and envelopes, using computeNoteRate, computeAmplitude and computePan.
 */
final class MidiSynth extends AudioStream {
   /**
    * Per-channel data-entry value from controllers 6 and 38, taken only while parameter 16384 is
    * selected in volumeLevels. computeNoteRate multiplies the pitch-wheel offset by it, so the
    * default of 256 gives about two semitones at full wheel.
    */
   private int[] vibratoDepth = new int[16];
   /**
    * Static call counters. Each one is incremented in one method of this class, and some are
    * incremented only after that method's early return has been passed.
    */
   static int mixVolumeCalls;
   static int getChannelCountCalls;
   /**
    * Per-channel 14-bit level from controllers 7 and 39. computeAmplitude multiplies it by
    * notePressure, and initVoice sets it to 12800.
    */
   private int[] pressureLevel;
   static int amplitudeCalls;
   static int idleCalls;
   static int advanceCalls;
   /**
    * Per-channel 14-bit value from controllers 1 and 33. computeNoteRate adds it, shifted right by
    * 7, to the vibrato depth, and a positive value turns vibrato on even when the instrument's
    * vibratoAmount is zero.
    */
   private int[] pitchBendOffset = new int[16];
   static int[] lookupTable;
   static int clearCalls;
   static int defaultInstrumentCalls;
   /**
    * Per-channel flag bits set by controllers. Bit 1 (controller 64) stops released voices from
    * advancing their release envelope. Bit 2 (controller 65) makes new notes glide from a held
    * voice. Bit 4 (controller 81) is read by updateSustain.
    */
   int[] noteFlags;
   static int channelCalls;
   static int resetCalls;
   static int midiEventCalls;
   /**
    * Per-channel 14-bit pitch-wheel value, centred at 8192, written by setPanning from status 224
    * events.
    */
   private int[] pitchRange;
   static int noteOffCalls;
   /**
    * Per-channel gain applied last in computeAmplitude: 256 leaves the level unchanged, and 0
    * returns silence at once.
    */
   private int[] channelGain;
   static int firstStreamCalls;
   /**
    * Per-channel 14-bit start offset from controllers 16 and 48. When it is non-zero, startNote
    * creates the voice at zero amplitude and updateNoteVolume moves the sample position to this
    * fraction of the sample.
    */
   int[] noteVolume;
   static int panCalls;
   private int[] notePressure;
   static int noteVolumeCalls;
   /**
    * Per channel, the latest voice for each exclusive group number taken from the instrument's
    * panning table. A new voice in the same group releases the one stored here, and setInstrument
    * clears the whole row.
    */
   private ModelData[][] activeVoices;
   private NodeCache patchCache;
   /**
    * Per channel and key, the voice that key currently drives. noteOff finds voices here, so an
    * entry must be cleared whenever its voice is released or moved to another key.
    */
   private ModelData[][] voiceSlots;
   static int voiceFinishedCalls;
   /**
    * Global gain used in computeAmplitude, where 256 leaves levels unchanged; it is set by
    * setGain.
    */
   private int masterGain;
   int[] notePitchOffset;
   static int disposeSharedCalls;
   static int modeCalls;
   static int sustainCalls;
   static int priorityCalls;
   /**
    * Fixed at 1000000 by the constructor. It is multiplied by the timeline delta and divided by
    * ActorEntity.fallCount to give the cursor step per output sample.
    */
   private int sampleRate;
   /**
    * Per-channel patch key (bank bits plus program), used to look up the instrument in patchCache.
    */
   private int[] bankIndex;
   private int[] notePan;
   static int setPanningCalls;
   static int pitchBendCalls;
   static int loadCalls;
   static int hasPendingCalls;
   static int processEventsCalls;
   static NodeCache voiceCache = new NodeCache(8);
   static int fillEllipseCalls;
   static int releaseInstrumentsCalls;
   static int clearQueueCalls;
   static int stopCalls;
   /**
    * Per-channel selected parameter number built from controllers 99, 98, 101 and 100. Bit 14
    * (16384) is set by 101 and 100 and cleared by 99 and 98. Data entry only acts when this value
    * equals 16384, so the reset value 32767 ignores it.
    */
   private int[] volumeLevels;
   static int copyCalls;
   static int polyPressureCalls;
   static int playSequenceCalls;
   static int bankCalls;
   static int initVoiceCalls;
   /**
    * Per-channel bank bits: controller 0's value sits at bits 14 to 20 and controller 32's at bits
    * 7 to 13. A program change adds its 7-bit program to form bankIndex.
    */
   private int[] channelPressure;
   static int glFormatCalls;
   static int flushEntriesCalls;
   static int sustainResetCalls;
   /**
    * Per-channel patch key that resetControllers restores into bankIndex, and, with its low seven
    * bits cleared, into channelPressure.
    */
   private int[] defaultBanks;
   static int noteRateCalls;
   static int tuningTableCalls;
   /**
    * Per-channel 14-bit value from controllers 17 and 49, which setPitchBend turns into
    * notePitchOffset.
    */
   private int[] pitchBend;
   static int noteStartCalls;
   static int gainSetCalls;
   /**
    * Reads the sequence's tracks; trackTime holds each track's next event tick.
    */
   private MidiTrackReader playbackTimeline;
   static int updateNoteCalls;
   /**
    * Per-channel 14-bit value from controllers 5 and 37. updateNote turns it into how far a
    * glide's amplitude falls each tick, so larger values end glides sooner.
    */
   private int[] pitchBendRange;
   static int mixCalls;
   static int setPressureCalls;
   /**
    * Tick of the next event to dispatch; processEvents handles every track whose trackTime equals
    * it.
    */
   private int eventTime;
   /**
    * Playback position in the same units as nextEventTime; fillSamples and skipSamples add one
    * step per output sample.
    */
   private long sampleCursor;
   private boolean looping;
   /**
    * Holds the voice queue and the mixer that keeps fading animators; every sample is rendered
    * through it.
    */
   private StreamSource synthMixer;
   private int currentTrack;
   /**
    * Time of eventTime, from getTimeMicros. Rendering is split at this point so that events can be
    * dispatched.
    */
   private long nextEventTime;
   /**
    * Tick at which pendingEvent is due to start.
    */
   private int nextEventIndex;
   private boolean pendingFlag;
   /**
    * Sequence queued to replace the current one. processEvents starts it when its tick or the end
    * of the current sequence is reached.
    */
   private MidiSequence pendingEvent;

   /**
    * Scales the part of base selected by mask by scale/128, clamps the result to 2..126, and adds
    * it to bits 7 to 15 of base. Java uses only the low five bits of an int shift count, so >>
    * 156070311 shifts by 7; the other large shift constants in this class reduce the same way.
    * Example: base 0x1234, mask 127, scale 200 gives 52*200 >> 7 = 81, returned as 0x1200 + 81 =
    * 4689.
    */
   static final int mixVolume(int base, int mask, int scale) {
      ++mixVolumeCalls;
      scale = (base & mask) * scale >> 156070311;
      // Results below 2 become 2; the early return gives the same value as the code after it.
      if(scale < 2) {
         scale = 2;
         if(client.fastPath == 0) {
            return scale + (65408 & base);
         }
      }

      if(scale > 126) {
         scale = 126;
      }

      return scale + (65408 & base);
   }

   /**
    * Returns synthMixer, the stream this synthesizer renders through, rather than a new object.
    */
   final synchronized AudioStream createCopy() {
      ++firstStreamCalls;
      return this.synthMixer;
   }

   /**
    * Advances playback by count output samples without rendering. Like fillSamples, it splits the
    * span at each event time and dispatches events in between, then tells synthMixer to skip the
    * rest.
    */
   final synchronized void skipSamples(int count) {
      int flag = client.fastPath;
      ++advanceCalls;
      if(this.playbackTimeline.hasData()) {
         // step is how far sampleCursor moves per output sample. It is computed once per call, so
         // a change of delta takes effect from the next call.
         int step = this.playbackTimeline.delta * this.sampleRate / ActorEntity.fallCount;

         do {
            long cursor = this.sampleCursor + (long)count * step;
            // The test is nextEventTime - cursor >= 0, meaning the whole request ends at or before
            // the next event, so only the cursor moves.
            if(~(this.nextEventTime + -cursor) <= -1L) {
               this.sampleCursor = cursor;
               if(flag == 0) {
                  break;
               }
            }

            // chunk is the ceiling of the remaining distance to the event divided by step, so the
            // cursor lands on or just past nextEventTime. Example: step 20, cursor 0 and an event
            // at 50 give (49 + 20) / 20 = 3 samples, leaving the cursor at 60.
            int chunk = (int)((-1L + this.nextEventTime + -this.sampleCursor + step) / step);
            this.sampleCursor += (long)chunk * step;
            count -= chunk;
            this.synthMixer.skipSamples(chunk);
            // Events are dispatched after the samples before them have been skipped, so their
            // effect starts at the right sample.
            this.processEvents((byte)25);
         } while(this.playbackTimeline.hasData());
      }

      // Skips the samples after the last event in this call, or all of them when no sequence is
      // loaded.
      this.synthMixer.skipSamples(count);
   }

   /**
    * Stops playback through clearQueue with stopAll true, which cuts every voice.
    */
   final synchronized void clearState(int guard) {
      this.clearQueue(true, (byte)-118);
      ++clearCalls;
      if(guard > -98) {
         this.pitchBendOffset = null;
      }

   }

   /**
    * Starts a voice for note on channel at the given velocity; does nothing unless guard is 50.
    * Any voice already on the key is released first. With flag 2 set, a held voice on the channel
    * is retuned instead of starting a new one. The note is dropped when the channel's instrument
    * or the key's sample is missing.
    */
   private final void startNote(byte guard, int note, int channel, int velocity) {
      int flag = client.fastPath;
      ++noteStartCalls;
      if(guard != 50) {
         return;
      }

      // Releases any voice already on this key, so voiceSlots holds at most one voice per key.
      this.noteOff(note, (byte)-124, channel, 64);
      // with portamento enabled an already held voice glides to the new note
      if(~(this.noteFlags[channel] & 2) != -1) {
         // Searches backwards from the newest voice for a still-held voice (yOffset below zero) on
         // the same channel.
         ModelData held = (ModelData)this.synthMixer.queue.last((byte)98);
         int check;
         if(flag != 0) {
            check = 0;
         } else {
            check = 1;
         }

         while(true) {
            if(check != 0) {
               if(held == null) {
                  break;
               }

               check = 0;
            } else {
               if(held.channel == channel && ~held.yOffset > -1) {
                  // The held voice moves to the new key's slot, so a later noteOff for the new key
                  // finds it.
                  this.voiceSlots[channel][held.xOffset] = null;
                  this.voiceSlots[channel][note] = held;
                  // target is the pitch the voice currently sounds: position plus step*amplitude
                  // >> 12, as in computeNoteRate. position then moves by the key difference times
                  // 256, and step is set so that at amplitude 4096 the sounding pitch still equals
                  // target. updateNote then lowers amplitude to slide to the new key. Example: old
                  // key 60 at amplitude 0 and new key 64 raise position by 1024 and set step to
                  // -1024.
                  int target = held.position - -(held.amplitude * held.step >> 164555916);
                  held.position += note + -held.xOffset << -2022163672;
                  held.amplitude = 4096;
                  held.xOffset = note;
                  held.step = target + -held.position;
                  return;
               }

               held = (ModelData)this.synthMixer.queue.previous(guard ^ 0xffffffcd);
               check = 1;
            }
         }
      }

      // Looks the instrument up in patchCache by the channel's bank and program key; if
      // loadSequence has not stored that instrument, the note stays silent.
      ChannelDecoder instrument = (ChannelDecoder)this.patchCache.get(112, this.bankIndex[channel]);
      if(instrument == null) {
         return;
      }

      ByteRangeBuffer sample = instrument.slots[note];
      if(sample == null) {
         return;
      }

      ModelData voice = new ModelData();
      voice.renderState = instrument;
      voice.bounds = sample;
      voice.channel = channel;
      voice.sceneRef = instrument.voices[note];
      voice.bankKey = instrument.panning[note];
      voice.xOffset = note;
      // The sum is shifted right by 11, so volume grows with the square of velocity, with the
      // instrument's per-key volume, and with loopLength.
      voice.volume = 1024 + instrument.loopLength * (velocity * velocity * instrument.volumes[note]) >> 643693803;
      // Per-key pan byte read by computePan, where 64 keeps the channel pan unchanged.
      voice.velocity = instrument.envelope[note] & 255;
      // Pitch in 256ths of a semitone: the key times 256, minus the low 15 bits of the
      // instrument's per-key frequencies entry. The top bit of that entry serves as the loop flag.
      voice.position = (note << -1983969912) - (instrument.frequencies[note] & 32767);
      voice.filterIndex = 0;
      voice.yOffset = -1;
      voice.envelopeTime = 0;
      voice.envelopeIndex = 0;
      voice.filterTime = 0;
      // With no start offset the voice starts at its computed level. Otherwise it starts silent,
      // updateNoteVolume sets the start point, and updateNote's glideTo later brings it to its
      // level.
      if(this.noteVolume[channel] == 0) {
         voice.animator = SampleVoice.createWithPan(sample, this.computeNoteRate((byte)66, voice), this.computeAmplitude(voice, -1428), this.computePan(voice, false));
         if(flag != 0) {
            voice.animator = SampleVoice.createWithPan(sample, this.computeNoteRate((byte)15, voice), 0, this.computePan(voice, false));
            this.updateNoteVolume(voice, (byte)66, ~instrument.frequencies[note] > -1);
         }
      } else {
         voice.animator = SampleVoice.createWithPan(sample, this.computeNoteRate((byte)15, voice), 0, this.computePan(voice, false));
         this.updateNoteVolume(voice, (byte)66, ~instrument.frequencies[note] > -1);
      }

      // A negative frequencies entry marks the sample as looping. It triggers setLoopCount(-1)
      // here and the reversed path in updateNoteVolume.
      if(~instrument.frequencies[note] > -1) {
         voice.animator.setLoopCount(-1);
      }

      // A bankKey of zero or more names an exclusive group. A still-held voice in that group is
      // released and its key slot cleared before this voice takes its place.
      if(~voice.bankKey <= -1) {
         ModelData displaced = this.activeVoices[channel][voice.bankKey];
         if(displaced != null && ~displaced.yOffset > -1) {
            this.voiceSlots[channel][displaced.xOffset] = null;
            displaced.yOffset = 0;
         }

         this.activeVoices[channel][voice.bankKey] = voice;
      }

      // The voice is added last in the queue, which is where the glide search starts.
      this.synthMixer.queue.add(voice, guard ^ 0x7a66);
      this.voiceSlots[channel][note] = voice;
   }

   /**
    * Empties the timeline, drops any pending sequence and resets controllers. All voices are
    * stopped when stopAll is true; otherwise held notes are only released.
    */
   private final synchronized void clearQueue(boolean stopAll, byte guard) {
      this.playbackTimeline.clear();
      ++clearQueueCalls;
      if(guard != -118) {
         this.computeNoteRate((byte)33, (ModelData)null);
      }

      this.pendingEvent = null;
      this.resetControllers(32767, stopAll);
   }

   /**
    * Stores value and sets notePitchOffset to 2097152 * 2^(value * 9/16384), rounded. Value 0
    * gives 2097152, and the reset value 8192 gives 2^25.5, about 47453133. The division below
    * throws ArithmeticException when guard lies between -93 and 19.
    */
   private final void setPitchBend(int value, byte guard, int channel) {
      this.pitchBend[channel] = value;
      ++pitchBendCalls;
      int check = 28 / ((-37 - guard) / 57);
      this.notePitchOffset[channel] = (int)(2097152.0D * Math.pow(2.0D, (double)value * 0.00054931640625D) + 0.5D);
   }

   /**
    * Returns the voice's playback rate, with eight fractional bits, from its pitch in 256ths of a
    * semitone. The pitch is the base position plus the glide term, the pitch wheel scaled by
    * vibratoDepth, and a sine vibrato.
    */
   private final int computeNoteRate(byte guard, ModelData voice) {
      ++noteRateCalls;
      // The wheel term is vibratoDepth * (pitchRange - 8192) >> 12. Depth 256 at wheel 16383 adds
      // 256*8191 >> 12 = 511, nearly two semitones.
      int pitch = voice.position - -(voice.step * voice.amplitude >> -278802964) + (this.vibratoDepth[voice.channel] * (-8192 + this.pitchRange[voice.channel]) >> -1614218036);
      ModelLoader6 params = voice.sceneRef;
      int check = -119 / ((-60 - guard) / 59);
      // Vibrato needs a positive rate and a positive depth from either the instrument or the
      // channel's pitchBendOffset.
      if(params.vibratoRate > 0 && (params.vibratoAmount > 0 || this.pitchBendOffset[voice.channel] > 0)) {
         int depth = params.vibratoAmount << 1193892162;
         int delay = params.vibratoDelay << -398839871;
         // The instrument's depth is 4 times vibratoAmount and fades in linearly over 2 times
         // vibratoDelay ticks of the voice. Example: with a delay of 100 and 50 ticks elapsed,
         // half the depth is used.
         if(delay > voice.ticks) {
            depth = depth * voice.ticks / delay;
         }

         int amount = depth + (this.pitchBendOffset[voice.channel] >> 548174343);
         // Multiplying vibratoPhase modulo 512 by 2*pi/512 gives one sine cycle per 512 phase
         // units; updateNote advances the phase by vibratoRate each tick.
         pitch += (int)(Math.sin((double)(511 & voice.vibratoPhase) * 0.01227184630308513D) * (double)amount);
      }

      // 0.0003255208 is 1/3072, one octave in 1/256 semitone, so every 3072 doubles the rate.
      // Pitch 0 gives sampleRate * 256 / ActorEntity.fallCount, a rate with eight fractional bits.
      int rate = (int)(0.5D + (double)(voice.bounds.type * 256) * Math.pow(2.0D, 0.0003255208333333333D * (double)pitch) / (double)ActorEntity.fallCount);
      // Rates below 1, including negative results, are raised to 1.
      if(~rate > -2) {
         return 1;
      }

      return rate;
   }

   /**
    * Returns 3 when guard is -114 or more; otherwise returns masterGain.
    */
   final int getVoiceLimit(byte guard) {
      ++priorityCalls;
      return guard >= -114?3:this.masterGain;
   }

   /**
    * Renders count samples into buffer at offset. The request is split at each event time: each
    * part is rendered by synthMixer and then processEvents runs, so notes and controllers change
    * at their sample. offset advances by one per sample rendered.
    */
   final synchronized void fillSamples(int[] buffer, int offset, int count) {
      int flag = client.fastPath;
      ++mixCalls;
      if(this.playbackTimeline.hasData()) {
         int step = this.playbackTimeline.delta * this.sampleRate / ActorEntity.fallCount;

         do {
            long cursor = this.sampleCursor - -((long)step * count);
            // The whole request fits before the next event, so only the cursor moves and all
            // samples are rendered at the end.
            if(-cursor + this.nextEventTime >= 0L) {
               this.sampleCursor = cursor;
               if(flag == 0) {
                  break;
               }
            }

            // Same ceiling as in skipSamples: renders just enough samples to reach the event time.
            int chunk = (int)((-1L + step + -this.sampleCursor + this.nextEventTime) / step);
            this.sampleCursor += (long)chunk * step;
            this.synthMixer.fillSamples(buffer, offset, chunk);
            offset += chunk;
            count -= chunk;
            this.processEvents((byte)25);
         } while(this.playbackTimeline.hasData());
      }

      this.synthMixer.fillSamples(buffer, offset, count);
   }

   // maps a texture format to its OpenGL pixel format constant
   static final int toGlFormat(int guard, FaultSentinel format) {
      // Returns 64 without checking format when guard is above -88.
      if(guard > -88) {
         return 64;
      }

      ++glFormatCalls;
      if(SmoothFilter.buffer != format) {
         if(format == PlasmaTexture.rgbaFormat) {
            return 6408;
         }

         if(format == CacheIndex.alphaFormat) {
            return 6406;
         }

         if(WidgetFactory.queue == format) {
            return 6409;
         }

         // CameraScroller.mainCache maps to 6145 here; any other unmatched layout throws
         // IllegalStateException.
         if(format != CacheEntry.luminanceAlphaFormat) {
            if(CameraScroller.mainCache == format) {
               return 6145;
            }

            throw new IllegalStateException();
         }

         return 6410;
      }

      return 6407;
   }

   /**
    * True while a sequence is loaded in the timeline. The division throws ArithmeticException when
    * guard lies between 27 and 93.
    */
   final synchronized boolean hasPending(byte guard) {
      int check = 105 / ((60 - guard) / 34);
      ++hasPendingCalls;
      return this.playbackTimeline.hasData();
   }

   /**
    * Polyphonic pressure events arrive here with clear false; their note, channel and pressure are
    * not stored.
    */
   private final void applyPolyPressure(int note, boolean clear, int channel, int pressure) {
      if(clear) {
         this.pitchBendOffset = null;
      }

      ++polyPressureCalls;
   }

   /**
    * If SharedResources.instance exists, shuts it down with shutdown(false) and then clears it and
    * ResourceRefs.current. lookupTable is also dropped when guard is below 50.
    */
   static final void disposeShared(int guard) {
      ++disposeSharedCalls;
      if(guard < 50) {
         lookupTable = null;
      }

      if(SharedResources.instance != null) {
         SharedResources.instance.shutdown(false);
         ResourceRefs.current = null;
         SharedResources.instance = null;
      }

   }

   /**
    * Releases the voice on note by clearing its key slot and setting yOffset to 0, which starts
    * its release timer in updateNote. Does nothing when no voice holds the key.
    */
   private final void noteOff(int note, byte guard, int channel, int velocity) {
      int flag = client.fastPath;
      if(guard > -107) {
         this.eventTime = 36;
      }

      ++noteOffCalls;
      ModelData voice = this.voiceSlots[channel][note];
      if(voice == null) {
         return;
      }

      this.voiceSlots[channel][note] = null;
      // With flag 2 set, the channel keeps one voice sounding for later glides. This voice is
      // released only if another held voice exists on the channel; otherwise it stays held with an
      // empty slot until releaseChannel runs.
      if(~(this.noteFlags[channel] & 2) != -1) {
         ModelData other = (ModelData)this.synthMixer.queue.first((byte)108);
         int check;
         if(flag != 0) {
            check = 0;
         } else {
            check = 1;
         }

         while(true) {
            if(check != 0) {
               if(other == null) {
                  return;
               }

               check = 0;
               continue;
            }

            if(~other.channel == ~voice.channel && ~other.yOffset > -1 && voice != other) {
               voice.yOffset = 0;
               return;
            }

            other = (ModelData)this.synthMixer.queue.next(-20740);
            check = 1;
         }
      }

      voice.yOffset = 0;
   }

   /**
    * Releases every held voice on channel, or on all channels when channel is negative, and clears
    * each one's key slot. Unlike stopChannel, it leaves voices in the queue so their release
    * envelopes play out.
    */
   private final void releaseAllNotes(int channel, byte guard) {
      int flag = client.fastPath;
      int check = -80 / ((guard - 27) / 48);
      ModelData voice = (ModelData)this.synthMixer.queue.first((byte)109);
      int state;
      if(flag != 0) {
         state = 0;
      } else {
         state = 1;
      }

      while(true) {
         if(state != 0) {
            if(voice == null) {
               ++idleCalls;
               return;
            }

            state = 0;
            continue;
         }

         // Only held voices (yOffset below zero) are touched, so released voices keep their
         // running release timer.
         if((channel < 0 || voice.channel == channel) && voice.yOffset < 0) {
            this.voiceSlots[voice.channel][voice.xOffset] = null;
            voice.yOffset = 0;
         }

         voice = (ModelData)this.synthMixer.queue.next(-20740);
         state = 1;
      }
   }

   /**
    * Releases the voices that noteOff left sounding under flag 2, that is, held voices on channel
    * whose key slot is empty. It must run before flag 2 is cleared, as controller 65 and initVoice
    * ensure; otherwise the scan is skipped and those voices stay held.
    */
   private final void releaseChannel(boolean count, int channel) {
      int flag = client.fastPath;
      if((this.noteFlags[channel] & 2) != 0) {
         ModelData voice = (ModelData)this.synthMixer.queue.first((byte)110);
         int check;
         if(flag != 0) {
            check = 0;
         } else {
            check = 1;
         }

         while(true) {
            if(check != 0) {
               if(voice == null) {
                  break;
               }

               check = 0;
            } else {
               if(~channel == ~voice.channel && this.voiceSlots[channel][voice.xOffset] == null && ~voice.yOffset > -1) {
                  voice.yOffset = 0;
               }

               voice = (ModelData)this.synthMixer.queue.next(-20740);
               check = 1;
            }
         }
      }

      if(!count) {
         return;
      }

      ++sustainCalls;
   }

   /**
    * Makes sure every instrument the sequence uses is in patchCache with its samples loaded; does
    * nothing and returns true unless guard is -20. Returns false while any instrument or sample is
    * still unavailable. Only when all are ready does it clear the sequence's instrument map.
    */
   final synchronized boolean loadSequence(MidiSequence sequence, ArchiveSource archive, int outputRate, byte guard, GroupCache cache) {
      int flag = client.fastPath;
      if(guard != -20) {
         return true;
      }

      sequence.buildInstrumentMap();
      ++loadCalls;
      boolean loaded = true;
      int[] rates = null;
      // A positive outputRate is passed to each instrument as a one-element rates array; otherwise
      // null is passed.
      if(~outputRate < -1) {
         rates = new int[]{outputRate};
      }

      ByteSprite entry = (ByteSprite)sequence.instrumentMap.first(-119);
      int check;
      if(flag != 0) {
         check = 0;
      } else {
         check = 1;
      }

      while(true) {
         if(check != 0) {
            if(entry == null) {
               if(loaded) {
                  sequence.clearInstrumentMap();
               }

               return loaded;
            }

            check = 0;
            continue;
         }

         int id = (int)entry.key;
         ChannelDecoder instrument = (ChannelDecoder)this.patchCache.get(89, id);
         load: {
            if(instrument == null) {
               // A missing instrument is loaded from cache and stored in patchCache under its id.
               // A null result marks the load as incomplete and skips the entry.
               instrument = ResourceLoader2.loadArchiveEntry(cache, -77, id);
               if(instrument == null) {
                  loaded = false;
                  if(flag == 0) {
                     break load;
                  }
               }

               this.patchCache.put(id, 2, instrument);
            }

            // A false result from loadPending keeps the overall answer false, so the caller has to
            // call again.
            if(!instrument.loadPending(entry.pixels, archive, (byte)-2, rates)) {
               loaded = false;
            }
         }

         entry = (ByteSprite)sequence.instrumentMap.next(0);
         check = 1;
      }
   }

   /**
    * Sets channelGain for channel, or for all sixteen channels when channel is negative; the
    * constructor uses this to set every gain to 256.
    */
   private final synchronized void setPressure(byte guard, int value, int channel) {
      int flag = client.fastPath;
      assign: {
         if(channel >= 0) {
            this.channelGain[channel] = value;
            if(flag == 0) {
               break assign;
            }
         }

         int index = 0;
         int check;
         if(flag != 0) {
            check = 0;
         } else {
            check = 1;
         }

         while(true) {
            if(check != 0) {
               if(index >= 16) {
                  break;
               }

               check = 0;
            } else {
               this.channelGain[index] = value;
               ++index;
               check = 1;
            }
         }
      }

      if(guard != 44) {
         this.nextEventTime = 105L;
      }

      ++setPressureCalls;
   }

   /**
    * Returns null.
    */
   final synchronized AudioStream copy() {
      ++copyCalls;
      return null;
   }

   /**
    * Dispatches all events due at eventTime across all tracks, then schedules the next event. For
    * each track whose trackTime equals the current tick, it reads an event, hands status bytes to
    * handleMidiEvent and reads the next delta. An end-of-track event either ends the sequence
    * (loop, switch to pendingEvent, or stop) or moves on to the next track.
    */
   private final void processEvents(byte guard) {
      int flag = client.fastPath;
      ++processEventsCalls;
      int track = this.currentTrack;
      if(guard != 25) {
         this.noteFlags = null;
      }

      int time = this.eventTime;
      long micros = this.nextEventTime;
      // A queued sequence whose start tick has been reached replaces the current one, and the
      // recursive call dispatches its first events at once.
      if(this.pendingEvent != null && this.nextEventIndex == time) {
         this.startSequence(this.pendingFlag, this.looping, this.pendingEvent, (byte)92);
         this.processEvents((byte)25);
         return;
      }

      // eventTime does not change inside this loop, so it repeats while the next chosen track's
      // tick equals the tick being dispatched, covering simultaneous events on several tracks.
      while(this.eventTime == time) {
         while(this.playbackTimeline.trackTime[track] == time) {
            // Order for each event: rewindTrack, then readByte, then skipDelta and markTrack
            // before the track is examined again.
            this.playbackTimeline.rewindTrack(track);
            int event = this.playbackTimeline.readByte(track);
            // an event value of 1 ends the current track
            if(~event != -2) {
               // Only values with the top bit set are dispatched as MIDI messages.
               if((128 & event) != 0) {
                  this.handleMidiEvent(event, -888130648);
               }

               this.playbackTimeline.skipDelta(track);
               this.playbackTimeline.markTrack(track);
               continue;
            }

            this.playbackTimeline.reset();
            this.playbackTimeline.markTrack(track);
            if(this.playbackTimeline.isFinished()) {
               if(this.pendingEvent != null) {
                  this.playSequence(this.looping, this.pendingEvent, (byte)14);
                  this.processEvents((byte)25);
                  return;
               }

               // Looping calls seek with the end's time, and only when the end tick is not 0; a
               // sequence ending at tick 0 is stopped like a non-looping one.
               if(this.looping && time != 0) {
                  this.playbackTimeline.seek(micros);
                  if(flag == 0) {
                     break;
                  }
               }

               // End of a non-looping sequence: every voice stops, controllers reset and the
               // timeline is cleared.
               this.resetControllers(32767, true);
               this.playbackTimeline.clear();
               return;
            }

            // A track ended but the sequence is not finished, so control falls through to pick the
            // next track.
            break;
         }

         // nextTrack picks the track to dispatch next; its tick and time become the values stored
         // below.
         track = this.playbackTimeline.nextTrack();
         time = this.playbackTimeline.trackTime[track];
         micros = this.playbackTimeline.getTimeMicros(time);
      }

      this.nextEventTime = micros;
      this.currentTrack = track;
      this.eventTime = time;
      // A pending sequence due before the next event takes that event's place in the schedule;
      // currentTrack -1 marks that no track event is due at that time.
      if(this.pendingEvent != null && this.nextEventIndex < time) {
         this.eventTime = this.nextEventIndex;
         this.currentTrack = -1;
         this.nextEventTime = this.playbackTimeline.getTimeMicros(this.eventTime);
      }

   }

   /**
    * Combines the channel pan (0 to 16384, centre 8192) with the voice's per-key byte. Byte 64
    * keeps the channel pan, lower bytes pull it toward 0 and higher bytes toward 16384. Example:
    * pan 4096 with byte 64 gives (4096*64 + 32) >> 6 = 4096; pan 8192 with byte 0 gives 16384 -
    * ((32 + 128*8192) >> 6) = 0.
    */
   private final int computePan(ModelData voice, boolean guard) {
      if(guard) {
         this.setDefaultInstrument(75, (byte)52, -34);
      }

      ++panCalls;
      int pan = this.notePan[voice.channel];
      return pan >= 8192?16384 - (32 + (128 + -voice.velocity) * (-pan + 16384) >> -1948783162):pan * voice.velocity + 32 >> 283562822;
   }

   /**
    * Stops voices on channel, or on every channel when channel is negative. Each animator fades
    * over a hundredth of ActorEntity.fallCount and, if still sounding, goes to synthMixer.buffer
    * so the fade finishes after the voice is unlinked.
    */
   private final void stopChannel(int channel, int guard) {
      int flag = client.fastPath;
      if(guard <= 8) {
         lookupTable = null;
      }

      // Each matching voice is faded, its animator is handed to the mixer if still ramping, its
      // stream is released, and the voice is unlinked from the queue.
      ModelData voice = (ModelData)this.synthMixer.queue.first((byte)127);
      int check;
      if(flag != 0) {
         check = 0;
      } else {
         check = 1;
      }

      while(true) {
         if(check != 0) {
            if(voice == null) {
               ++stopCalls;
               return;
            }

            check = 0;
            continue;
         }

         if(channel < 0 || ~voice.channel == ~channel) {
            if(voice.animator != null) {
               voice.animator.startFade(ActorEntity.fallCount / 100);
               if(voice.animator.isRamping()) {
                  this.synthMixer.mixer.addSource(voice.animator);
               }

               voice.releaseStream(48);
            }

            // Only held voices clear their key slot, because a released voice's slot may already
            // belong to a newer voice on the same key.
            if(voice.yOffset < 0) {
               this.voiceSlots[voice.channel][voice.xOffset] = null;
            }

            voice.unlink(30604);
         }

         voice = (ModelData)this.synthMixer.queue.next(-20740);
         check = 1;
      }
   }

   /**
    * Stops current playback, loads sequence.rawData, primes every track by reading its first
    * delta, and then schedules the earliest track. clearQueue comes before load because it empties
    * the timeline.
    */
   private final synchronized void startSequence(boolean stopAll, boolean loop, MidiSequence sequence, byte guard) {
      int flag = client.fastPath;
      ++channelCalls;
      this.clearQueue(stopAll, (byte)-118);
      this.playbackTimeline.load(sequence.rawData);
      this.looping = loop;
      this.sampleCursor = 0L;
      if(guard < 86) {
         this.releaseChannel(true, -110);
      }

      int tracks = this.playbackTimeline.trackCount();
      int track = 0;
      int check;
      if(flag != 0) {
         check = 0;
      } else {
         check = 1;
      }

      while(true) {
         if(check != 0) {
            if(track >= tracks) {
               this.currentTrack = this.playbackTimeline.nextTrack();
               this.eventTime = this.playbackTimeline.trackTime[this.currentTrack];
               this.nextEventTime = this.playbackTimeline.getTimeMicros(this.eventTime);
               return;
            }

            check = 0;
            continue;
         }

         // The first delta of each track is read here so that nextTrack can compare every track's
         // start tick.
         this.playbackTimeline.rewindTrack(track);
         this.playbackTimeline.skipDelta(track);
         this.playbackTimeline.markTrack(track);
         ++track;
         check = 1;
      }
   }

   /**
    * Channel-pressure events (status 208) arrive here; the value is only counted.
    */
   private final void updateTuning(int channel, int value, byte guard) {
      int check = -6 % ((76 - guard) / 38);
      ++tuningTableCalls;
   }

   /**
    * True when the voice has no animator. In that case a released voice is unlinked and, for group
    * numbers above zero, removed from activeVoices if it is the group's current voice.
    */
   final boolean isFinished(byte guard, ModelData voice) {
      ++voiceFinishedCalls;
      if(guard >= -123) {
         fillEllipse(-105, -92, -41, 103, -92, -112);
      }

      if(voice.animator == null) {
         if(voice.yOffset >= 0) {
            voice.unlink(30604);
            if(voice.bankKey > 0 && voice == this.activeVoices[voice.channel][voice.bankKey]) {
               this.activeVoices[voice.channel][voice.bankKey] = null;
            }
         }

         return true;
      }

      return false;
   }

   /**
    * Fills an ellipse of color centred at (centerX, centerY); returns at once when guard is below
    * 6. Equal radii go to CircleRasterizer. An ellipse wholly inside RasterState's clip bounds
    * goes to Rasterizer without clipping, and any other goes to ClippedEllipseRenderer.
    */
   static final void fillEllipse(int centerX, int radiusY, int color, int radiusX, int guard, int centerY) {
      ++fillEllipseCalls;
      if(guard < 6) {
         return;
      }

      if(~radiusY == ~radiusX) {
         CircleRasterizer.drawCircle(color, centerY, radiusY, centerX, 6);
         return;
      }

      // The four tests are centerY - radiusY >= clipTop, centerY + radiusY <= clipBottom, and a
      // horizontal extent that lies within clipLeft and clipRight.
      if(~(-radiusY + centerY) <= ~RasterState.clipTop && ~(radiusY + centerY) >= ~RasterState.clipBottom && RasterState.clipLeft <= centerX - radiusX && centerX + radiusX <= RasterState.clipRight) {
         Rasterizer.fillEllipse(false, centerX, radiusX, radiusY, centerY, color);
         return;
      }

      ClippedEllipseRenderer.fill(color, centerX, -128, radiusY, centerY, radiusX);
   }

   /**
    * Places the voice's animator at the channel's start offset: noteVolume/16384 of the sample, in
    * 256ths of a sample (the long shift also reduces to 6). Example: offset 8192 on 1000 samples
    * gives 8192*1000 >> 6 = 128000, which is sample 500.
    */
   final void updateNoteVolume(ModelData voice, byte guard, boolean reversed) {
      ++noteVolumeCalls;
      if(guard <= 60) {
         this.synthMixer = null;
      }

      int length = voice.bounds.data.length;
      int position;
      if(!reversed || !voice.bounds.compressed) {
         position = (int)((long)this.noteVolume[voice.channel] * length >> -1150510266);
         if(client.fastPath == 0) {
            voice.animator.setPosition(position);
            return;
         }
      }

      // For a looping compressed sample the offset spans 2*length - startIndex, and a position at
      // or past the end is mirrored and played in reverse. Example: length 1000, startIndex 200
      // and offset 12288 give 1800*12288 >> 6 = 345600, which is at least 256000, so the position
      // becomes 511999 - 345600 = 166399, reversed.
      int span = length + length - voice.bounds.startIndex;
      int end = length << 8;
      position = (int)((long)span * this.noteVolume[voice.channel] >> 1051225926);
      if(~end >= ~position) {
         position = -position + (-1 + (end + end));
         voice.animator.setReversed(true);
      }

      voice.animator.setPosition(position);
   }

   /**
    * With flag 4 set on channel, resets slidePhase of every voice on that channel; controller 81
    * and initVoice call this before clearing the flag.
    */
   private final void updateSustain(byte guard, int channel) {
      int flag = client.fastPath;
      ++sustainResetCalls;
      if(~(this.noteFlags[channel] & 4) != -1) {
         ModelData voice = (ModelData)this.synthMixer.queue.first((byte)116);
         int check;
         if(flag != 0) {
            check = 0;
         } else {
            check = 1;
         }

         while(true) {
            if(check != 0) {
               if(voice == null) {
                  break;
               }

               check = 0;
            } else {
               if(voice.channel == channel) {
                  voice.slidePhase = 0;
               }

               voice = (ModelData)this.synthMixer.queue.next(-20740);
               check = 1;
            }
         }
      }

      if(guard > -63) {
         this.pitchBendOffset = null;
      }

   }

   final synchronized int getChannelCount() {
      ++getChannelCountCalls;
      return 0;
   }

   /**
    * Stores the 14-bit pitch-wheel value in pitchRange, where computeNoteRate reads it.
    */
   private final void setPanning(int guard, int value, int channel) {
      ++setPanningCalls;
      int check = 39 % ((guard - 33) / 47);
      this.pitchRange[channel] = value;
   }

   /**
    * Advances one voice by one control tick, and if the voice ends, renders or skips count samples
    * for it. Returns true when the voice has been removed or has finished its decay or an
    * envelope; otherwise returns false. The part after the envelopes runs only when guard is 6.
    */
   final boolean updateNote(int count, ModelData voice, int[] buffer, int offset, int guard) {
      int flag = client.fastPath;
      // tileIndex is the fade length, a hundredth of ActorEntity.fallCount.
      voice.tileIndex = ActorEntity.fallCount / 100;
      ++updateNoteCalls;
      // A released voice whose animator is gone or out of range is removed at once.
      if(voice.yOffset >= 0 && (voice.animator == null || voice.animator.isOutOfRange())) {
         voice.releaseStream(48);
         voice.unlink(30604);
         if(~voice.bankKey < -1 && this.activeVoices[voice.channel][voice.bankKey] == voice) {
            this.activeVoices[voice.channel][voice.bankKey] = null;
         }

         return true;
      }

      // Glide: amplitude falls each tick by round(16 * 2^(pitchBendRange/2032)) and stops at 0.
      // Example: the reset value 8192 gives 262, so a glide starting at 4096 takes 16 ticks.
      int amplitude = voice.amplitude;
      if(~amplitude < -1) {
         int reduced = amplitude - (int)(0.5D + 16.0D * Math.pow(2.0D, (double)this.pitchBendRange[voice.channel] * 4.921259842519685E-4D));
         if(~reduced > -1) {
            reduced = 0;
         }

         voice.amplitude = reduced;
      }

      voice.animator.setRate(this.computeNoteRate((byte)-125, voice));
      ModelLoader6 params = voice.sceneRef;
      ++voice.ticks;
      boolean done = false;
      voice.vibratoPhase += params.vibratoRate;
      // pitchFactor is the voice's pitch relative to key 60, in octaves divided by 64 (1/196608
      // per 256th of a semitone). So 2^(scale * pitchFactor) doubles per octave when scale is 64.
      double pitchFactor = (double)((voice.step * voice.amplitude >> 1636735276) + (-60 + voice.xOffset << 516605384)) * 5.086263020833333E-6D;
      // Decay: filterTime grows by 128 per tick, faster for higher keys when decayPitchScale is
      // positive. The voice is done once decayRate * filterTime reaches 819200, by which point
      // computeAmplitude has halved it 16 times.
      if(~params.decayRate < -1) {
         if(params.decayPitchScale > 0) {
            voice.filterTime += (int)(128.0D * Math.pow(2.0D, (double)params.decayPitchScale * pitchFactor) + 0.5D);
            if(flag != 0) {
               voice.filterTime += 128;
            }
         } else {
            voice.filterTime += 128;
         }

         if(~(params.decayRate * voice.filterTime) <= -819201) {
            done = true;
         }
      }

      // Attack envelope: pairs of (time byte, level), with times in units of 256. envelopeTime
      // grows by 128 per tick, pitch-scaled when attackPitchScale is positive, and envelopeIndex
      // steps past each point whose time has passed. Reaching the last point with level 0 ends the
      // voice.
      if(params.attackEnvelope != null) {
         int check;
         advance: {
            if(params.attackPitchScale <= 0) {
               voice.envelopeTime += 128;
               if(flag == 0) {
                  check = 1;
                  break advance;
               }
            }

            voice.envelopeTime += (int)(0.5D + 128.0D * Math.pow(2.0D, pitchFactor * (double)params.attackPitchScale));
            if(flag != 0) {
               check = 0;
            } else {
               check = 1;
            }
         }

         while(true) {
            if(check != 0) {
               if(~(params.attackEnvelope.length - 2) < ~voice.envelopeIndex && ~voice.envelopeTime < ~((params.attackEnvelope[2 + voice.envelopeIndex] & 255) << -744813624)) {
                  check = 0;
                  continue;
               }

               if(~voice.envelopeIndex == ~(params.attackEnvelope.length - 2) && params.attackEnvelope[voice.envelopeIndex - -1] == 0) {
                  done = true;
               }

               break;
            }

            voice.envelopeIndex += 2;
            check = 1;
         }
      }

      // The release envelope runs only after release (yOffset 0 or more), while flag 1 is clear,
      // and when the voice is not its exclusive group's current voice. yOffset serves as its timer
      // and advances like envelopeTime.
      if(~voice.yOffset <= -1 && params.releaseEnvelope != null && ~(this.noteFlags[voice.channel] & 1) == -1 && (~voice.bankKey > -1 || this.activeVoices[voice.channel][voice.bankKey] != voice)) {
         int check;
         advance: {
            if(~params.releasePitchScale < -1) {
               voice.yOffset += (int)(0.5D + Math.pow(2.0D, pitchFactor * (double)params.releasePitchScale) * 128.0D);
               if(flag == 0) {
                  check = 1;
                  break advance;
               }
            }

            voice.yOffset += 128;
            if(flag != 0) {
               check = 0;
            } else {
               check = 1;
            }
         }

         while(true) {
            if(check != 0) {
               if(-2 + params.releaseEnvelope.length > voice.filterIndex && ~voice.yOffset < ~(params.releaseEnvelope[2 + voice.filterIndex] << -1557619000 & 65280)) {
                  check = 0;
                  continue;
               }

               // Unlike the attack envelope, reaching the last release point ends the voice
               // whatever its level.
               if(params.releaseEnvelope.length - 2 == voice.filterIndex) {
                  done = true;
               }

               break;
            }

            voice.filterIndex += 2;
            check = 1;
         }
      }

      if(guard != 6) {
         return false;
      } else if(done) {
         voice.animator.startFade(voice.tileIndex);
         if(buffer != null) {
            voice.animator.fillSamples(buffer, offset, count);
            if(flag != 0) {
               voice.animator.skipSamples(count);
            }
         } else {
            voice.animator.skipSamples(count);
         }

         if(voice.animator.isRamping()) {
            this.synthMixer.mixer.addSource(voice.animator);
         }

         voice.releaseStream(48);
         if(voice.yOffset >= 0) {
            voice.unlink(30604);
            if(~voice.bankKey < -1 && this.activeVoices[voice.channel][voice.bankKey] == voice) {
               this.activeVoices[voice.channel][voice.bankKey] = null;
            }
         }

         return true;
      } else {
         // A continuing voice glides to its new amplitude and pan over tileIndex.
         voice.animator.glideTo(voice.tileIndex, this.computeAmplitude(voice, -1428), this.computePan(voice, false));
         return false;
      }
   }

   /**
    * Starts the sequence from its beginning and cuts every current voice.
    */
   final synchronized void playSequence(boolean loop, MidiSequence sequence, byte guard) {
      ++playSequenceCalls;
      this.startSequence(true, loop, sequence, (byte)98);
      if(guard != 14) {
         lookupTable = null;
      }

   }

   /**
    * Unlinks each instrument node in patchCache.
    */
   final synchronized void releaseInstruments(int guard) {
      int flag = client.fastPath;
      CacheNode2 node = (ChannelDecoder)this.patchCache.first(-59);
      int check;
      if(guard < 25) {
         this.noteVolume = null;
         if(flag != 0) {
            check = 0;
         } else {
            check = 1;
         }
      } else {
         check = 1;
      }

      while(true) {
         if(check != 0) {
            if(node == null) {
               ++releaseInstrumentsCalls;
               return;
            }

            check = 0;
            continue;
         }

         node.unlink(30604);
         node = (ChannelDecoder)this.patchCache.next(0);
         check = 1;
      }
   }

   /**
    * Decodes a packed MIDI message: status and channel in bits 0 to 7, the first data byte in bits
    * 8 to 14, and the second in bits 16 to 22. Note off and note on are handled for any guard;
    * other messages only when guard is -888130648, the value processEvents passes.
    */
   private final void handleMidiEvent(int event, int guard) {
      int flag = client.fastPath;
      ++midiEventCalls;
      int status = 240 & event;
      // note off
      if(status == 128) {
         this.noteOff(event >> -87426072 & 127, (byte)-128, 15 & event, (event & 8361653) >> -1011488656);
         return;
      }

      // note on, a velocity of 0 releases the note
      if(~status == -145) {
         int channel = 15 & event;
         int note = (event & 32622) >> -1201754648;
         int velocity = event >> -1609830736 & 127;
         if(velocity > 0) {
            this.startNote((byte)50, note, channel, velocity);
            return;
         }

         this.noteOff(note, (byte)-108, channel, 64);
         return;
      }

      if(guard != -888130648) {
         return;
      }

      if(status == 160) {
         this.applyPolyPressure((32527 & event) >> -1789102008, false, event & 15, 127 & event >> -52027216);
         return;
      }

      // controller change
      if(status == 176) {
         // Controllers store 14-bit values in pairs. The first controller of a pair writes value
         // << 7 into bits 7 to 13 and the second writes bits 0 to 6, each keeping the other half.
         // Example: controller 7 with value 100, then controller 39 with value 0, gives 12800.
         int channel = event & 15;
         int controller = (32643 & event) >> 1812743272;
         int value = event >> 34762064 & 127;
         // Controllers 0 and 32 build the bank bits in channelPressure, with controller 0 at bits
         // 14 to 20, for the next program change.
         if(~controller == -1) {
            this.channelPressure[channel] = (value << -278582482) + ViewportUpdater.bitAnd(-2080769, this.channelPressure[channel]);
         }

         if(~controller == -33) {
            this.channelPressure[channel] = (value << -1295121401) + ViewportUpdater.bitAnd(-16257, this.channelPressure[channel]);
         }

         if(controller == 1) {
            this.pitchBendOffset[channel] = (value << -333437593) + ViewportUpdater.bitAnd(this.pitchBendOffset[channel], -16257);
         }

         if(~controller == -34) {
            this.pitchBendOffset[channel] = value + ViewportUpdater.bitAnd(-128, this.pitchBendOffset[channel]);
         }

         if(~controller == -6) {
            this.pitchBendRange[channel] = ViewportUpdater.bitAnd(-16257, this.pitchBendRange[channel]) + (value << -1469145145);
         }

         if(~controller == -38) {
            this.pitchBendRange[channel] = ViewportUpdater.bitAnd(-128, this.pitchBendRange[channel]) - -value;
         }

         if(~controller == -8) {
            this.pressureLevel[channel] = (value << -993749849) + ViewportUpdater.bitAnd(-16257, this.pressureLevel[channel]);
         }

         if(~controller == -40) {
            this.pressureLevel[channel] = value + ViewportUpdater.bitAnd(this.pressureLevel[channel], -128);
         }

         if(controller == 10) {
            this.notePan[channel] = ViewportUpdater.bitAnd(-16257, this.notePan[channel]) + (value << -1445386745);
         }

         if(~controller == -43) {
            this.notePan[channel] = ViewportUpdater.bitAnd(this.notePan[channel], -128) + value;
         }

         if(controller == 11) {
            this.notePressure[channel] = (value << -2005691033) + ViewportUpdater.bitAnd(-16257, this.notePressure[channel]);
         }

         if(~controller == -44) {
            this.notePressure[channel] = ViewportUpdater.bitAnd(-128, this.notePressure[channel]) + value;
         }

         // Controller 64: a value of 64 or more sets flag 1, which holds released voices before
         // their release envelope; a value below 64 clears it.
         if(~controller == -65) {
            if(~value > -65) {
               this.noteFlags[channel] = ViewportUpdater.bitAnd(this.noteFlags[channel], -2);
               if(flag != 0) {
                  this.noteFlags[channel] = TileSlot2.combineFlags(this.noteFlags[channel], 1);
               }
            } else {
               this.noteFlags[channel] = TileSlot2.combineFlags(this.noteFlags[channel], 1);
            }
         }

         // Controller 65: a value of 64 or more sets flag 2 (glide). Turning it off first releases
         // the voices left sounding, while the flag is still set.
         if(controller == 65) {
            if(~value <= -65) {
               this.noteFlags[channel] = TileSlot2.combineFlags(this.noteFlags[channel], 2);
               if(flag != 0) {
                  this.releaseChannel(true, channel);
                  this.noteFlags[channel] = ViewportUpdater.bitAnd(this.noteFlags[channel], -3);
               }
            } else {
               this.releaseChannel(true, channel);
               this.noteFlags[channel] = ViewportUpdater.bitAnd(this.noteFlags[channel], -3);
            }
         }

         // Controllers 99 and 98 select a parameter with bit 14 clear; 101 and 100 select one with
         // bit 14 set. Data entry (6 and 38) only changes vibratoDepth when the selection is
         // exactly 16384, that is, when 101 and 100 are both 0.
         if(controller == 99) {
            this.volumeLevels[channel] = (value << -1961598041) + ViewportUpdater.bitAnd(127, this.volumeLevels[channel]);
         }

         if(~controller == -99) {
            this.volumeLevels[channel] = value + ViewportUpdater.bitAnd(this.volumeLevels[channel], 16256);
         }

         if(~controller == -102) {
            this.volumeLevels[channel] = ViewportUpdater.bitAnd(127, this.volumeLevels[channel]) + 16384 - -(value << 390738311);
         }

         if(controller == 100) {
            this.volumeLevels[channel] = 16384 + ViewportUpdater.bitAnd(this.volumeLevels[channel], 16256) + value;
         }

         // Controller 120 stops every voice on the channel at once, 121 resets its controllers,
         // and 123 releases its held notes.
         if(controller == 120) {
            this.stopChannel(channel, 111);
         }

         if(~controller == -122) {
            this.initVoice(guard ^ 0xebbc49af, channel);
         }

         if(~controller == -124) {
            this.releaseAllNotes(channel, (byte)94);
         }

         if(controller == 6 && this.volumeLevels[channel] == 16384) {
            this.vibratoDepth[channel] = ViewportUpdater.bitAnd(this.vibratoDepth[channel], -16257) + (value << -1095323769);
         }

         if(~controller == -39 && ~this.volumeLevels[channel] == -16385) {
            this.vibratoDepth[channel] = value + ViewportUpdater.bitAnd(this.vibratoDepth[channel], -128);
         }

         // Controllers 16 and 48 set the sample start offset used by new notes.
         if(~controller == -17) {
            this.noteVolume[channel] = (value << 737500839) + ViewportUpdater.bitAnd(this.noteVolume[channel], -16257);
         }

         if(~controller == -49) {
            this.noteVolume[channel] = ViewportUpdater.bitAnd(this.noteVolume[channel], -128) - -value;
         }

         // Controller 81: a value below 64 resets slidePhase of the channel's voices and clears
         // flag 4; a value of 64 or more sets the flag.
         if(controller == 81) {
            if(value < 64) {
               this.updateSustain((byte)-128, channel);
               this.noteFlags[channel] = ViewportUpdater.bitAnd(this.noteFlags[channel], -5);
               if(flag != 0) {
                  this.noteFlags[channel] = TileSlot2.combineFlags(this.noteFlags[channel], 4);
               }
            } else {
               this.noteFlags[channel] = TileSlot2.combineFlags(this.noteFlags[channel], 4);
            }
         }

         // Controllers 17 and 49 update pitchBend through setPitchBend.
         if(~controller == -18) {
            this.setPitchBend((value << 215667015) + (this.pitchBend[channel] & ~16256), (byte)-125, channel);
         }

         if(~controller == -50) {
            this.setPitchBend(value + (this.pitchBend[channel] & ~127), (byte)-103, channel);
         }

         return;
      }

      // program change
      if(~status == -193) {
         // Program change: the bank bits plus the 7-bit program form the patch key. Example: bank
         // bytes 1 and 2 with program 5 give (1 << 14) + (2 << 7) + 5 = 16645.
         int channel = 15 & event;
         this.setInstrument((byte)-108, channel, this.channelPressure[channel] - -(event >> 302796616 & 127));
         return;
      }

      if(~status == -209) {
         this.updateTuning(15 & event, (32541 & event) >> -511435128, (byte)123);
         return;
      }

      // pitch wheel
      if(status == 224) {
         // Pitch wheel: the second data byte << 7 plus the first data byte, giving a 14-bit value
         // centred at 8192.
         this.setPanning(guard ^ 0xcb1033f1, (16256 & event >> -2093241815) - -((event & 32533) >> 1651661032), event & 15);
         return;
      }

      // A status byte of 255 resets controllers and stops every voice.
      if((255 & event) == 255) {
         this.resetControllers(32767, true);
      }

   }

   /**
    * Sets the channel's patch key. On a change it clears all 128 exclusive-group entries of the
    * channel, because those group numbers came from the previous instrument's table.
    */
   private final void setInstrument(byte guard, int channel, int program) {
      int flag = client.fastPath;
      if(guard != -108) {
         this.setPitchBend(-44, (byte)-79, 2);
      }

      ++bankCalls;
      if(program != this.bankIndex[channel]) {
         this.bankIndex[channel] = program;
         int note = 0;
         int check;
         if(flag != 0) {
            check = 0;
         } else {
            check = 1;
         }

         while(true) {
            if(check != 0) {
               if(note >= 128) {
                  return;
               }

               check = 0;
            } else {
               this.activeVoices[channel][note] = null;
               ++note;
               check = 1;
            }
         }
      }

   }

   /**
    * Records program as the channel's default patch key, keeps its bits above 6 as the bank bits,
    * and switches the channel to it immediately.
    */
   private final void setDefaultInstrument(int program, byte guard, int channel) {
      ++defaultInstrumentCalls;
      int check = 15 % ((guard - 47) / 32);
      this.defaultBanks[channel] = program;
      this.channelPressure[channel] = ViewportUpdater.bitAnd(-128, program);
      this.setInstrument((byte)-108, channel, program);
   }

   /**
    * Sets the default patch key of channel through setDefaultInstrument.
    */
   final synchronized void setVolumeLevel(int guard, int program, int channel) {
      this.setDefaultInstrument(program, (byte)87, channel);
      ++modeCalls;
      if(guard != 0) {
         this.volumeLevels = null;
      }

   }

   /**
    * Computes a voice's output amplitude from channel level and notePressure, the key's volume,
    * and master and channel gain, then applies decay and the attack and release envelopes.
    */
   private final int computeAmplitude(ModelData voice, int guard) {
      ++amplitudeCalls;
      if(this.channelGain[voice.channel] == 0) {
         return 0;
      }

      ModelLoader6 params = voice.sceneRef;
      // level = pressureLevel * notePressure >> 13, and squared = level^2 >> 15. At the reset
      // values 12800 and 16383 these come to 25598 and 19997, a square-law curve.
      int level = this.pressureLevel[voice.channel] * this.notePressure[voice.channel] + 4096 >> -323960435;
      int squared = level * level - -16384 >> 1983272847;
      if(guard != -1428) {
         return -88;
      }

      // The shifts reduce to 15, 8 and 8, so a masterGain and channelGain of 256 leave the level
      // unchanged.
      int amplitude = (128 + (16384 + squared * voice.volume >> 1129274319) * this.masterGain >> 65873928) * this.channelGain[voice.channel] - -128 >> 1846508136;
      if(~params.decayRate < -1) {
         // Decay halves the amplitude for every 51200 of filterTime * decayRate.
         amplitude = (int)(0.5D + (double)amplitude * Math.pow(0.5D, (double)voice.filterTime * 1.953125E-5D * (double)params.decayRate));
      }

      if(params.attackEnvelope != null) {
         int time = voice.envelopeTime;
         int envelopeLevel = params.attackEnvelope[1 + voice.envelopeIndex];
         // Between points the level is interpolated linearly on envelopeTime, with levels in
         // 64ths. Example: points (0, 0) and (10, 64) at time 1280 give 0 + 64*1280/2560 = 32,
         // halving the amplitude.
         if(~voice.envelopeIndex > ~(-2 + params.attackEnvelope.length)) {
            int start = 65280 & params.attackEnvelope[voice.envelopeIndex] << 1188968840;
            int end = 65280 & params.attackEnvelope[voice.envelopeIndex - -2] << -334654104;
            envelopeLevel += (params.attackEnvelope[voice.envelopeIndex - -3] - envelopeLevel) * (time + -start) / (end - start);
         }

         amplitude = amplitude * envelopeLevel + 32 >> -1089084122;
      }

      // The release envelope applies once yOffset is above zero and is interpolated the same way
      // on yOffset.
      if(~voice.yOffset < -1 && params.releaseEnvelope != null) {
         int time = voice.yOffset;
         int envelopeLevel = params.releaseEnvelope[1 + voice.filterIndex];
         if(voice.filterIndex < params.releaseEnvelope.length - 2) {
            int start = (255 & params.releaseEnvelope[voice.filterIndex]) << -1134470424;
            int end = params.releaseEnvelope[voice.filterIndex + 2] << -888130648 & 65280;
            envelopeLevel += (-start + time) * (-envelopeLevel + params.releaseEnvelope[3 + voice.filterIndex]) / (end - start);
         }

         amplitude = 32 + envelopeLevel * amplitude >> -1645571450;
      }

      return amplitude;
   }

   /**
    * Stops every voice (when stopAll is true) or releases every held voice, resets every channel's
    * controllers through initVoice, and then restores each channel's patch key and bank bits from
    * defaultBanks.
    */
   private final void resetControllers(int guard, boolean stopAll) {
      int flag = client.fastPath;
      ++resetCalls;
      if(stopAll) {
         this.stopChannel(-1, 10);
         if(flag != 0) {
            this.releaseAllNotes(-1, (byte)112);
         }
      } else {
         this.releaseAllNotes(-1, (byte)112);
      }

      this.initVoice(548174343, -1);
      int channel = 0;
      int check;
      if(flag != 0) {
         check = 0;
      } else {
         check = 1;
      }

      while(true) {
         if(check != 0) {
            if(channel >= 16) {
               break;
            }

            check = 0;
            continue;
         }

         this.bankIndex[channel] = this.defaultBanks[channel];
         ++channel;
         check = 1;
      }

      int index = 0;
      int state;
      if(guard != 32767) {
         this.volumeLevels = null;
         if(flag != 0) {
            state = 0;
         } else {
            state = 1;
         }
      } else {
         state = 1;
      }

      while(true) {
         if(state != 0) {
            if(~index <= -17) {
               return;
            }

            state = 0;
            continue;
         }

         this.channelPressure[index] = ViewportUpdater.bitAnd(-128, this.defaultBanks[index]);
         ++index;
         state = 1;
      }
   }

   /**
    * Drops the static lookupTable and voiceCache; voiceCache is cleared whatever guard is.
    */
   public static void clearCaches(int guard) {
      if(guard != 28021) {
         voiceCache = null;
      }

      lookupTable = null;
      voiceCache = null;
   }

   /**
    * Calls clearPending on every instrument in patchCache.
    */
   final synchronized void flushEntries(int guard) {
      int flag = client.fastPath;
      ChannelDecoder instrument = (ChannelDecoder)this.patchCache.first(guard - 25);
      int check;
      if(flag != 0) {
         check = 0;
      } else {
         check = 1;
      }

      while(true) {
         if(check != 0) {
            if(instrument == null) {
               if(guard != -34) {
                  this.setPressure((byte)-55, -22, -18);
               }

               ++flushEntriesCalls;
               return;
            }

            check = 0;
            continue;
         }

         instrument.clearPending(117);
         instrument = (ChannelDecoder)this.patchCache.next(guard + 34);
         check = 1;
      }
   }

   /**
    * Resets one channel's controllers to their defaults, or all sixteen channels when channel is
    * negative.
    */
   private final void initVoice(int guard, int channel) {
      int flag = client.fastPath;
      ++initVoiceCalls;
      // a negative channel resets all sixteen channels
      if(channel < 0) {
         channel = 0;
         int check;
         if(flag != 0) {
            check = 0;
         } else {
            check = 1;
         }

         while(true) {
            if(check != 0) {
               if(~channel <= -17) {
                  return;
               }

               check = 0;
               continue;
            }

            this.initVoice(guard, channel);
            ++channel;
            check = 1;
         }
      }

      // Defaults: level 12800 (controller 7 at 100), pan and wheel centred at 8192, full
      // notePressure, no channel vibrato, and a pitchBendRange of 8192, which glides in about 16
      // ticks.
      this.pressureLevel[channel] = 12800;
      this.notePan[channel] = 8192;
      this.notePressure[channel] = 16383;
      this.pitchRange[channel] = 8192;
      this.pitchBendOffset[channel] = 0;
      this.pitchBendRange[channel] = 8192;
      // releaseChannel and updateSustain act only while flags 2 and 4 are set, so they must run
      // before noteFlags is zeroed.
      this.releaseChannel(true, channel);
      this.updateSustain((byte)-77, channel);
      this.noteFlags[channel] = 0;
      if(guard != 548174343) {
         this.copy();
      }

      // 32767 selects no parameter, so data entry is ignored until 101 and 100, or 99 and 98, are
      // sent. A depth of 256 gives two semitones of wheel range.
      this.volumeLevels[channel] = 32767;
      this.vibratoDepth[channel] = 256;
      this.noteVolume[channel] = 0;
      this.setPitchBend(8192, (byte)-117, channel);
   }

   /**
    * Sets masterGain, where 256 is unity in computeAmplitude; voices pick up the new value the
    * next time their amplitude is computed.
    */
   final synchronized void setGain(int guard, int gain) {
      if(guard != 2) {
         this.releaseInstruments(-38);
      }

      ++gainSetCalls;
      this.masterGain = gain;
   }

   /**
    * Allocates sixteen channels of controller state and 16 x 128 voice tables, sets every
    * channelGain to 256, and resets all controllers. The reset must come after the arrays exist,
    * because initVoice writes to them.
    */
   public MidiSynth() {
      this.pressureLevel = new int[16];
      this.notePressure = new int[16];
      this.voiceSlots = new ModelData[16][128];
      this.sampleRate = 1000000;
      this.noteVolume = new int[16];
      this.masterGain = 256;
      this.notePan = new int[16];
      this.bankIndex = new int[16];
      this.noteFlags = new int[16];
      this.notePitchOffset = new int[16];
      this.channelGain = new int[16];
      this.volumeLevels = new int[16];
      this.activeVoices = new ModelData[16][128];
      this.defaultBanks = new int[16];
      this.channelPressure = new int[16];
      this.pitchRange = new int[16];
      this.pitchBend = new int[16];
      this.pitchBendRange = new int[16];
      this.playbackTimeline = new MidiTrackReader();
      this.synthMixer = new StreamSource(this);
      this.patchCache = new NodeCache(128);
      this.setPressure((byte)44, 256, -1);
      this.resetControllers(32767, true);
   }

   // The GL pixel format of a texel layout: RGB, RGBA, alpha, luminance, luminance-alpha or depth.
   static final int getPixelFormat(int guard, FaultSentinel layout) {
      if(layout == SmoothFilter.buffer) {
         return 6407;
      } else if(layout == PlasmaTexture.rgbaFormat) {
         return 6408;
      } else if(layout == CacheIndex.alphaFormat) {
         return 6406;
      } else if(layout == WidgetFactory.queue) {
         return 6409;
      } else if(layout == CacheEntry.luminanceAlphaFormat) {
         return 6410;
      } else if(layout == CameraScroller.mainCache) {
         return 6402;
      } else {
         throw new IllegalStateException();
      }
   }
}
