/**
 * Holds one positioned source's state id, visibility, width, baseY and bounds, copied from one of
 * three definitions: an ObjectDefinition4 in locSet, an Npc in locDef, or an ActorEntity in
 * definition. spawn creates the entry and files it in the list or pool for its kind, and
 * refreshState later recopies the fields from the same source. toCp1252Byte and gcd are standalone
 * helpers, and gcd and clearRenderer both clear the static activeRenderer.
 */
final class LocationSpawn extends CacheNode2 {

	// Re-reads the state, size and visibility from whichever source is set and drops the cached sound when they change.
	final void refreshState(byte arg0) {
		// Every early exit below is taken only while client.flowFlag is 0; with other values a
		// branch runs on into the next source's code.
		int tick = client.flowFlag;
		updateCount++;
		// Callers pass -125, which leaves yaw unchanged and makes the calls below receive 15 and
		// 123.
		if(arg0 != -125) {
			this.yaw = -106;
		}
		int previousState = this.stateId;
		boolean previousVisible = this.visibleFlag;
		update: {
			// locSet wins, then locDef, then definition; with none of them set, nothing changes.
			if(this.locSet == null) {
				if(this.locDef == null) {
					if(this.definition == null) {
						break update;
					}

					this.stateId = ModelData2.selectAnimation(this.definition, arg0 + 140);
					// Java keeps only the low five bits of a shift count, so every large shift
					// constant in this class shifts by 9: lastState 3 gives 1536.
					this.width = this.definition.lastState << -847016151;
					this.baseY = this.definition.opacity;
					this.visibleFlag = this.definition.wasFlagged;
					if(tick == 0) {
						break update;
					}
				}

				int state = LocPlacement.getPlaneLevel(arg0 ^ 0xfffffff8, this.locDef);
				// An unchanged NPC state leaves the other fields as they were.
				if(state == previousState) {
					break update;
				}

				this.stateId = state;
				ObjectDefinition3 info = this.locDef.definition;
				if(info.modelIds != null) {
					info = info.setPlacementFlag(ParticleEmitter2.lastEffect, (byte)-32);
				}

				// A null variant falls back to the base definition's flag, with width and baseY
				// set to 0.
				if(info == null) {
					this.visibleFlag = this.locDef.definition.ignoreClipping;
					this.width = 0;
					this.baseY = 0;
					if(tick == 0) {
						break update;
					}
				}

				this.width = info.soundDistance << 823137801;
				this.baseY = info.lightIntensity;
				this.visibleFlag = info.ignoreClipping;
				if(tick == 0) {
					break update;
				}
			}

			ObjectDefinition4 definition = this.locSet.hasModelId(-1, ParticleEmitter2.lastEffect);
			// With no variant the source is switched off: stateId -1, no waypoints and zero sizes.
			if(definition == null) {
				this.maxX = 0;
				this.stateId = -1;
				this.minX = 0;
				this.baseY = 0;
				this.visibleFlag = false;
				this.waypoints = null;
				this.width = 0;
				this.clipped = false;
				if(tick == 0) {
					break update;
				}
			}

			this.maxX = definition.ambientMaxDelay;
			this.minX = definition.ambientMinDelay;
			this.waypoints = definition.additionalModelIds;
			this.visibleFlag = definition.hasWall;
			this.clipped = definition.isSolid;
			this.baseY = definition.alpha;
			this.stateId = definition.modelId;
			this.width = definition.ambientRange << -1162158679;
		}

		if((this.stateId != previousState || this.visibleFlag != previousVisible) && this.sampleVoice != null) {
			TerrainLighter.sharedCache.release(this.sampleVoice);
			this.modelCache = null;
			this.sampleVoice = null;
			this.pendingNode = null;
		}
	}

	public static void clearRenderer(int arg0) {
		activeRenderer = null;
		// Any other argument also runs toCp1252Byte with arg1 -14, and through it gcd.
		if(arg0 != -1162158679) {
			toCp1252Byte('\uff8c', -14);
		}
	}

