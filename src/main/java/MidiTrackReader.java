/**
 * Parses a MIDI file held in a byte array. load reads the track count and tick division, records
 * where each track's data starts and sets the default tempo. All tracks share one ByteStream, so a
 * caller picks the earliest track with nextTrack, restores its cursor with rewindTrack, reads an
 * event with readByte, saves the cursor with markTrack and adds the next delta with skipDelta.
 * getTimeMicros turns a tick count into a time from baseTime and tempo, which tempo events adjust
 * so earlier times stay continuous.
 */
final class MidiTrackReader {

	private final int readEvent(int track) {
		int status;
		// The byte is only peeked. A value with the top bit set (negative as a Java byte) is a new
		// status that is consumed and remembered; otherwise the track's running status is reused.
		byte first = this.reader.data[this.reader.position];
		if (first < 0) {
			status = first & 0xff;
			this.trackPosition[track] = status;
			this.reader.position++;
		} else {
			status = this.trackPosition[track];
		}
		if (status == 240 || status == 247) {
			int length = this.reader.readVarInt(1514965415);
			if (status == 247 && length > 0) {
				int next = this.reader.data[this.reader.position] & 0xff;
				// A 247 block whose first payload byte is one of these values is handled as that
				// status instead of being skipped, and that value becomes the running status.
				if (next >= 241 && next <= 243 || next == 246 || next == 248 || next >= 250 && next <= 252 || next == 254) {
					this.reader.position++;
					this.trackPosition[track] = next;
					return this.readMetaEvent(track, next);
				}
			}
			// Any other 240 or 247 block, or an empty 247, is skipped by its length and reported
			// as 0.
			this.reader.position += length;
			return 0;
		} else {
			return this.readMetaEvent(track, status);
		}
	}

	private ByteStream reader = new ByteStream(null);

	/**
	 * Accumulated tick time of each track's next event.
	 */
	int[] trackTime;

	/**
	 * Saved read position per track; a negative value marks the track finished for nextTrack and
	 * isFinished, as reset followed by markTrack stores -1.
	 */
	private int[] trackEnd;

	int delta;

	/**
	 * Offset just past each track chunk's 8-byte header, where seek restarts the track.
	 */
	private int[] trackStart;

	private long baseTime;

	private int tempo;

	/**
	 * Running status per track: the last status byte seen, reused when an event begins with a data
	 * byte.
	 */
	private int[] trackPosition;

	/**
	 * Rewinds every track, clears its time and running status, then reads its first delta so
	 * trackTime holds the tick of its first event and the saved cursor sits just after that delta.
	 */
	final void seek(long arg0) {
		this.baseTime = arg0;
		int count = this.trackEnd.length;
		for (int track = 0; track < count; track++) {
			this.trackTime[track] = 0;
			this.trackPosition[track] = 0;
			this.reader.position = this.trackStart[track];
			this.skipDelta(track);
			this.trackEnd[track] = this.reader.position;
		}
	}

	// Purpose: fetch data or state.
	final int trackCount() {
		return this.trackEnd.length;
	}

