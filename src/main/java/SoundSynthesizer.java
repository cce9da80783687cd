/*
 * Builds a block of integer samples from a decoded patch. readPatch fills envelopes, up to ten
 * voice entries, echo settings and a filter from a ByteStream. synthesize then mixes the first
 * five voices into a static output buffer and applies optional gating, echo and a filter pass
 * before clipping each sample to -32768..32767. The sine table, noise table, output buffer and
 * per-voice scratch arrays are static and shared by every instance, so each call returns the same
 * array and overwrites the previous result. readPatch must run before synthesize, which
 * dereferences amplitudeEnvelope, phaseEnvelope and reverbFilter without null checks.
 */
import java.util.Random;

final class SoundSynthesizer {

    
    /**
     * Per-voice constant phase increment added every sample, taken from amplitudeEnvelope.start
     * divided by samplesPerStep.
     */
    private static int[] voiceStepBase;
    
    int start;
    
    /**
     * Per-voice level; zero disables the voice, and 100 becomes a voiceVolume of 16384.
     */
    private int[] voiceLevels;
    
    private Envelope filterEnvelope;
    
    private Envelope vibratoEnvelope;
    
    private Envelope tremoloEnvelope;
    
    private Envelope tremoloSecondary;
    
    private Envelope reverbEnvelope;
    
    private SynthFilter reverbFilter;
    
    /**
     * Signed exponent applied to a fixed base, scaling the voice's modulated phase increment up or
     * down.
     */
    private int[] voiceDetune;
    
    private static int[] voiceVolume;
    
    private static int[] voicePhase;
    
    private static int[] voiceDelaySamples;
    
    /**
     * Per-voice start delay in duration units, converted to a sample offset with samplesPerStep.
     */
    private int[] voiceDelays;
    
    private Envelope amplitudeEnvelope;
    
    private int echoFeedback;
    
    /**
     * Shared result buffer of 220500 ints; sampleCount must not exceed this length.
     */
    private static int[] outputSamples;
    
    private static int[] voiceIncrement;
    
    private int echoDelay;
    
    private static int[] noiseTable;
    
    private Envelope phaseEnvelope;
    
    private Envelope secondaryEnvelope;
    
    int duration;
    
    private static int[] sineTable;
    
    private Envelope envelopeB;

    /**
     * The phase period is 32768 because of the 0x7fff mask. Waveform 1 gives +amplitude for the
     * first half and -amplitude for the second. Waveform 2 scales the sine table by amplitude >>
     * 14. Waveform 3 ramps from -amplitude upward, e.g. phase 16384 with amplitude 1000 gives
     * (16384*1000 >> 14) - 1000 = 0. Waveform 4 multiplies a ±1 noise entry by amplitude, and any
     * other code gives silence.
     */
    private final int applyWaveform(int phase, int amplitude, int waveform) {
        if (waveform == 1)
            if ((phase & 0x7fff) < 16384)
                return amplitude;
            else
                return -amplitude;
        if (waveform == 2)
            return amplitude * sineTable[phase & 0x7fff] >> 14;
        if (waveform == 3)
            return ((phase & 0x7fff) * amplitude >> 14) - amplitude;
        if (waveform == 4)
            return noiseTable[phase / 2607 & 0x7fff] * amplitude;
        else
            return 0;
    }

