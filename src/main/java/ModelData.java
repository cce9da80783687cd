/**
 * Parses text as a signed integer in radix 2 to 36, eases the camera zoom, and carries
 * per-instance actor and voice fields that releaseStream partly clears. smoothZoom acts only when
 * ZoomState.adjusted is unset, then sets it and flags a redraw.
 */
final class ModelData extends CacheNode2 {
	/** The step StatTracker.sharedFlag drifts by, turning at ±40. */
	static int sharedFlagStep = 1;
	/** Press point y relative to the dragged widget. */
	static int offsetY;
	int pathStep;
	static int releaseCalls = 0;
	SampleVoice animator;
	ModelLoader6 sceneRef;
	ChannelDecoder renderState;
	int targetX;
	int tileIndex;
	int targetY;
	ByteRangeBuffer bounds;
	int targetZ;
	int chatTimer;
	int textCycle;
	int hitPoints;
	int maxHitPoints;
	int combatLevel;
	int xOffset;
	int yOffset;
	int sequenceId;
	int spotAnimId;
	int facing;
	int stateTicks;
	static int zoomCalls = 0;
	static int lastUpdate;
	int spotAnim;
	// The MIDI note state that MidiSynth and StreamSource keep per voice.
	int channel;
	int position;
	int amplitude;
	int step;
	int bankKey;
	int volume;
	int velocity;
	int filterIndex;
	int envelopeTime;
	int envelopeIndex;
	int filterTime;
	int ticks;
	int vibratoPhase;
	int slidePhase;

	static KeyRecord[] cache8 = new KeyRecord[75];
	static boolean zoomFlag = false;
	static int[] scratch = new int[32];
	static int cullCount = 0;
	static int nextSerial = 1;
	static int parseCalls = 0;

	static final int parseRadixInt(boolean secure, int radix, String text, byte variant) {
		boolean flowFlag = client.controlFlag != 0;
		++parseCalls;
		if (radix < 2 || radix > 36) throw new IllegalArgumentException("Invalid radix:" + radix);
		int value = 0;
		boolean valid = false;
		boolean negative = false;
		// Throws ArithmeticException unless variant is at most -121 or at least -23, where
		// (variant + 72) / 49 is nonzero.
		int guard = -113 / ((variant - -72) / 49);
		int length = text.length();
		// a set control flag skips the bound check on the first character
		boolean skipCheck = flowFlag;
		for (int i = 0; skipCheck || length > i; i++) {
			skipCheck = false;
			int c = text.charAt(i);
			// Only at index 0: '-' (45) sets negative, and '+' (43) is skipped when secure is set.
			if (~i == -1) {
				if (c == 45) {
					negative = true;
					if (flowFlag) {
						throw new NumberFormatException();
					}
					continue;
				}
				if (~c == -44 && secure && !flowFlag)
					continue;
			}
			// Maps '0'-'9', 'A'-'Z' and 'a'-'z' to 0-35, e.g. 'F' (70) to 15; other characters
			// throw.
			if (~c <= -49 && c <= 57) c -= 48;
			else if (~c <= -66 && ~c >= -91) {
				c -= 55; // 65-55 =10
				if (flowFlag) c -= 48;
			}
			else if (c < 97 || ~c < -123) throw new NumberFormatException();
			else {
				c -= 87; // 97-87
				if (flowFlag) c -= 103;
			}

			if (~radix >= ~c) throw new NumberFormatException();
			// Negative numbers accumulate negative digits so Integer.MIN_VALUE fits; the division
			// check catches wrap-around. "-12" in radix 10 runs 0, -1, -12.
			if (negative) c = -c;
			int newValue = c - -(value * radix);
			if (newValue / radix != value) throw new NumberFormatException();
			value = newValue;
			valid = true;
		}
		// Empty text, or a lone sign, throws.
		if (!valid) throw new NumberFormatException();
		return value;
	}

	public static void clearCaches(int check) {
		cache8 = null;
		scratch = null;
		if (check != 15284) {
			clearCaches(-30);
		}
	}

	static final void smoothZoom(int check) {
		++zoomCalls;
		if (ZoomState.adjusted) return;
		ZoomState.adjusted = true;
		if (Preferences.instance.snapScale) {
			// Drops fade by 65 and clears its low seven bits, e.g. 200 gives 135 then 128.
			RenderCacheEntry.fade = (-65 + (int) RenderCacheEntry.fade) & ~0x7f;
			if (client.controlFlag != 0) {
				CameraZoom.offset += (-24.0F - CameraZoom.offset) / 2.0F;
			}
		} else CameraZoom.offset += (-24.0F - CameraZoom.offset) / 2.0F;
		RedrawState.pending = true;
		// Throws for check from -33 to 77, after the zoom state has changed.
		int guard = -9 % ((check - 22) / 56);
	}

	final void releaseStream(int variant) {
		if (variant != 48)
			pathStep = 119;
		animator = null;
		bounds = null;
		sceneRef = null;
		++releaseCalls;
		renderState = null;
	}

}
