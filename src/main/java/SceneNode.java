/**
 * A Vorbis-coded mono sample and the decoder for it. A sample file holds, big-endian: the sample
 * rate, the sample count, the loop start and end (ints), one byte of block size exponents (short
 * in the low nibble, long in the high), the length of the setup packet (int) and the packet
 * itself (codebooks, floors of type 1, residues, mappings, modes, as in Vorbis I), then each audio
 * packet as a 16-bit length and its bytes. The bit reader and the setup are static: ChannelInfo
 * reads its mapping through them.
 */
final class SceneNode extends CacheNode2 {
	private static byte[] bits;
	private static int bytePosition;
	private static int bitPosition;
	private static int[] blockSizes = new int[2];
	private static Codebook[] codebooks;
	private static Floor[] floors;
	private static Residue[] residues;
	private static ChannelInfo[] mappings;
	private static boolean[] modeLong;
	private static int[] modeMapping;
	private static float[] inverseDb;

	private int sampleRate;
	private int sampleCount;
	private int loopStart;
	private int loopEnd;
	private byte[] setup;
	private int sizes;
	private byte[][] packets;

	static final int readBit() {
		int bit = bits[bytePosition] >> bitPosition & 1;
		if (++bitPosition == 8) {
			bitPosition = 0;
			bytePosition++;
		}
		return bit;
	}

	static final int readBits(int count) {
		int value = 0;
		for (int i = 0; i < count; i++)
			value |= readBit() << i;
		return value;
	}

	private static int ilog(int value) {
		int count = 0;
		for (; value > 0; value >>>= 1)
			count++;
		return count;
	}

	/**
	 * The sample id of the archive, or null while its data is not loaded.
	 */
	static final SceneNode load(GroupCache archive, int id) {
		byte[] data = archive.getGroupData((byte) 33, id);
		return data == null ? null : new SceneNode(data);
	}

	private SceneNode(byte[] data) {
		int[] at = new int[1];
		sampleRate = readInt(data, at);
		sampleCount = readInt(data, at);
		loopStart = readInt(data, at);
		loopEnd = readInt(data, at);
		sizes = data[at[0]++] & 0xff;
		setup = new byte[readInt(data, at)];
		System.arraycopy(data, at[0], setup, 0, setup.length);
		at[0] += setup.length;
		int count = 0;
		for (int position = at[0]; position + 2 <= data.length; count++)
			position += 2 + ((data[position] & 0xff) << 8 | data[position + 1] & 0xff);
		packets = new byte[count][];
		for (int i = 0; i < count; i++) {
			int length = (data[at[0]] & 0xff) << 8 | data[at[0] + 1] & 0xff;
			packets[i] = new byte[length];
			System.arraycopy(data, at[0] + 2, packets[i], 0, length);
			at[0] += 2 + length;
		}
	}

	private static int readInt(byte[] data, int[] at) {
		int position = at[0];
		at[0] += 4;
		return (data[position] & 0xff) << 24 | (data[position + 1] & 0xff) << 16 | (data[position + 2] & 0xff) << 8 | data[position + 3] & 0xff;
	}

	/**
	 * Decodes the sample to 8-bit PCM, resampled to rates[0] when rates is given.
	 */
	final ByteRangeBuffer toSample(int[] rates) {
		byte[] pcm = decode();
		ByteRangeBuffer sample = new ByteRangeBuffer(sampleRate, pcm, loopStart, loopEnd, false);
		if (rates != null && rates[0] != sampleRate)
			sample = sample.serialize(new SoundResampler(sampleRate, rates[0]));
		return sample;
	}

	private synchronized byte[] decode() {
		synchronized (SceneNode.class) {
			readSetup();
			byte[] pcm = new byte[sampleCount];
			float[] previous = null;
			int written = 0;
			for (int p = 0; p < packets.length && written < sampleCount; p++) {
				float[] block;
				try {
					block = decodePacket(packets[p]);
				} catch (RuntimeException e) {
					// A packet that ends early or names a missing book is dropped.
					continue;
				}
				if (block == null)
					continue;
				if (previous != null) {
					int n = block.length;
					int previousN = previous.length;
					int count = previousN / 4 + n / 4;
					for (int i = 0; i < count && written < sampleCount; i++) {
						int previousIndex = previousN / 2 + i;
						int index = n / 4 - previousN / 4 + i;
						float value = (previousIndex < previousN ? previous[previousIndex] : 0f) + (index >= 0 && index < n ? block[index] : 0f);
						int level = (int) (value * 128f);
						pcm[written++] = (byte) (level < -128 ? -128 : level > 127 ? 127 : level);
					}
				}
				previous = block;
			}
			return pcm;
		}
	}

