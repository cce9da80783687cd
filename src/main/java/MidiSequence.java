/**
 * Converts a packed, column-ordered music resource into a standard MIDI file held in rawData, and
 * can derive from it which notes each program uses. load fetches the bytes and runs the
 * constructor, which sizes the output in two counting passes and then writes header and track
 * chunks, pulling each event's operands from separate sections. buildInstrumentMap later replays
 * rawData through MidiTrackReader into instrumentMap; clearInstrumentMap drops that map so the
 * next call rebuilds it.
 */
final class MidiSequence extends CacheNode2 {

	/**
	 * Keyed by the channel's program value (bank bits plus program); each entry's 128 bytes hold 1
	 * for every note number played with that program.
	 */
	NodeCache instrumentMap;
	byte[] rawData;

	final void buildInstrumentMap() {
		if (instrumentMap != null)
			return;
		instrumentMap = new NodeCache(16);
		int[] controllerValues = new int[0x10];
		int[] programValues = new int[0x10];
		// Channel 9 starts with bank value 128 and program value 128, where every other channel
		// starts at 0.
		programValues[0x9] = 128;
		controllerValues[0x9] = 128;
		MidiTrackReader reader = new MidiTrackReader(rawData);
		int trackCount = reader.trackCount();
		for (int i = 0; i < trackCount; i++) {
			reader.rewindTrack(i);
			reader.skipDelta(i);
			reader.markTrack(i);
		}
		// Each pass handles every event the chosen track has at one time, then asks nextTrack
		// again.
		while (true) {
			int track = reader.nextTrack();
			int startTime = reader.trackTime[track];
			while (reader.trackTime[track] == startTime) {
				reader.rewindTrack(track);
				int event = reader.readByte(track);
				// An event of 1 resets and marks the reader; the method returns only once
				// isFinished holds, otherwise it breaks out to choose the next track.
				if (event == 1) {
					reader.reset();
					reader.markTrack(track);
					if (!reader.isFinished())
						break;
					return;
				}
				// The status is in the low byte, the first data byte in bits 8 to 14 and the
				// second in bits 16 to 22.
				int status = event & 0xf0;
				// Controller 0 replaces bits 14 to 20 and controller 32 bits 7 to 13 of the
				// channel's bank value; e.g. controller 0 with value 1 adds 16384.
				if (status == 176) {
					int channel = event & 0xf;
					int data1 = (event >> 8) & 0x7f;
					int data2 = (event >> 16) & 0x7f;
					if (data1 == 0)
						controllerValues[channel] = (controllerValues[channel] & ~0x1fc000) + (data2 << 14);
					if (data1 == 32)
						controllerValues[channel] = (controllerValues[channel] & ~0x3f80) + (data2 << 7);
				}
				if (status == 192) {
					int channel = event & 0xf;
					// e.g. bank value 16384 and program 5 store 16389.
					programValues[channel] = controllerValues[channel] + ((event >> 8) & 0x7f);
				}
				if (status == 144) {
					int channel = event & 0xf;
					int data1 = (event >> 8) & 0x7f;
					// Only nonzero velocity counts; the program's array is created and stored on
					// first use.
					if (((event >> 16) & 0x7f) > 0) {
						int program = programValues[channel];
						ByteSprite entry = (ByteSprite) instrumentMap.findByKey(78, program);
						if (entry == null) {
							entry = new ByteSprite(new byte[128]);
							instrumentMap.put(program, 121, entry);
						}
						entry.pixels[data1] = 1;
					}
				}
				reader.skipDelta(track);
				reader.markTrack(track);
			}
		}
	}

	static final MidiSequence load(GroupCache group, int groupId, int fileId) {
		byte[] data = group.getFileDataOf(groupId, fileId, 1);
		// Missing file data yields null rather than an empty sequence.
		if (data == null)
			return null;
		return new MidiSequence(new ByteStream(data));
	}