	// Maps a character to its Windows-1252 byte, or '?' when it has none.
	static final byte toCp1252Byte(char ch, int arg1) {
		int tick = client.flowFlag;
		calls++;
		// Any arg1 but 2174 runs gcd with a byte above -107, which nulls activeRenderer.
		if(arg1 != 2174) {
			gcd(-109, (byte)44, 47);
		}

		// Only chars outside 1..127 and 160..255 reach the table; chars inside those ranges return
		// (byte)ch, so 233 gives -23. Char 0 ends as 63.
		if(tick == 0 && (~ch >= -1 || ~ch <= -129) && (~ch > -161 || ch > 255)) {
			if(ch == 8364) {
				return -128;
			}
			else if(~ch == -8219) {
				return -126;
			}
			else {
				if(ch == 402) {
					return -125;
				}
				else if(ch == 8222) {
					return -124;
				}
				else if(~ch == -8231) {
					return -123;
				}
				else if(ch == 8224) {
					return -122;
				}
				else if(ch == 8225) {
					return -121;
				}
				else if(ch == 710) {
					return -120;
				}
				else if(~ch == -8241) {
					return -119;
				}
				else if(ch == 352) {
					return -118;
				}
				else if(ch == 8249) {
					return -117;
				}
				else if(~ch == -339) {
					return -116;
				}
				else if(ch == 381) {
					return -114;
				}
				else if(ch == 8216) {
					return -111;
				}
				else if(ch == 8217) {
					return -110;
				}
				else if(ch == 8220) {
					return -109;
				}
				else if(ch == 8221) {
					return -108;
				}
				else if(ch == 8226) {
					return -107;
				}
				else if(~ch == -8212) {
					return -106;
				}
				else if(ch == 8212) {
					return -105;
				}
				else if(ch == 732) {
					return -104;
				}
				else if(~ch == -8483) {
					return -103;
				}
				else if(~ch == -354) {
					return -102;
				}
				else if(~ch == -8251) {
					return -101;
				}
				else if(~ch == -340) {
					return -100;
				}
				else if(ch == 382) {
					return -98;
				}
				else {
					return (byte)(ch == 376?-97:63);
				}
			}
		}
		else {
			return (byte)ch;
		}
	}