	private void readSetup() {
		blockSizes[0] = 1 << (sizes & 15);
		blockSizes[1] = 1 << (sizes >> 4);
		if (inverseDb == null) {
			inverseDb = new float[256];
			for (int i = 0; i < 256; i++)
				inverseDb[i] = (float) (1.0649863e-07 * Math.pow(1.0 / 1.0649863e-07, i / 255.0));
		}
		bits = setup;
		bytePosition = 0;
		bitPosition = 0;
		codebooks = new Codebook[readBits(8) + 1];
		for (int i = 0; i < codebooks.length; i++)
			codebooks[i] = new Codebook();
		for (int i = readBits(6) + 1; i > 0; i--)
			readBits(16);
		floors = new Floor[readBits(6) + 1];
		for (int i = 0; i < floors.length; i++) {
			if (readBits(16) != 1)
				throw new RuntimeException();
			floors[i] = new Floor();
		}
		residues = new Residue[readBits(6) + 1];
		for (int i = 0; i < residues.length; i++)
			residues[i] = new Residue(readBits(16));
		mappings = new ChannelInfo[readBits(6) + 1];
		for (int i = 0; i < mappings.length; i++)
			mappings[i] = new ChannelInfo();
		int modes = readBits(6) + 1;
		modeLong = new boolean[modes];
		modeMapping = new int[modes];
		for (int i = 0; i < modes; i++) {
			modeLong[i] = readBit() != 0;
			readBits(16);
			readBits(16);
			modeMapping[i] = readBits(8);
		}
	}

	/**
	 * One windowed block of n samples, or null for a packet that is not audio.
	 */
	private static float[] decodePacket(byte[] packet) {
		bits = packet;
		bytePosition = 0;
		bitPosition = 0;
		if (packet.length == 0 || readBit() != 0)
			return null;
		int mode = readBits(ilog(modeLong.length - 1));
		boolean longBlock = modeLong[mode];
		int n = blockSizes[longBlock ? 1 : 0];
		int left = n;
		int right = n;
		if (longBlock) {
			if (readBit() == 0)
				left = blockSizes[0];
			if (readBit() == 0)
				right = blockSizes[0];
		}
		ChannelInfo mapping = mappings[modeMapping[mode]];
		int submap = mapping.channelCount > 1 ? mapping.syncMode : 0;
		float[] spectrum = new float[n / 2];
		float[] curve = floors[mapping.channelTypes[submap]].decode(n / 2);
		if (curve != null) {
			residues[mapping.channelVolumes[submap]].decode(spectrum);
			for (int i = 0; i < n / 2; i++)
				spectrum[i] *= curve[i];
		}
		// Inverse MDCT: block[i] is the sum over k of spectrum[k] cos(theta (2i + 1 + n/2)) with
		// theta = pi (2k + 1) / 2n, the cosines of each k following their recurrence in i.
		double[] sums = new double[n];
		int half = n / 2;
		for (int k = 0; k < half; k++) {
			if (spectrum[k] == 0f)
				continue;
			double theta = Math.PI * (2 * k + 1) / (2 * n);
			double twice = 2.0 * Math.cos(2.0 * theta);
			double before = Math.cos(theta * (1 + half));
			double current = Math.cos(theta * (3 + half));
			sums[0] += spectrum[k] * before;
			for (int i = 1; i < n; i++) {
				sums[i] += spectrum[k] * current;
				double next = twice * current - before;
				before = current;
				current = next;
			}
		}
		float[] block = new float[n];
		for (int i = 0; i < n; i++)
			block[i] = (float) sums[i];
		int leftStart = n / 4 - left / 4;
		int leftEnd = n / 4 + left / 4;
		int rightStart = n * 3 / 4 - right / 4;
		int rightEnd = n * 3 / 4 + right / 4;
		for (int i = 0; i < n; i++) {
			double window;
			if (i < leftStart || i >= rightEnd)
				window = 0.0;
			else if (i < leftEnd)
				window = Math.sin(Math.PI / 2 * square(Math.sin((i - leftStart + 0.5) / (left / 2) * Math.PI / 2)));
			else if (i < rightStart)
				window = 1.0;
			else
				window = Math.sin(Math.PI / 2 * square(Math.sin((i - rightStart + 0.5) / (right / 2) * Math.PI / 2 + Math.PI / 2)));
			block[i] *= (float) window;
		}
		return block;
	}