	// Number of data bytes following each status byte, indexed from 0x80.
	private static byte[] statusTable = new byte[] {
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)1, (byte)1, (byte)1, (byte)1,
		(byte)1, (byte)1, (byte)1, (byte)1,
		(byte)1, (byte)1, (byte)1, (byte)1,
		(byte)1, (byte)1, (byte)1, (byte)1,
		(byte)1, (byte)1, (byte)1, (byte)1,
		(byte)1, (byte)1, (byte)1, (byte)1,
		(byte)1, (byte)1, (byte)1, (byte)1,
		(byte)1, (byte)1, (byte)1, (byte)1,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)2, (byte)2, (byte)2, (byte)2,
		(byte)0, (byte)1, (byte)2, (byte)1,
		(byte)0, (byte)0, (byte)0, (byte)0,
		(byte)0, (byte)0, (byte)0, (byte)0,
		(byte)0, (byte)0, (byte)0, (byte)0
	};

	final boolean isFinished() {
		int count = this.trackEnd.length;

		for (int trackIndex = 0; trackIndex < count; trackIndex++) {
			if (this.trackEnd[trackIndex] >= 0) {
				return false;
			}
		}

		return true;
	}

	// Purpose: clear local references.
	public static void clearStatusTable() {
		statusTable = null;
	}

	final boolean hasData() {
		return this.reader.data != null;
	}

	final long getTimeMicros(int arg0) {
		// For example, baseTime 0, tempo 500000 and 96 ticks give 48,000,000.
		return this.baseTime + (long) arg0 * this.tempo;
	}

	final int readByte(int track) {
		return this.readEvent(track);
	}

	final void skipDelta(int track) {
		int delta = this.reader.readVarInt(1514965415);
		this.trackTime[track] += delta;
	}

	final void markTrack(int track) {
		this.trackEnd[track] = this.reader.position;
	}

	// Purpose: clear local references.
	final void clear() {
		this.reader.data = null;
		this.trackStart = null;
		this.trackEnd = null;
		this.trackTime = null;
		this.trackPosition = null;
	}

	final void reset() {
		// Followed by markTrack, this stores -1 and so retires the current track.
		this.reader.position = -1;
	}

	// Purpose: load assets or state.
	final void load(byte[] data) {
		this.reader.data = data;
		this.reader.position = 10;
		int trackCount;
		// Reading starts at byte 10, where the track count and then the division are read as
		// unsigned shorts.
		trackCount = this.reader.readUnsignedShort((byte) -126);
		this.delta = this.reader.readUnsignedShort((byte) -115);
		this.tempo = 500000;
		this.trackStart = new int[trackCount];
		int trackIndex = 0;
		while (trackIndex < trackCount) {
			int chunkType = this.reader.readInt(-79);
			int chunkLength = this.reader.readInt(-121);
			// Only chunks whose type equals this constant count as tracks; any other chunk is
			// skipped whole by its length.
			if (chunkType == 1297379947) {
				this.trackStart[trackIndex] = this.reader.position;
				trackIndex++;
			}
			this.reader.position += chunkLength;
		}
		this.baseTime = 0L;
		this.trackEnd = new int[trackCount];
		for (int k = 0; k < trackCount; k++) {
			this.trackEnd[k] = this.trackStart[k];
		}
		this.trackTime = new int[trackCount];
		this.trackPosition = new int[trackCount];
	}

	final void rewindTrack(int track) {
		this.reader.position = this.trackEnd[track];
	}

	// Purpose: fetch data or state.
	final int nextTrack() {
		int count = this.trackEnd.length;
		int best = -1;
		int bestTime = Integer.MAX_VALUE;

		for (int track = 0; track < count; ++track) {
			// The strict comparison gives ties to the lowest index; -1 means every track is
			// finished.
			if (this.trackEnd[track] >= 0 && this.trackTime[track] < bestTime) {
				best = track;
				bestTime = this.trackTime[track];
			}
		}

		return best;
	}

	private final int readMetaEvent(int track, int master) {
		if (master == 255) {
			int type = this.reader.readUnsignedByte((byte) -84);
			int length = this.reader.readVarInt(1514965415);
			if (type == 47) {
				this.reader.position += length;
				return 1;
			}
			if (type == 81) {
				int newTempo = this.reader.readMedium(125);
				length -= 3;
				int trackTimeValue = this.trackTime[track];
				// Rebasing keeps time continuous. At tick 100, switching 500000 to 250000 adds
				// 25,000,000 to baseTime, so tick 100 still maps to 50,000,000, and later ticks
				// grow at the new rate.
				this.baseTime += (long)trackTimeValue * (this.tempo - newTempo);
				this.tempo = newTempo;
				this.reader.position += length;
				return 2;
			}
			this.reader.position += length;
			return 3;
		} else {
			byte kind = statusTable[master - 128];
			int value = master;
			// Status stays in the low byte, and the first and second data bytes go to bits 8–15
			// and 16–23. Status 144 with data 60 and 100 packs to 6,569,104.
			if (kind >= 1)
				value |= this.reader.readUnsignedByte((byte) -63) << 8;
			if (kind >= 2)
				value |= this.reader.readUnsignedByte((byte) -62) << 16;
			return value;
		}
	}

  public MidiTrackReader() {
  }

  MidiTrackReader(byte[] data) {
    this.load(data);
  }
}
