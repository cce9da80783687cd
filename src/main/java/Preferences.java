/**
 * The player's preferences, kept in the cache folder's file "preferences" in the layout of
 * ActorState.writeState. The fields that layout lacks (terrainBlending, loadingScreen, the toolkit
 * and preset state) hold for the session only.
 */
final class Preferences extends ActorState {
	static Preferences instance = new Preferences();
	boolean terrainBlending;
	boolean loadingScreen;
	int savedToolkit;
	int presetState;
	boolean toolkitOneFlagged;
	boolean toolkitTwoFlagged;
	boolean toolkitThreeFlagged;
	// Session-only as well: nothing in the saved layout holds them.
	boolean switchInPlace;
	boolean lowDetail;
	boolean simpleMode;
	int weights;
	int buildArea;
	/** Camera zoom resets snap to a step instead of easing (LightingState, ModelData). */
	boolean snapScale;
	/** Locs placed while set are placed whatever the plane filter (ProducingGraphicsBuffer). */
	boolean forced;
	boolean stereo = true;
	/** Builds the scene with the second table of view ranges (SharedResources.alternateCounts); no option sets it yet. */
	boolean alternateMipmaps;
	/** Locs marked hiddenOnDetail are left out on toolkits with detailed models (TileDrawer). */
	boolean lowDetailModels;

	/** Reads the saved record; a missing or unreadable file, or another version, keeps the defaults. */
	static final void load(Platform platform) {
		Preferences preferences = new Preferences();
		FileHandle file = null;
		try {
			Connection request = platform.openCacheFile(true, -25857, "preferences");
			file = (FileHandle) waitFor(request);
			if (file != null) {
				byte[] data = new byte[(int) file.getLength(0)];
				int read = 0;
				while (read < data.length) {
					int count = file.read(data, (byte) -69, read, data.length - read);
					if (count < 0) {
						break;
					}
					read += count;
				}
				if (read == data.length) {
					preferences.readState(new ByteStream(data));
				}
			}
		} catch (Exception ignored) {
			preferences = new Preferences();
		}
		close(file);
		instance = preferences;
		// The same object under the names that other files read it by.
		WorldState.settings = ClientConfig.instance = preferences;
	}

	final void save(int check, Platform platform) {
		ByteStream buffer = new ByteStream(64);
		writeState(buffer, (byte) 127);
		FileHandle file = null;
		try {
			file = (FileHandle) waitFor(platform.openCacheFile(false, -25857, "preferences"));
			if (file != null) {
				file.seek(0L, 0);
				file.write(buffer.data, 0, 0, buffer.position);
			}
		} catch (Exception ignored) {
		}
		close(file);
	}

	/** Writes the record a last time before a standalone client exits. */
	static final void shutdown(int check) {
		if (instance != null && Platform.instance != null) {
			instance.save(0, Platform.instance);
		}
	}

	/** The build area, 0 to 2 (script op 6036). */
	final void setBuildArea(boolean check, int level) {
		buildArea = level;
	}

	final void setRemoveRoofs(boolean remove, byte check) {
		removeRoofs = remove;
	}

	final boolean isRemoveRoofs(int toolkit, boolean check) {
		return removeRoofs;
	}

	// TileDrawer's name for isEnabled.
	final boolean checkOption(int toolkit, int check) {
		return isEnabled(toolkit, check);
	}

	/** Whether every plane is drawn, roofs included (the opposite of removeRoofs). */
	final boolean isEnabled(int toolkit, int check) {
		return !removeRoofs;
	}

	/** The detail preset last applied (7000, 7007): presetState, 0 when the settings were changed by hand. */
	final int getPresetLevel(int check) {
		return presetState;
	}

	/** The lowest detail for the slowest machines (7001). */
	final void applyMinimumPreset(int check) {
		applyPreset(1, false, false, 0, 0, 0);
		removeRoofs = true;
	}

	/** Low detail (7002). */
	final void applyLowPreset(boolean check) {
		applyPreset(2, false, true, 0, 1, 1);
	}

	/** Medium detail (7003). */
	final void applyMediumPreset(int check) {
		applyPreset(3, true, true, 1, 2, 2);
	}

	/** High detail (7004). */
	final void applyHighPreset(int check) {
		applyPreset(4, true, true, 2, 2, 3);
	}

	/**
	 * Sets the detail options together: rich turns on the costlier effects, textured the texture
	 * and ground options, level the water and toolkit levels (0 to 2), particles the particle
	 * setting and distance the draw distance and skybox detail.
	 */
	private final void applyPreset(int preset, boolean rich, boolean textured, int level, int particles, int distance) {
		presetState = preset;
		groundDecoration = textured;
		detailedTextures = textured;
		idleAnimations = rich;
		flickeringLights = rich;
		fog = textured;
		characterShadows = textured;
		sceneryShadows = rich;
		groundBlending = textured;
		terrainBlending = textured;
		lightingDetail = rich;
		hdTextures = rich;
		mapSceneryDetail = textured;
		waterDetail = level;
		particleSetting = particles;
		drawDistance = distance;
		skyboxDetail = distance;
		setLevelValue(RendererInfo.type, (byte) -100, level);
	}