    /**
     * Totals under 10 return the buffer zeroed over sampleCount. Otherwise samplesPerStep is
     * samples per duration unit, e.g. 22050 samples over 1000 units gives 22.05.
     */
    final int[] synthesize(int sampleCount, int totalDuration) {
        ArrayUtil2.clear(outputSamples, 0, sampleCount);
        if (totalDuration < 10)
            return outputSamples;
        double samplesPerStep = sampleCount / (totalDuration + 0.0);
        amplitudeEnvelope.reset();
        phaseEnvelope.reset();
        int vibratoStep = 0;
        int vibratoOffset = 0;
        int vibratoPhase = 0;
        if (vibratoEnvelope != null) {
            vibratoEnvelope.reset();
            secondaryEnvelope.reset();
            // The envelope's start and its end-minus-start span become per-sample phase increments
            // by dividing by samplesPerStep; the span part is later scaled by the envelope output
            // >> 16.
            vibratoStep = (int) ((vibratoEnvelope.end - vibratoEnvelope.start) * 32.768 / samplesPerStep);
            vibratoOffset = (int) (vibratoEnvelope.start * 32.768 / samplesPerStep);
        }
        int tremoloStep = 0;
        int tremoloOffset = 0;
        int tremoloPhase = 0;
        if (tremoloEnvelope != null) {
            tremoloEnvelope.reset();
            tremoloSecondary.reset();
            tremoloStep = (int) ((tremoloEnvelope.end - tremoloEnvelope.start) * 32.768 / samplesPerStep);
            tremoloOffset = (int) (tremoloEnvelope.start * 32.768 / samplesPerStep);
        }
        for (int v = 0; v < 5; v++)
            if (voiceLevels[v] != 0) {
                voicePhase[v] = 0;
                // For example, a delay of 50 units at 22.05 samples per unit starts the voice 1102
                // samples late.
                voiceDelaySamples[v] = (int) (voiceDelays[v] * samplesPerStep);
                voiceVolume[v] = (voiceLevels[v] << 14) / 100;
                voiceIncrement[v] = (int) ((amplitudeEnvelope.end - amplitudeEnvelope.start) * 32.768 * Math.pow(1.0057929410678534D, voiceDetune[v]) / samplesPerStep);
                voiceStepBase[v] = (int) (amplitudeEnvelope.start * 32.768 / samplesPerStep);
            }
        for (int sample = 0; sample < sampleCount; sample++) {
            // Every envelope is stepped exactly once per sample, so each envelope's output stays
            // aligned with the sample index.
            int amplitudeValue = amplitudeEnvelope.step(sampleCount);
            int phaseValue = phaseEnvelope.step(sampleCount);
            if (vibratoEnvelope != null) {
                int vibratoValue = vibratoEnvelope.step(sampleCount);
                int vibratoDepth = secondaryEnvelope.step(sampleCount);
                // Half of the vibrato waveform is added to amplitudeValue, which scales each
                // voice's phase increment, so it bends the rate at which voice phases advance.
                int amplitudeModulation = applyWaveform(vibratoPhase, vibratoDepth, vibratoEnvelope.form) >> 1;
                vibratoPhase += (vibratoValue * vibratoStep >> 16) + vibratoOffset;
                amplitudeValue += amplitudeModulation;
            }
            if (tremoloEnvelope != null) {
                int tremoloValue = tremoloEnvelope.step(sampleCount);
                int ampSecondaryValue = tremoloSecondary.step(sampleCount);
                // The factor is centred on 32768 so that >> 15 leaves phaseValue unchanged at zero
                // modulation; a modulation of +8192 gives 40960, a gain of 1.25.
                int tremoloFactor = (applyWaveform(tremoloPhase, ampSecondaryValue, tremoloEnvelope.form) >> 1) + 32768;
                tremoloPhase += (tremoloValue * tremoloStep >> 16) + tremoloOffset;
                phaseValue = phaseValue * tremoloFactor >> 15;
            }
            for (int voice = 0; voice < 5; voice++)
                if (voiceLevels[voice] != 0) {
                    // Output is shifted by the voice delay; contributions landing past sampleCount
                    // are dropped, and the phase stops advancing once they do.
                    int target = sample + voiceDelaySamples[voice];
                    if (target < sampleCount) {
                        outputSamples[target] += applyWaveform(voicePhase[voice], phaseValue * voiceVolume[voice] >> 15, amplitudeEnvelope.form);
                        voicePhase[voice] += (amplitudeValue * voiceIncrement[voice] >> 16) + voiceStepBase[voice];
                    }
                }
              }
        if (filterEnvelope != null) {
            filterEnvelope.reset();
            envelopeB.reset();
            int gatePeriod = 0;
            int gateHigh = 0;
            boolean gateOn = true;
            // Square gate: silences the output while on, toggling whenever the period reaches the envelope level
            for (int index = 0; index < sampleCount; index++) {
                int filterA = filterEnvelope.step(sampleCount);
                int filterB = envelopeB.step(sampleCount);
                int level;
                if (gateOn)
                    level = filterEnvelope.start + ((filterEnvelope.end - filterEnvelope.start) * filterA >> 8);
                else
                    level = filterEnvelope.start + ((filterEnvelope.end - filterEnvelope.start) * filterB >> 8);
                // The period grows by 256 per sample and flips the gate on reaching level, e.g. a
                // level of 2560 flips it every 10 samples.
                gatePeriod += 256;
                if (gatePeriod >= level) {
                    gatePeriod = 0;
                    gateOn = !gateOn;
                }
                if (gateOn)
                    outputSamples[index] = 0;
            }
        }
        if (echoDelay > 0 && echoFeedback > 0) {
            // The pass runs forward in place, so echoed samples are echoed again: with feedback
            // 50, the sample at 2*delay gets half of the already echoed sample at delay.
            int delay = (int) (echoDelay * samplesPerStep);
            for (int echoIndex = delay; echoIndex < sampleCount; echoIndex++)
                outputSamples[echoIndex] += outputSamples[echoIndex - delay] * echoFeedback / 100;
        }
        // updateCoefficients returns each tap count and fills the static SynthFilter.coefficients
        // rows that the loops below read.
        if (reverbFilter.pairs[0] > 0 || reverbFilter.pairs[1] > 0) {
            reverbEnvelope.reset();
            int reverbValue = reverbEnvelope.step(sampleCount + 1);
            int tapA = reverbFilter.updateCoefficients(0, (float) reverbValue / 65536F);
            int tapB = reverbFilter.updateCoefficients(1, (float) reverbValue / 65536F);
            // The pass is skipped entirely when there are fewer samples than the two tap counts
            // together.
            if (sampleCount >= tapA + tapB) {
                int rIndex = 0;
                int rLimit = tapB;
                if (rLimit > sampleCount - tapA)
                    rLimit = sampleCount - tapA;
                // Outputs overwrite the buffer in place. Feedforward reads indices from rIndex up
                // to rIndex+tapA, which are still untouched input, and feedback reads indices
                // below rIndex, which already hold outputs. Here only rIndex earlier outputs
                // exist, so the feedback sum stops at rIndex.
                for (; rIndex < rLimit; rIndex++) {
                    int rSum = (int) (((long) outputSamples[rIndex + tapA] * (long) SynthFilter.gain) >> 16);
                    for (int rTap = 0; rTap < tapA; rTap++)
                        rSum += (int) (((long) outputSamples[(rIndex + tapA) - 1 - rTap] * (long) SynthFilter.coefficients[0][rTap]) >> 16);
                    for (int rTap = 0; rTap < rIndex; rTap++)
                        rSum -= (int) (((long) outputSamples[(rIndex - 1) - rTap] * (long) SynthFilter.coefficients[1][rTap]) >> 16);
                    outputSamples[rIndex] = rSum;
                    // reverbValue advances every sample, but new coefficients are only taken at
                    // chunk boundaries.
                    reverbValue = reverbEnvelope.step(sampleCount + 1);
                }

                // Coefficients are recomputed every 128 samples
                for (int rChunk = 128; ; rChunk += 128) {
                    if (rChunk > sampleCount - tapA)
                        rChunk = sampleCount - tapA;
                    for (; rIndex < rChunk; rIndex++) {
                        int rSum = (int) (((long) outputSamples[rIndex + tapA] * (long) SynthFilter.gain) >> 16);
                        for (int rK = 0; rK < tapA; rK++)
                            rSum += (int) (((long) outputSamples[(rIndex + tapA) - 1 - rK] * (long) SynthFilter.coefficients[0][rK]) >> 16);
                        for (int rK = 0; rK < tapB; rK++)
                            rSum -= (int) (((long) outputSamples[(rIndex - 1) - rK] * (long) SynthFilter.coefficients[1][rK]) >> 16);
                        outputSamples[rIndex] = rSum;
                        reverbValue = reverbEnvelope.step(sampleCount + 1);
                    }

                    if (rIndex >= sampleCount - tapA)
                        break;
                    tapA = reverbFilter.updateCoefficients(0, (float) reverbValue / 65536F);
                    tapB = reverbFilter.updateCoefficients(1, (float) reverbValue / 65536F);
                }

                // In the last tapA samples the lookahead would pass the end, so rK starts at
                // rIndex+tapA-sampleCount and the gain term is omitted. For the final sample with
                // tapA 4, rK starts at 3 and reads only index sampleCount-1.
                for (; rIndex < sampleCount; rIndex++) {
                    int rSum = 0;
                    for (int rK = (rIndex + tapA) - sampleCount; rK < tapA; rK++)
                        rSum += (int) (((long) outputSamples[(rIndex + tapA) - 1 - rK] * (long) SynthFilter.coefficients[0][rK]) >> 16);
                    for (int rK = 0; rK < tapB; rK++)
                        rSum -= (int) (((long) outputSamples[(rIndex - 1) - rK] * (long) SynthFilter.coefficients[1][rK]) >> 16);
                    outputSamples[rIndex] = rSum;
                    reverbEnvelope.step(sampleCount + 1);
                }
            }
        }

        // The pass clamps each sample to the signed 16-bit range.
        for (int sample = 0; sample < sampleCount; sample++) {
            if (outputSamples[sample] < -32768)
                outputSamples[sample] = -32768;
            if (outputSamples[sample] > 32767)
                outputSamples[sample] = 32767;
        }

        return outputSamples;
    }

