/**
 * An inclusive box from minX..maxX by minY..maxY tagged with an origin value, plus a second range
 * held in offsetY, sizeX, offsetX and sizeY. writeOffsets and writeBounds fill the same 3-int
 * array from a point, and on indices 1 and 2 each undoes the other's shift. A string hash and a
 * login-reset routine live here as static helpers. Each method bumps its own static counter.
 */
final class CollisionBox extends CacheNode2 {
	int offsetY;
	int sizeX;
	private int maxY;
	private int minX;
	private int minY;
	int offsetX;
	int sizeY;
	private int originX;
	private int maxX;
	static int resetCount;
	static int markCount;
	static int writeCount;
	static int containCount;
	static int boundsCalls;
	static int offsetCalls;
	static int overlapCalls;
	static int lookupCount;

	static boolean enabled = true;

	final void writeOffsets(int arg0, int arg1, int[] arg2, byte arg3) {
		// Result: [originX, arg0 + minX - offsetY, arg1 - offsetX + minY]. With minX 10, offsetY 4
		// and arg0 3, index 1 is 9.
		arg2[2] = arg1 - (offsetX + -minY);
		writeCount++;
		arg2[1] = arg0 + (minX + -offsetY);
		arg2[0] = originX;
		if (arg3 != 86) {
			hashString(false, null);
		}
	}

	final boolean containsPoint(int arg0, boolean arg1, int arg2) {
		containCount++;
		if (!arg1) {
			offsetY = -1;
		}
		// All four edges count as inside.
		if (arg0 >= minX && arg0 <= maxX && arg2 >= minY && maxY >= arg2) {
			return true;
		}
		return false;
	}

	final void writeBounds(int arg0, int arg1, int[] arg2, boolean arg3) {
		if (arg3) {
			minX = -45;
		}
		// Index 1 becomes arg0 - minX + offsetY: fed the 9 from writeOffsets with the same box, it
		// gives back 3.
		arg2[0] = 0;
		arg2[2] = -minY + offsetX + arg1;
		offsetCalls++;
		arg2[1] = arg0 + -minX + offsetY;
	}

	static final void markVisible(ObjectDefinition arg0, int arg1) {
		markCount++;
		if (TierTwoCheck.anchorValue == arg0.exactAnchor) {
			TextureLoader.flags[arg0.defaultValue] = true;
		}
		if (arg1 != 0) {
			resetState(40);
		}
	}

	final boolean overlaps(int arg0, int arg1, int arg2, int arg3) {
		overlapCalls++;
		if (arg1 != -1368) {
			return true;
		}
		// ~a == ~b means a == b and ~a <= ~b means a >= b, so this is an inclusive box test that
		// also requires arg3 to equal originX. Any check value other than -1368 returns true at
		// once.
		if (~arg3 == ~originX && arg0 >= minX && ~maxX <= ~arg0
				&& ~minY >= ~arg2 && ~arg2 >= ~maxY) {
			return true;
		}
		return false;
	}

	static final long hashString(boolean arg0, String arg1) {
		int controlFlag = client.controlFlag;
		parseCount++;
		int length = arg1.length();
		long hash = 0L;
		if (arg0) {
			enabled = false;
		}
		int index = 0;
		int flag;
		if (controlFlag != 0) {
			flag = 0;
		} else {
			flag = 1;
		}
		// Computes hash = hash * 31 + ch over the characters.
		while (true) {
			if (flag != 0) {
				if (~length >= ~index) {
					return hash;
				}
				flag = 0;
				continue;
			}
			// A long shift uses only the low six bits of its distance, so this shifts by 5, and
			// hash * 32 - hash + ch follows. For "ab": 97, then 97 * 31 + 98 = 3105.
			hash = arg1.charAt(index) + -hash
					+ (hash << 548812997);
			index++;
			flag = 1;
		}
	}

	static int parseCount;

	final boolean withinRange(int arg0, int arg1, byte arg2) {
		boundsCalls++;
		if (arg2 > -57) {
			return false;
		}
		// Decoded, the test is offsetY <= arg0 <= sizeX and offsetX <= arg1 <= sizeY, with both
		// ends inclusive.
		if (~arg0 <= ~offsetY && sizeX >= arg0 && ~offsetX >= ~arg1
				&& ~sizeY <= ~arg1) {
			return true;
		}
		return false;
	}

	CollisionBox(int originX, int minX, int minY, int maxX, int maxY,
			int offsetY, int offsetX, int sizeX, int sizeY) {
		this.sizeY = sizeY;
		this.maxX = maxX;
		this.maxY = maxY;
		this.minX = minX;
		this.minY = minY;
		this.offsetY = offsetY;
		this.sizeX = sizeX;
		this.originX = originX;
		this.offsetX = offsetX;
	}

	static final void resetState(int arg0) {
		resetCount++;
		// Login goes back to step 1 with no option chosen before any saved token is looked at.
		LoginScreen.step = 1;
		LoginRequest.loginOption = -1;
		if (arg0 != 29423) {
			enabled = true;
		}
		long unused = 0L;
		if (SessionStore.savedToken != null) {
			// The token is URL-decoded, then base64-decoded, then read as two longs in order: a
			// name key, and a second value kept in SpriteData.lastKey.
			ByteStream stream = new ByteStream(RenderUtil.decodeBase64(
					(byte) 8, PixelRenderer.urlDecode(
							SessionStore.savedToken, (byte) -119)));
			long key = stream.readLong(arg0 ^ 0x7285);
			SpriteData.lastKey = stream.readLong(arg0 ^ 0x729e);
			// With a token and a zero control flag, login runs at once with the decoded name and
			// the Canvas3 reset is skipped.
			if (client.controlFlag == 0) {
				LoginScreen.login(arg0 - 29424,
						NameCodec.decodeName(key, arg0 ^ 0x72b5), "", true);
				return;
			}
		}
		Canvas3.reset(35, 104);
	}
}
