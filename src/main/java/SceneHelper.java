import java.io.IOException;

/**
 * Static helpers for scene and actor setup. They choose a texture target for a sprite size, flush
 * pending renderables, decode the initial actor list from a bit stream, and copy a 24-byte header
 * from ConnectionState.dataFile into a ByteStream. decodeEntities places the local actor at
 * ResourceCache.activeIndex, then records a state for every other slot.
 */
final class SceneHelper {
	static IntCache cache = new IntCache(73, 3);
	static int readCount;
	public static void clearState(int arg0) {
		if(arg0 != -7174) {
			cache = null;
		}
		lastPending = null;
		cache = null;
	}

	static int decodeCount;
	static GroupCache lastPending;
	static int flushCount;
	static final Texture2D createSprite(int width, int textureTarget, byte arg2, RenderContext context, int pixelFormat, int height) {
		++createCount;
		// The divisor is zero for arg2 from -35 to 49, which throws ArithmeticException.
		int check = 6 % ((arg2 - 7) / 43);
		// Without NPOT support, a size that isn't a power of two in either dimension uses
		// rectangle textures when they are available. Otherwise the texture gets padded sizes from
		// PingWorker.nextPowerOfTwo.
		if(!context.supportsNpotTextures
				&& (!WidgetRenderer.isPowerOfTwo(height, (byte) -104)
						|| !WidgetRenderer.isPowerOfTwo(width, (byte) -115))) {
			if(context.supportsRectangleTextures) {
				return new Texture2D(context, 34037, textureTarget, pixelFormat, height, width, true);
			}
			return new Texture2D(context, textureTarget, pixelFormat, height, width, PingWorker.nextPowerOfTwo((byte) -119, height), PingWorker.nextPowerOfTwo((byte) -115, width), true);
		}
		return new Texture2D(context, 3553, textureTarget, pixelFormat, height, width, true);
	}

	static int fillCount;
	static int wrapCount;
	static int createCount;
	static final void wrapArchive(byte arg0, byte[] bytes) {
		if(arg0 > -110) {
			flushPending(89);
		}
		new ByteStream(bytes);
		++wrapCount;
	}

	static final void flushPending(int arg0) {
		++flushCount;
		if(NodeResolver.cachedRenderable != null) {
			NodeResolver.cachedRenderable.flush((byte) -15);
		}
		if(GameViewport.currentLayer != null) {
			GameViewport.currentLayer.flush((byte) -15);
		}
		// Only arguments above -29 also drop cache. buildScene passes -101, so its flush keeps
		// cache.
		if(arg0 > -29) {
			cache = null;
		}
	}

	static final void decodeEntities(PacketBuffer buffer, int arg1) {
		int flag = client.flowFlag;
		buffer.setBytePosition(8);
		++decodeCount;
		int index = ResourceCache.activeIndex;
		PlayerList.players[index] = MipmapGenerator.lastTexture = new ActorEntity();
		ActorEntity actor = MipmapGenerator.lastTexture;
		actor.slotIndex = index;
		int encoded = buffer.getBits(0, 30);
		// The shift counts reduce to 28 and 14: the level comes from the top bits, x from the
		// middle 14-bit field and y from the low 14 bits.
		byte level = (byte) (encoded >> -198147716);
		int localX = (0xfffcefa & encoded) >> 934618990;
		int localY = 16383 & encoded;
		actor.pathX[0] = localX + -WorldOrigin.baseX;
		// The shift counts reduce to 9 and 8, giving pathX * 512 plus size * 256. frameIndex below
		// is built the same way from pathZ.
		actor.colorValue = (actor.pathX[0] << 2093715081) - -(actor.getSize(-25747) << -1815893208);
		actor.pathZ[0] = localY + -ModelDecoder.releaseCount;
		actor.frameIndex = (actor.pathZ[0] << 1299427689) - -(actor.getSize(-25747) << -1040286264);
		actor.layerType = level;
		ConfigEntry.createCount = level;
		WorldState.plane = level;
		if(ModelDecoder.entries[index] != null) {
			actor.decodeUpdate(arg1 ^ 0x2f, ModelDecoder.entries[index]);
		}
		// PlayerList is reset to hold only the local actor.
		PlayerList.count = 0;
		PlayerList.indices[PlayerList.count++] = index;
		PathCounters.values[index] = 0;
		LocationSpawn.frameCounter = 0;
		int i = arg1;
		// while the flow flag is set, the first pass skips the bound check
		boolean check = flag == 0;
		while(true) {
			if(!check || i < 2048) {
				check = true;
				if(~i != ~index) {
					// Each other slot reads 18 bits: the top 2 bits, 8 bits from bit 8, and the
					// low 8 bits. These are repacked with shifts of 28 and 14, the same layout
					// decodeTile uses for a removed actor's record.
					int encodedData = buffer.getBits(0, 18);
					int x = encodedData >> 1872805968;
					int y = 255 & encodedData >> -162903288;
					int extra = encodedData & 255;
					ActorRecord state = ObjectEntry.records[i] = new ActorRecord();
					state.packedPosition = (extra + ((x << -1481396580) + (y << 626445742)));
					state.targetId = -1;
					state.hidden = false;
					state.direction = 0;
					Rasterizer.lookup[LocationSpawn.frameCounter++] = i;
					PathCounters.values[i] = 0;
				}
				i++;
				continue;
			}
			break;
		}
		buffer.alignToByte(-97);
	}

	static final void readHeader(ByteStream stream, int arg1) {
		int flag1 = client.flowFlag;
		readCount++;
		byte[] data = new byte[24];
		if(ConnectionState.dataFile != null) {
			try {
				ConnectionState.dataFile.seek((byte) -110, 0L);
				ConnectionState.dataFile.read(-118, data);
				int index = 0;
				// an all-zero header counts as missing
				boolean check = flag1 == 0;
				while(true) {
					// ~index <= -25 means index has reached 24, so a header of 24 zero bytes
					// throws IOException here.
					if(check && ~index <= -25) {
						throw new IOException();
					}
					check = true;
					if(data[index] != 0 && flag1 == 0) {
						break;
					}
					index++;
				}
			} catch(Exception exception) {
				// Any failure, that one included, fills the header with -1 bytes. With no data
				// file the header stays all zero.
				int i = 0;
				while(true) {
					if(i < 24) {
						data[i] = (byte) -1;
						i++;
						continue;
					}
					break;
				}
			}
		}
		if(arg1 != 28380) {
			lastPending = null;
		}
		stream.putBytes(24, 0, 29986, data);
	}

	public SceneHelper() {}
}