    /**
     * Each optional envelope pair is flagged by a peeked byte. On a nonzero value, position--
     * returns the byte so Envelope.decode reads it again; a zero byte is consumed and the pair is
     * left unset.
     */
    final void readPatch(ByteStream stream) {
        amplitudeEnvelope = new Envelope();
        amplitudeEnvelope.decode(stream);
        phaseEnvelope = new Envelope();
        phaseEnvelope.decode(stream);
        if (stream.readByteValue((byte) -81) != 0) {
            stream.position--;
            vibratoEnvelope = new Envelope();
            vibratoEnvelope.decode(stream);
            secondaryEnvelope = new Envelope();
            secondaryEnvelope.decode(stream);
        }
        if (stream.readByteValue((byte) -108) != 0) {
            stream.position--;
            tremoloEnvelope = new Envelope();
            tremoloEnvelope.decode(stream);
            tremoloSecondary = new Envelope();
            tremoloSecondary.decode(stream);
        }
        if (stream.readByteValue((byte) -67) != 0) {
            stream.position--;
            filterEnvelope = new Envelope();
            filterEnvelope.decode(stream);
            envelopeB = new Envelope();
            envelopeB.decode(stream);
        }
        // Up to ten voices are read, but synthesize mixes only indices 0 to 4.
        for (int i = 0; i < 10; i++) {
            int level = stream.readUnsignedValue(61);
            // A zero level ends the voice list, and synthesize skips voices with a zero level.
            if (level == 0)
                break;
            voiceLevels[i] = level;
            voiceDetune[i] = stream.readSignedValue(-123);
            voiceDelays[i] = stream.readUnsignedValue(79);
        }

        echoDelay = stream.readUnsignedValue(64);
        echoFeedback = stream.readUnsignedValue(75);
        duration = stream.readShortValue((byte) -123);
        start = stream.readShortValue((byte) -125);
        reverbFilter = new SynthFilter();
        reverbEnvelope = new Envelope();
        // The filter decodes its own data and fills reverbEnvelope, which synthesize steps during
        // the filter pass.
        reverbFilter.decode(stream, reverbEnvelope);
    }