	private static double square(double value) {
		return value * value;
	}

	/**
	 * A Huffman codebook with an optional vector lookup.
	 */
	private static final class Codebook {
		int dimensions;
		int[] tree;
		float[][] vectors;

		Codebook() {
			if (readBits(24) != 0x564342)
				throw new RuntimeException();
			dimensions = readBits(16);
			int entries = readBits(24);
			int[] lengths = new int[entries];
			if (readBit() != 0) {
				int length = readBits(5) + 1;
				for (int i = 0; i < entries; length++) {
					int count = readBits(ilog(entries - i));
					for (int j = 0; j < count; j++)
						lengths[i++] = length;
				}
			} else {
				boolean sparse = readBit() != 0;
				for (int i = 0; i < entries; i++)
					if (!sparse || readBit() != 0)
						lengths[i] = readBits(5) + 1;
			}
			buildTree(lengths);
			int lookup = readBits(4);
			if (lookup == 1 || lookup == 2) {
				float minimum = unpack(readBits(32));
				float delta = unpack(readBits(32));
				int valueBits = readBits(4) + 1;
				boolean sequence = readBit() != 0;
				int count = lookup == 1 ? lookupValues(entries) : entries * dimensions;
				int[] multiplicands = new int[count];
				for (int i = 0; i < count; i++)
					multiplicands[i] = readBits(valueBits);
				vectors = new float[entries][dimensions];
				for (int entry = 0; entry < entries; entry++) {
					float last = 0f;
					int divisor = 1;
					for (int i = 0; i < dimensions; i++) {
						int offset = lookup == 1 ? entry / divisor % count : entry * dimensions + i;
						float value = multiplicands[offset] * delta + minimum + last;
						if (sequence)
							last = value;
						vectors[entry][i] = value;
						divisor *= count;
					}
				}
			} else if (lookup != 0) {
				throw new RuntimeException();
			}
		}

		private int lookupValues(int entries) {
			int root = (int) Math.floor(Math.pow(entries, 1.0 / dimensions));
			while (Math.pow(root + 1, dimensions) <= entries)
				root++;
			while (root > 0 && Math.pow(root, dimensions) > entries)
				root--;
			return root;
		}

		private static float unpack(int value) {
			float mantissa = value & 0x1fffff;
			int exponent = (value & 0x7fe00000) >>> 21;
			if (value < 0)
				mantissa = -mantissa;
			return (float) (mantissa * Math.pow(2.0, exponent - 788));
		}

		/**
		 * Nodes are pairs of ints: a child index, or ~entry for a leaf. Each entry takes the
		 * leftmost free codeword of its length.
		 */
		private void buildTree(int[] lengths) {
			int total = 2;
			for (int i = 0; i < lengths.length; i++)
				total += lengths[i];
			tree = new int[2 * total];
			int[] used = {2};
			boolean[] full = new boolean[tree.length / 2];
			for (int entry = 0; entry < lengths.length; entry++)
				if (lengths[entry] > 0)
					insert(0, 1, lengths[entry], entry, used, full);
		}

		private boolean insert(int node, int depth, int length, int entry, int[] used, boolean[] full) {
			if (full[node / 2])
				return false;
			for (int side = 0; side < 2; side++) {
				int child = tree[node + side];
				if (depth == length) {
					if (child == 0) {
						tree[node + side] = ~entry;
						full[node / 2] = isFull(tree[node], full) && isFull(tree[node + 1], full);
						return true;
					}
					continue;
				}
				if (child < 0)
					continue;
				if (child == 0) {
					child = tree[node + side] = used[0];
					used[0] += 2;
				}
				if (insert(child, depth + 1, length, entry, used, full)) {
					full[node / 2] = isFull(tree[node], full) && isFull(tree[node + 1], full);
					return true;
				}
			}
			return false;
		}