	final void clearInstrumentMap() {
		instrumentMap = null;
	}

	private MidiSequence(ByteStream stream) {
		// The last three bytes hold the track count (one byte) and the ticks per beat (two bytes).
		stream.position = stream.data.length - 3;
		int trackCount = stream.readUnsignedByte((byte) -122);
		int ticks = stream.readUnsignedShort((byte) -118);
		// Fourteen header bytes plus ten per track: eight for the chunk tag and length, two for
		// the end-of-track bytes after its status.
		int size = 14 + 10 * trackCount;
		stream.position = 0;
		// Count events of each kind to size the output
		int metaCount = 0;
		int kind2 = 0;
		int kind0 = 0;
		int kind1 = 0;
		int kind3 = 0;
		int kind4 = 0;
		int kind5 = 0;
		int kind6 = 0;
		int trackScan = 0;
		// Event codes come first, per track until code 7. A code that differs from the previous
		// code's low nibble costs one status byte, since running status omits repeats; code 23 is
		// a tempo meta event and the low nibble of any other code picks the kind.
		while (trackScan < trackCount) {
			int lastNibble = -1;
			while (true) {
				int eventByte = stream.readUnsignedByte((byte) -73);
				if (eventByte != lastNibble)
					size++;
				lastNibble = eventByte & 0xf;
				if (eventByte == 7) {
					trackScan++;
					break;
				}
				if (eventByte == 23) {
					metaCount++;
				} else if (lastNibble == 0) {
					kind0++;
				} else if (lastNibble == 1) {
					kind1++;
				} else if (lastNibble == 2) {
					kind2++;
				} else if (lastNibble == 3) {
					kind3++;
				} else if (lastNibble == 4) {
					kind4++;
				} else if (lastNibble == 5) {
					kind5++;
				} else if (lastNibble == 6) {
					kind6++;
				} else
					throw new RuntimeException();
			}
		}
		// Operand bytes: five more per tempo event (type, length and three data bytes), two per
		// note on, note off, controller, pitch bend and key pressure event, one per channel
		// pressure or program change.
		int totalSize = size + 5 * metaCount + 2 * (kind0 + kind1 + kind2 + kind3 + kind5) + (kind4 + kind6);
		int dataStart = stream.position;
		int eventTotal = trackCount + metaCount + kind2 + kind0 + kind1 + kind3 + kind4 + kind5 + kind6;
		// One delta time precedes every event and every track end; reading past them all measures
		// their encoded size for the output.
		for (int index = 0; index < eventTotal; index++)
			stream.readVarInt(1514965415);
		int outSize = totalSize + (stream.position - dataStart);
		// Controller numbers follow, one byte per controller event, each a difference from the
		// previous number modulo 128.
		int deltaPtr = stream.position;
		int controller1 = 0;
		int controller33 = 0;
		int controller7 = 0;
		int controller39 = 0;
		int controller10 = 0;
		int controller42 = 0;
		int controller99 = 0;
		int controller98 = 0;
		int controller101 = 0;
		int controller100 = 0;
		int controllerSpecial = 0;
		int controllerOther = 0;
		int scanController = 0;
		for (int controllerIndex = 0; controllerIndex < kind2; controllerIndex++) {
			scanController = scanController + stream.readUnsignedByte((byte) -71) & 0x7f;
			if (scanController == 0 || scanController == 32) {
				// Bank selects share the section read through start0 with program changes, so they
				// enlarge kind6.
				kind6++;
			} else if (scanController == 1) {
				controller1++;
			} else if (scanController == 33) {
				controller33++;
			} else if (scanController == 7) {
				controller7++;
			} else if (scanController == 39) {
				controller39++;
			} else if (scanController == 10) {
				controller10++;
			} else if (scanController == 42) {
				controller42++;
			} else if (scanController == 99) {
				controller99++;
			} else if (scanController == 98) {
				controller98++;
			} else if (scanController == 101) {
				controller101++;
			} else if (scanController == 100) {
				controller100++;
			} else if (scanController == 64 || scanController == 65 || scanController == 120 || scanController == 121 || scanController == 123) {
				controllerSpecial++;
			} else {
				controllerOther++;
			}
		}
		int eventPtr = 0;
		// Operand sections lie back to back in this order, each with its own cursor; e.g. with
		// three special controllers at offset 100 and two key-pressure events, start7 is 103 and
		// start6 is 105.
		int startSpecial = stream.position;
		stream.position += controllerSpecial;
		int start7 = stream.position;
		stream.position += kind5;
		int start6 = stream.position;
		stream.position += kind4;
		int start5 = stream.position;
		stream.position += kind3;
		int start1 = stream.position;
		stream.position += controller1;
		int start17 = stream.position;
		stream.position += controller7;
		int start19 = stream.position;
		stream.position += controller10;
		// Note-number differences shared by note on, note off and key pressure; the output sums
		// them in pan.
		int deltaA = stream.position;
		stream.position += kind0 + kind1 + kind5;
		int deltaB = stream.position;
		stream.position += kind0;
		int startOther = stream.position;
		stream.position += controllerOther;
		int deltaC = stream.position;
		stream.position += kind1;
		int start33 = stream.position;
		stream.position += controller33;
		int start39 = stream.position;
		stream.position += controller39;
		int start42 = stream.position;
		stream.position += controller42;
		int start0 = stream.position;
		stream.position += kind6;
		int deltaD = stream.position;
		stream.position += kind3;
		int start99 = stream.position;
		stream.position += controller99;
		int start98 = stream.position;
		stream.position += controller98;
		int start101 = stream.position;
		stream.position += controller101;
		int start100 = stream.position;
		stream.position += controller100;
		int startWide = stream.position;
		stream.position += metaCount * 3;
		rawData = new byte[outSize];
		ByteStream out = new ByteStream(rawData);
		// Header: a fixed tag, length 6, format 1 when there are several tracks else 0, the track
		// count and ticks per beat.
		out.writeInt(-1, 1297377380);
		out.writeInt(-1, 6);
		out.writeShort(trackCount > 1 ? 1 : 0, 1502242504);
		out.writeShort(trackCount, 1502242504);
		out.writeShort(ticks, 1502242504);
		stream.position = dataStart;
		// These running values persist across tracks, and each stored operand is a difference
		// added to one of them.
		int xorAcc = 0;
		int pan = 0;
		int modA = 0;
		int modB = 0;
		int bend = 0;
		int pressure = 0;
		int modC = 0;
		int runningController = 0;
		int trackOut = 0;
		int[] controllerAcc = new int[0x80];
		while (trackOut < trackCount) {
			out.writeInt(-1, 1297379947);
			// Reserves four bytes for the chunk length, which writeLengthInt receives once the
			// track's byte count is known.
			out.position += 4;
			int trackStart = out.position;
			int prevNibble = -1;
			while (true) {
				out.writeVarInt((byte) -53, stream.readVarInt(1514965415));
				int code = stream.data[eventPtr++] & 0xff;
				// Same status-byte rule as the counting pass, so the bytes written match the
				// computed size.
				int changed = code == prevNibble ? 0 : 1;
				prevNibble = code & 0xf;
				// Code 7 ends the track with 0xFF 0x2F 0x00.
				if (code == 7) {
					if (changed != 0)
						out.writeByte((byte) -82, 255);
					out.writeByte((byte) -82, 47);
					out.writeByte((byte) -82, 0);
					out.writeLengthInt(out.position - trackStart, -8323);
					trackOut++;
					break;
				}
				if (code == 23) {
					if (changed != 0)
						out.writeByte((byte) -82, 255);
					out.writeByte((byte) -82, 81);
					out.writeByte((byte) -82, 3);
					out.writeByte((byte) -82, stream.data[startWide++]);
					out.writeByte((byte) -82, stream.data[startWide++]);
					out.writeByte((byte) -82, stream.data[startWide++]);
				} else {
					// The channel is XOR-accumulated from each code's high nibble; e.g. channel 2
					// followed by high nibble 3 gives channel 1.
					xorAcc ^= code >> 4;
					if (prevNibble == 0) {
						if (changed != 0)
							out.writeByte((byte) -82, 0x90 + xorAcc);
						pan += stream.data[deltaA++];
						modA += stream.data[deltaB++];
						out.writeByte((byte) -82, pan & 0x7f);
						out.writeByte((byte) -82, modA & 0x7f);
					} else if (prevNibble == 1) {
						if (changed != 0)
							out.writeByte((byte) -82, 0x80 + xorAcc);
						pan += stream.data[deltaA++];
						modB += stream.data[deltaC++];
						out.writeByte((byte) -82, pan & 0x7f);
						out.writeByte((byte) -82, modB & 0x7f);
					} else if (prevNibble == 2) {
						if (changed != 0)
							out.writeByte((byte) -82, 0xb0 + xorAcc);
						// Recomputed exactly as in the counting pass, so each controller reads
						// from the section it was counted into.
						runningController = runningController + stream.data[deltaPtr++] & 0x7f;
						out.writeByte((byte) -82, runningController);
						byte value;
						if (runningController == 0 || runningController == 32) {
							value = stream.data[start0++];
						} else if (runningController == 1) {
							value = stream.data[start1++];
						} else if (runningController == 33) {
							value = stream.data[start33++];
						} else if (runningController == 7) {
							value = stream.data[start17++];
						} else if (runningController == 39) {
							value = stream.data[start39++];
						} else if (runningController == 10) {
							value = stream.data[start19++];
						} else if (runningController == 42) {
							value = stream.data[start42++];
						} else if (runningController == 99) {
							value = stream.data[start99++];
						} else if (runningController == 98) {
							value = stream.data[start98++];
						} else if (runningController == 101) {
							value = stream.data[start101++];
						} else if (runningController == 100) {
							value = stream.data[start100++];
						} else if (runningController == 64 || runningController == 65 || runningController == 120 || runningController == 121 || runningController == 123) {
							value = stream.data[startSpecial++];
						} else {
							value = stream.data[startOther++];
						}
						// Each controller number keeps its own running value in controllerAcc.
						int sum = value + controllerAcc[runningController];
						controllerAcc[runningController] = sum;
						out.writeByte((byte) -82, sum & 0x7f);
					} else if (prevNibble == 3) {
						if (changed != 0)
							out.writeByte((byte) -82, 0xe0 + xorAcc);
						// The 14-bit bend total is split into two 7-bit bytes; e.g. 8192 writes 0
						// then 64.
						bend = bend + stream.data[deltaD++] + (stream.data[start5++] << 7);
						out.writeByte((byte) -82, bend & 0x7f);
						out.writeByte((byte) -82, (bend >> 7) & 0x7f);
					} else if (prevNibble == 4) {
						if (changed != 0)
							out.writeByte((byte) -82, 0xd0 + xorAcc);
						pressure += stream.data[start6++];
						out.writeByte((byte) -82, pressure & 0x7f);
					} else if (prevNibble == 5) {
						if (changed != 0)
							out.writeByte((byte) -82, 0xa0 + xorAcc);
						pan += stream.data[deltaA++];
						modC += stream.data[start7++];
						out.writeByte((byte) -82, pan & 0x7f);
						out.writeByte((byte) -82, modC & 0x7f);
					} else {
						if (prevNibble != 6)
							throw new RuntimeException();
						if (changed != 0)
							out.writeByte((byte) -82, 0xc0 + xorAcc);
						// Program numbers come from the start0 section shared with bank-select
						// values.
						out.writeByte((byte) -82, stream.data[start0++]);
					}
				}
			}
		}
	}

}