    public static void releaseBuffers() {
        outputSamples = null;
        noiseTable = null;
        sineTable = null;
        voicePhase = null;
        voiceDelaySamples = null;
        voiceVolume = null;
        voiceIncrement = null;
        voiceStepBase = null;
    }

    static {
        noiseTable = new int[32768];
        // The fixed seed makes the noise table identical on every run; each entry is (nextInt() &
        // 2) - 1, so either -1 or 1.
        Random random = new Random(0L);
        for (int i = 0; i < 32768; i++)
            noiseTable[i] = (random.nextInt() & 2) - 1;

        sineTable = new int[32768];
        // Entries hold sine values scaled to ±16384 and are indexed by phase & 0x7fff.
        for (int i = 0; i < 32768; i++)
            sineTable[i] = (int) (Math.sin(i / 5215.1903D) * 16384D);

        outputSamples = new int[220500];
        voicePhase = new int[5];
        voiceIncrement = new int[5];
        voiceStepBase = new int[5];
        voiceVolume = new int[5];
        voiceDelaySamples = new int[5];
    }

    public SoundSynthesizer() {
        // Echo stays off by default because echoDelay is 0 even though feedback is 100.
        echoFeedback = 100;
        start = 0;
        echoDelay = 0;
        duration = 500;
        voiceDetune = new int[10];
        voiceLevels = new int[10];
        voiceDelays = new int[10];
    }
}