		private static boolean isFull(int child, boolean[] full) {
			return child < 0 || child > 0 && full[child / 2];
		}

		final int decodeScalar() {
			int node = 0;
			while (true) {
				int child = tree[node + readBit()];
				if (child < 0)
					return ~child;
				node = child;
			}
		}
	}

	/**
	 * Floor type 1: a piecewise line through points at fixed positions, in the dB scale.
	 */
	private static final class Floor {
		int multiplier;
		int[] positions;
		int[] partitionClasses;
		int[] classDimensions;
		int[] classSubclasses;
		int[] classMasterbooks;
		int[][] subclassBooks;

		Floor() {
			partitionClasses = new int[readBits(5)];
			int maxClass = -1;
			for (int i = 0; i < partitionClasses.length; i++) {
				partitionClasses[i] = readBits(4);
				maxClass = Math.max(maxClass, partitionClasses[i]);
			}
			classDimensions = new int[maxClass + 1];
			classSubclasses = new int[maxClass + 1];
			classMasterbooks = new int[maxClass + 1];
			subclassBooks = new int[maxClass + 1][];
			for (int c = 0; c <= maxClass; c++) {
				classDimensions[c] = readBits(3) + 1;
				classSubclasses[c] = readBits(2);
				if (classSubclasses[c] != 0)
					classMasterbooks[c] = readBits(8);
				subclassBooks[c] = new int[1 << classSubclasses[c]];
				for (int j = 0; j < subclassBooks[c].length; j++)
					subclassBooks[c][j] = readBits(8) - 1;
			}
			multiplier = readBits(2) + 1;
			int rangeBits = readBits(4);
			int count = 2;
			for (int i = 0; i < partitionClasses.length; i++)
				count += classDimensions[partitionClasses[i]];
			positions = new int[count];
			positions[1] = 1 << rangeBits;
			for (int i = 0, at = 2; i < partitionClasses.length; i++)
				for (int j = 0; j < classDimensions[partitionClasses[i]]; j++)
					positions[at++] = readBits(rangeBits);
		}

		/**
		 * The linear curve for n spectral values, or null when the packet leaves the floor unused.
		 */
		final float[] decode(int n) {
			if (readBit() == 0)
				return null;
			int range = new int[] {256, 128, 86, 64}[multiplier - 1];
			int count = positions.length;
			int[] y = new int[count];
			y[0] = readBits(ilog(range - 1));
			y[1] = readBits(ilog(range - 1));
			for (int i = 0, at = 2; i < partitionClasses.length; i++) {
				int c = partitionClasses[i];
				int subBits = classSubclasses[c];
				int value = subBits > 0 ? codebooks[classMasterbooks[c]].decodeScalar() : 0;
				for (int j = 0; j < classDimensions[c]; j++) {
					int book = subclassBooks[c][value & (1 << subBits) - 1];
					value >>>= subBits;
					y[at++] = book >= 0 ? codebooks[book].decodeScalar() : 0;
				}
			}
			boolean[] used = new boolean[count];
			int[] finalY = new int[count];
			used[0] = used[1] = true;
			finalY[0] = y[0];
			finalY[1] = y[1];
			for (int i = 2; i < count; i++) {
				int low = 0;
				int high = 1;
				for (int j = 0; j < i; j++) {
					if (positions[j] < positions[i] && positions[j] > positions[low])
						low = j;
					if (positions[j] > positions[i] && positions[j] < positions[high])
						high = j;
				}
				int predicted = renderPoint(positions[low], finalY[low], positions[high], finalY[high], positions[i]);
				int highRoom = range - predicted;
				int lowRoom = predicted;
				int room = Math.min(highRoom, lowRoom) * 2;
				int value = y[i];
				if (value != 0) {
					used[low] = used[high] = used[i] = true;
					if (value >= room)
						finalY[i] = highRoom > lowRoom ? value - lowRoom + predicted : predicted - value + highRoom - 1;
					else if ((value & 1) != 0)
						finalY[i] = predicted - (value + 1) / 2;
					else
						finalY[i] = predicted + value / 2;
				} else {
					finalY[i] = predicted;
				}
			}
			Integer[] order = new Integer[count];
			for (int i = 0; i < count; i++)
				order[i] = i;
			java.util.Arrays.sort(order, (a, b) -> positions[a] - positions[b]);
			float[] curve = new float[n];
			int lastX = 0;
			int lastY = finalY[order[0]] * multiplier;
			for (int i = 1; i < count; i++) {
				int point = order[i];
				if (!used[point])
					continue;
				int x = positions[point];
				int value = finalY[point] * multiplier;
				renderLine(lastX, lastY, x, value, curve);
				lastX = x;
				lastY = value;
			}
			if (lastX < n)
				renderLine(lastX, lastY, n, lastY, curve);
			return curve;
		}

