package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The stand-in's sounds: the login screen's theme (archive 6, "scape main", which
 * SoundState.initAudio looks up by name), the one instrument it plays (archive 15) and the sound
 * effects (archive 4), one of them the instrument's sample. Archive 14, the Vorbis sample bank,
 * stays empty: the instrument draws on a synthesized sample instead.
 */
final class SoundData {
	/** The theme's group in archive 6. */
	static final int SONG = 0;
	/** The sound effect that the instrument plays, a square wave at 220 Hz (note 57) of 200 ms. */
	static final int TONE = 0;
	/** A sound effect of its own, a sine wave at 880 Hz of 150 ms. */
	static final int BEEP = 1;
	/** The tree's area sound (MapData.TREE), a second of noise (the rustle of its leaves), looping. */
	static final int RUSTLE = 2;

	static void write(GameData data) throws IOException {
		data.put(4, TONE, null, soundEffect(1, 220, 200, 200));
		data.put(4, BEEP, null, soundEffect(2, 880, 150, 0));
		data.put(4, RUSTLE, null, soundEffect(4, 1000, 1000, 1000));
		data.put(15, 0, null, instrument());
		data.put(6, SONG, "scape main", song());
	}

	/**
	 * A loc type (MapData.locType) that sounds sound effect sound round itself out to range tiles,
	 * at volume (0 to 255), as ObjectDefinition4.readOpcode reads it: 78 the sound (two bytes) and
	 * its range, 104 its volume, before the type's closing 0.
	 */
	static byte[] withAreaSound(byte[] locType, int sound, int range, int volume) {
		byte[] type = java.util.Arrays.copyOf(locType, locType.length + 6);
		System.arraycopy(new byte[] {78, (byte) (sound >> 8), (byte) sound, (byte) range, 104, (byte) volume, 0}, 0, type, locType.length - 1, 7);
		return type;
	}

	/**
	 * A sound effect (ArchiveSource.synthesize, each patch SoundSynthesizer.readPatch): one patch
	 * of form (1 square, 2 sine, 4 noise) at hz for ms at half volume, looping from 0 to loopEnd ms.
	 */
	private static byte[] soundEffect(int form, int hz, int ms, int loopEnd) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// pitch (Envelope.decode): the form, hz at its start and end, two points (time, value) at 0
		out.writeByte(form);
		out.writeInt(hz);
		out.writeInt(hz);
		out.writeByte(2);
		out.writeInt(0);
		out.writeInt(0xffff0000);
		// volume: half of full all along
		out.writeByte(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeByte(2);
		out.writeInt(0x8000);
		out.writeInt(0xffff8000);
		out.write(new byte[3]); // no vibrato, tremolo or filter
		out.write(new byte[] {100, 64, 0, 0}); // one voice: 100%, no detune (64 - 64), no delay; the end of the voices
		out.write(new byte[2]); // no echo
		out.writeShort(ms); // the patch's length
		out.writeShort(0); // and its start, in ms
		out.writeByte(0); // no filter (SynthFilter.decode)
		out.write(new byte[9]); // patches 2 to 10 absent
		out.writeShort(0); // the sound's loop start
		out.writeShort(loopEnd); // and end, in ms
		return bytes.toByteArray();
	}

	/**
	 * Instrument 0, program 0 of bank 0 (ChannelDecoder(byte[])): every key plays sound effect TONE,
	 * tuned as note 57, at centre pan, full volume, released over 16 updates.
	 */
	private static byte[] instrument() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0); // no runs of exclusive groups: one run
		out.writeByte(0); // its group, plus one: none
		out.writeByte(0); // no runs of pans: one run
		out.writeByte(0); // its pan, (16 + 0) << 2 = 64, the centre
		out.writeByte(0); // no runs of voice parameters: one run, one set
		out.writeByte(0); // the set: no attack curve
		out.writeByte(1); // and a release curve of one point
		out.writeByte(0); // no volume curve
		out.writeByte(0); // no pan curve
		out.writeByte(0); // no runs of keys: one run
		out.write(new byte[128]); // the tunings' low bytes, as deltas: 0
		out.writeByte(57); // their high bytes: 57 (the sample's note, in 1/256 semitones) for the first key
		out.write(new byte[127]); // and the same for the rest
		out.writeByte((TONE << 2) + 1); // the run's sample, plus one: sound effect TONE (low bit clear: synthesized)
		out.writeByte(126); // its volume less one
		out.writeByte(31); // the instrument's volume less one: 32 of 256
		out.writeByte(7); // the release point's position less one: 8, 8 * 256 of release time
		out.writeByte(0); // no decay
		out.writeByte(0); // release speed the same at every pitch
		out.writeByte(0); // no vibrato
		return bytes.toByteArray();
	}

	/**
	 * The theme (MidiSequence(ByteStream)): one track on channel 0, program 0, four notes (57, 60,
	 * 64, 60) of 40 ticks 48 ticks apart, at 96 ticks a beat. The format keeps each kind of byte
	 * in a region of its own: the event codes, the time deltas, then the values by kind.
	 */
	private static byte[] song() {
		return new byte[] {
			0, 1, 0, 1, 0, 1, 0, 1, 7, // codes: note on, note off four times, the track's end
			0, 40, 8, 40, 8, 40, 8, 40, 8, // deltas in ticks before each
			57, 0, 3, 0, 4, 0, -4, 0, // the keys of the ons and offs, as deltas
			100, 0, 0, 0, // the ons' velocities, as deltas
			64, 0, 0, 0, // the offs' velocities, as deltas
			1, 0, 96}; // one track, 96 ticks a beat
	}
}