	/**
	 * Only the first non-null of objectDef, npc and actor is used; with enabled false or all three
	 * null, the new object is never stored.
	 */
	static final void spawn(ActorEntity actor, int index, Npc npc, int x, ObjectDefinition4 objectDef, int rotation, boolean enabled, int y) {
		spawnCount++;
		LocationSpawn spawn = new LocationSpawn();
		if(enabled) {
			spawn.index = index;
			spawn.baseX = x << 290262441;
			spawn.yaw = y << -279893335;
			if(objectDef != null) {
				spawn.locSet = objectDef;
				int sizeX = objectDef.sizeX;
				int sizeY = objectDef.sizeY;
				// Rotated by a quarter turn: the sides swap.
				if(rotation == 1 || ~rotation == -4) {
					sizeY = objectDef.sizeX;
					sizeX = objectDef.sizeY;
				}

				spawn.visibleFlag = objectDef.hasWall;
				// The + binds before <<, so x 10 and sizeX 2 give (10 + 2) << 9 = 6144.
				spawn.screenX = x + sizeX << 1381170505;
				spawn.waypoints = objectDef.additionalModelIds;
				spawn.maxX = objectDef.ambientMaxDelay;
				spawn.minX = objectDef.ambientMinDelay;
				spawn.width = objectDef.ambientRange << 1966009641;
				spawn.baseY = objectDef.alpha;
				spawn.clipped = objectDef.isSolid;
				spawn.stateId = objectDef.modelId;
				spawn.plane = sizeY + y << 436012361;
				if(objectDef.modelIds != null) {
					spawn.hasTransform = true;
					// With -125 yaw is kept and refreshState reads straight from locSet, replacing
					// the values above with the variant's.
					spawn.refreshState((byte)-125);
				}

				if(spawn.waypoints != null) {
					// minX 100 and maxX 300 give 100 to 299; equal bounds give minX.
					spawn.randomOffset = spawn.minX + (int)(Math.random() * (spawn.maxX - spawn.minX));
				}

				LocSpawn.sharedBuffer.append(spawn, 31316);
			}
			else if(npc != null) {
				spawn.locDef = npc;
				ObjectDefinition3 info = npc.definition;
				if(info.modelIds != null) {
					spawn.hasTransform = true;
					info = info.setPlacementFlag(ParticleEmitter2.lastEffect, (byte)-32);
				}

				// A null variant still appends the spawn, with only locDef and hasTransform set.
				if(info != null) {
					spawn.screenX = x + info.modelSelector << 1463598569;
					spawn.plane = y + info.modelSelector << 1883873417;
					spawn.stateId = LocPlacement.getPlaneLevel(115, npc);
					spawn.visibleFlag = info.ignoreClipping;
					spawn.width = info.soundDistance << 335946153;
					spawn.baseY = info.lightIntensity;
				}

				TerrainRenderer2.stateHolder.append(spawn, 31316);
			}
			else if(actor != null) {
				spawn.definition = actor;
				// x - -scale is x + scale.
				spawn.screenX = x - -actor.getScale(-25747) << -1132092919;
				spawn.plane = y + actor.getScale(-25747) << 1415485737;
				spawn.stateId = ModelData2.selectAnimation(actor, 15);
				spawn.visibleFlag = actor.wasFlagged;
				spawn.width = actor.lastState << -1250413303;
				spawn.baseY = actor.opacity;
				TileSlot2.pool.put(actor.hashKey, 115, spawn);
			}

		}
	}

	/**
	 * Euclid's algorithm with the larger argument first: (12, b, 18) steps 18,12 to 12,6 to 6,0
	 * and returns 6. (-109, b, 47) returns -1 because % keeps the dividend's sign.
	 */
	static final int gcd(int arg0, byte arg1, int arg2) {
		int tick = client.flowFlag;
		if(~arg0 > ~arg2) {
			int swap = arg0;
			arg0 = arg2;
			arg2 = swap;
		}

		gcdCalls++;
		boolean checkDone;
		// When checkDone is false, the first pass takes a remainder before testing arg2 for zero.
		if(arg1 > -107) {
			activeRenderer = null;
			checkDone = tick == 0;
		}
		else {
			checkDone = true;
		}

		while(true) {
			if(checkDone) {
				if(arg2 == 0) {
					return arg0;
				}

				checkDone = false;
				continue;
			}

			int remainder = arg0 % arg2;
			arg0 = arg2;
			arg2 = remainder;
			checkDone = true;
		}
	}

	public LocationSpawn() {}

	int[] waypoints;
	boolean clipped;
	int minX;
	int maxX;
	int offset = 0;
	int randomOffset;
	int stateId;
	boolean visibleFlag;
	int width;
	static int charCount;
	SceneNode sceneNode;
	int index;
	int yaw;
	int plane;
	int baseX;
	ByteRangeBuffer modelCache;
	ObjectDefinition4 locSet;
	SceneNode pendingNode;
	int baseY;
	static Canvas3 activeRenderer;
	static int frameCounter = 0;
	static int lookupCount2 = 0;
	ByteRangeBuffer animator;
	SampleVoice cacheEntry;
	ActorEntity definition;
	SampleVoice sampleVoice;
	Npc locDef;
	static int calls;
	static int gcdCalls;
	static int updateCount;
	static int spawnCount;
	static int seedValue = 1401;
	int screenX;
	boolean hasTransform;
	// An NPC or player emitter's movement: 0 hidden, 1 standing, 2 walking, 3 running.
	int movementState;
}