	/** The level that 6011 sets for a toolkit (6139). */
	final int getToolkitLevel(int toolkit, boolean check) {
		return getLevelValue(toolkit, (byte) 91);
	}

	/** The keyed level of getLevelValue, asked for with the key last. */
	final int getValue(int check, int key) {
		return getLevelValue(key, (byte) 91);
	}

	/** The reverse of writeState; a record of another version leaves every field as it is. */
	private final void readState(ByteStream buffer) {
		if (buffer.readUnsignedByte((byte) 0) != 22) {
			return;
		}
		brightness = buffer.readUnsignedByte((byte) 0);
		removeRoofs = buffer.readUnsignedByte((byte) 0) == 1;
		groundDecoration = buffer.readUnsignedByte((byte) 0) == 1;
		detailedTextures = buffer.readUnsignedByte((byte) 0) == 1;
		idleAnimations = buffer.readUnsignedByte((byte) 0) == 1;
		buffer.readUnsignedByte((byte) 0);
		flickeringLights = buffer.readUnsignedByte((byte) 0) == 1;
		fog = buffer.readUnsignedByte((byte) 0) == 1;
		characterShadows = buffer.readUnsignedByte((byte) 0) == 1;
		valueP = buffer.readUnsignedByte((byte) 0);
		easeCount = buffer.readUnsignedByte((byte) 0);
		flagT = buffer.readUnsignedByte((byte) 0) == 1;
		flagO = buffer.readUnsignedByte((byte) 0) == 1;
		sceneryShadows = buffer.readUnsignedByte((byte) 0) == 1;
		groundBlending = buffer.readUnsignedByte((byte) 0) == 1;
		waterDetail = buffer.readUnsignedByte((byte) 0);
		lightingDetail = buffer.readUnsignedByte((byte) 0) == 1;
		soundEffectVolume = buffer.readUnsignedByte((byte) 0);
		musicVolume = buffer.readUnsignedByte((byte) 0);
		areaSoundVolume = buffer.readUnsignedByte((byte) 0);
		voiceVolume = buffer.readUnsignedByte((byte) 0);
		soundtrackVolume = buffer.readUnsignedByte((byte) 0);
		fullscreenWidth = buffer.readUnsignedShort((byte) 0);
		fullscreenHeight = buffer.readUnsignedShort((byte) 0);
		// the window mode byte belongs to WindowMode and is not read back here
		buffer.readUnsignedByte((byte) 0);
		favouriteWorld = buffer.readInt((byte) 0);
		displayMode = buffer.readUnsignedByte((byte) 0);
		mapSceneryDetail = buffer.readUnsignedByte((byte) 0) == 1;
		checked = buffer.readUnsignedByte((byte) 0) == 1;
		particleSetting = buffer.readUnsignedByte((byte) 0);
		hdTextures = buffer.readUnsignedByte((byte) 0) == 1;
		chatEffects = buffer.readUnsignedByte((byte) 0) == 1;
		performanceLevel = buffer.readUnsignedByte((byte) 0);
		ambientSounds = buffer.readUnsignedByte((byte) 0) == 1;
		skyboxDetail = buffer.readUnsignedByte((byte) 0);
		drawDistance = buffer.readUnsignedByte((byte) 0);
		lobbyMusic = buffer.readUnsignedByte((byte) 0) == 1;
		valueY = buffer.readUnsignedByte((byte) 0);
		sampleLevel = buffer.readUnsignedByte((byte) 0);
		interfaceVolume = buffer.readUnsignedByte((byte) 0);
	}

	/** The result of a platform request once it is done, or null if it failed. */
	private static Object waitFor(Connection request) throws InterruptedException {
		while (request.status == 0) {
			Thread.sleep(1L);
		}
		return request.status == 1 ? request.result : null;
	}

	private static void close(FileHandle file) {
		try {
			if (file != null) {
				file.close((byte) 106);
			}
		} catch (Exception ignored) {
		}
	}

	/** Whether the toolkit's level (6011) is the highest a preset gives, 2. */
	final boolean isHighDetail(int toolkit, byte check) {
		return getLevelValue(toolkit, (byte) 91) >= 2;
	}

	/** 2 with scenery shadows, 1 with only character shadows, else 0. */
	final int getShadowLevel(boolean check, int toolkit) {
		return sceneryShadows ? 2 : characterShadows ? 1 : 0;
	}

	/** Whether the planes above the player are left out (removeRoofs): the view then starts at plane 0 and draws no fog colour. */
	final boolean isUnderground(int toolkit, int check) {
		return isRemoveRoofs(toolkit, true);
	}

	/** Flags by key (OptionKeys) that the saved layout lacks; session only. */
	int keyFlags;

	final boolean isSet(int key, int check) {
		return (keyFlags & 1 << key) != 0;
	}
}