		private static int renderPoint(int x0, int y0, int x1, int y1, int x) {
			int dy = y1 - y0;
			int offset = Math.abs(dy) * (x - x0) / (x1 - x0);
			return dy < 0 ? y0 - offset : y0 + offset;
		}

		private static void renderLine(int x0, int y0, int x1, int y1, float[] curve) {
			int dy = y1 - y0;
			int dx = x1 - x0;
			if (dx <= 0)
				return;
			int base = dy / dx;
			int step = dy < 0 ? base - 1 : base + 1;
			int remainder = Math.abs(dy) - Math.abs(base) * dx;
			int y = y0;
			int error = 0;
			for (int x = x0; x < x1 && x < curve.length; x++) {
				if (x > x0) {
					error += remainder;
					if (error >= dx) {
						error -= dx;
						y += step;
					} else {
						y += base;
					}
				}
				curve[x] = inverseDb[Math.max(0, Math.min(255, y))];
			}
		}
	}

	/**
	 * Residue types 0, 1 and 2 (the same for one channel as type 1).
	 */
	private static final class Residue {
		int type;
		int begin;
		int end;
		int partitionSize;
		int classifications;
		int classbook;
		int[][] books;

		Residue(int type) {
			if (type > 2)
				throw new RuntimeException();
			this.type = type;
			begin = readBits(24);
			end = readBits(24);
			partitionSize = readBits(24) + 1;
			classifications = readBits(6) + 1;
			classbook = readBits(8);
			int[] cascade = new int[classifications];
			for (int i = 0; i < classifications; i++) {
				int low = readBits(3);
				cascade[i] = (readBit() != 0 ? readBits(5) : 0) << 3 | low;
			}
			books = new int[classifications][8];
			for (int i = 0; i < classifications; i++)
				for (int j = 0; j < 8; j++)
					books[i][j] = (cascade[i] >> j & 1) != 0 ? readBits(8) : -1;
		}

		final void decode(float[] out) {
			int limit = Math.min(end, out.length);
			if (limit <= begin)
				return;
			int partitions = (limit - begin) / partitionSize;
			Codebook classes = codebooks[classbook];
			int perWord = classes.dimensions;
			int[] partitionClass = new int[partitions + perWord];
			for (int pass = 0; pass < 8; pass++) {
				for (int partition = 0; partition < partitions;) {
					if (pass == 0) {
						int word = classes.decodeScalar();
						for (int i = perWord - 1; i >= 0; i--) {
							partitionClass[partition + i] = word % classifications;
							word /= classifications;
						}
					}
					for (int i = 0; i < perWord && partition < partitions; i++, partition++) {
						int book = books[partitionClass[partition]][pass];
						if (book < 0)
							continue;
						Codebook codebook = codebooks[book];
						int offset = begin + partition * partitionSize;
						if (type == 0) {
							int step = partitionSize / codebook.dimensions;
							for (int j = 0; j < step; j++) {
								float[] vector = codebook.vectors[codebook.decodeScalar()];
								for (int k = 0; k < codebook.dimensions; k++)
									out[offset + j + k * step] += vector[k];
							}
						} else {
							for (int j = 0; j < partitionSize;) {
								float[] vector = codebook.vectors[codebook.decodeScalar()];
								for (int k = 0; k < codebook.dimensions && j < partitionSize; k++)
									out[offset + j++] += vector[k];
							}
						}
					}
				}
			}
		}
	}
}
