/*
 * Runs a GL program for water surfaces, loaded in the constructor from the
 * "gl"/"transparent_water" file only when the water settings report loaded and the context
 * supports programs. handleToggle binds and enables the program, handleTriple binds a texture and
 * sets local parameter 0 from the engine's animation time, handleBoolean sets the combine mode,
 * and handleAction unbinds and disables it again. isReady reports whether a program was loaded.
 * The static reloadPrograms closes the cached voice entries and rebuilds group-related state.
 */
import jaggl.OpenGL;

final class WaterProgram extends PacketHandler {
	private BrowserLauncher2 program;
	static int applyParamsCount;
	static int updateCount;
	static int frameCount = 0;
	private RenderContext engine;
	private LandscapeLoader settings;
	static int enableCount;
	static int disableCount;
	static int loadCheckCount;
	static int applyCount;
	static int bindCount;
	static int stateCode;
	static boolean reloadPending = false;

	final void handleWithArg(int value, int offset, Texturable slot) {			
		applyCount++;
		if (offset != 8) {
			reloadPrograms(false, (byte) 50);	
		}
		
	}
	
	final void handleTriple(int check, int first, int second) {
		int frame;
		if (settings.usesAlternate) {
			// Phase cycles through 0..1 every 4000 time units; animationTime 5000 gives 0.25. With
			// the expected check of -16595, bindTexture receives -2, the same as in the other
			// branch.
			float phase = this.engine.animationTime % 4000 / 4000.0F;
			this.engine.bindTexture(settings.overlayBlock, check + 16593);
			OpenGL.glProgramLocalParameter4fARB(34336, 0, phase, 0.0F, 0.0F, 1.0F);
			if (client.controlFlag != 0) {
				frame = this.engine.animationTime % 4000 * 16 / 4000;
				this.engine.bindTexture(settings.sectionsAlt[frame], -2);
				OpenGL.glProgramLocalParameter4fARB(34336, 0, 0.0F, 0.0F, 0.0F, 1.0F);
			}
		} else {
			// frame steps through 0..15 over each 4000 units (animationTime 5000 gives 4), so
			// sectionsAlt needs at least 16 entries.
			frame = this.engine.animationTime % 4000 * 16 / 4000;
			this.engine.bindTexture(settings.sectionsAlt[frame], -2);
			OpenGL.glProgramLocalParameter4fARB(34336, 0, 0.0F, 0.0F, 0.0F, 1.0F);
		}
		applyParamsCount++;
		if (check != -16595) {
			settings = null;
		}
	}
	
	final boolean isReady(byte check) {
		loadCheckCount++;
		if (check != 75) {
			stateCode = 93;
		}
		if (program == null) {
			return false;
		}
		return true;
	}

	final void handleToggle(boolean state, int check) {
		bindCount++;
		OpenGL.glBindProgramARB(34336, program.id);
		if (check < 37) {
			reloadPrograms(true, (byte) 95);
		}
		OpenGL.glEnable(34336);
		this.engine.setColorOperand(MenuWidget.cacheTable, 0, -83);	

	}

	final void handleBoolean(boolean state, int check) {
		enableCount++;
		this.engine.setCombineMode(false, ColorTable.defaultCombine, MiscUtils.buffer);
		if (check != -18) {
			reloadPending = false;
		}
	}
	
	final void handleAction(int check) {
		this.engine.setColorOperand(CubeMapTexture2.pool, 0, -63);
		disableCount++;
		OpenGL.glBindProgramARB(34336, 0);
		OpenGL.glDisable(34820);
		if (check > 32) {
			OpenGL.glDisable(34336);
		}
	}
	
	static final void reloadPrograms(boolean reload, byte check) {
		int flag = client.controlFlag;
		if (check <= 92) {
			return;
		}
		// Reloading happens only when check is above 92; CameraScroller.active is still set
		// whenever check passes.
		if (reload) {
			if (~ProgramUtil.activeGroupId != 0) {
				StringUtils.clearSlot(-108, ProgramUtil.activeGroupId);
			}
			Helper entry = (Helper) MidiSynth.voiceCache.getFirst(-81);
			// a non-zero control flag skips the first null check
			boolean skipCheck = flag != 0;
			while (skipCheck || entry != null) {
				skipCheck = false;
				// An entry that reports itself unlinked sends the walk back to the cache's first
				// entry, and a null from getFirst ends the walk.
				if (!entry.isLinked(64)) {
					entry = (Helper) MidiSynth.voiceCache.getFirst(-31);
					if (entry == null && flag == 0) {
						break;
					}
				}
				GlTexture.close(true, false, entry, -76);
				entry = (Helper) MidiSynth.voiceCache.getNext(0);
			}
			// activeGroupId stays -1 while the tables are allocated and is then set to
			// InterfaceRoot.groupId before the group listeners are dispatched.
			ProgramUtil.activeGroupId = -1;
			MidiSynth.voiceCache = new NodeCache(8);
			ParticleEmitter2.allocateTables(-22991);
			ProgramUtil.activeGroupId = InterfaceRoot.groupId;
			DefinitionStore.refresh(false, true);
			DefinitionLoader.reset((byte) 110);
			ScriptInterpreter.dispatchGroupListeners(ProgramUtil.activeGroupId);

		}
		updateCount++;
		CameraScroller.active = true;
	}
	
	WaterProgram(RenderContext context, GroupCache archive, LandscapeLoader waterSettings) {
		super(context);
		engine = context;
		settings = waterSettings;
		if (settings.isLoaded(72) && engine.programsSupported) {
			program = ProgramUtil.loadProgram(engine, archive.getFile("gl", "transparent_water", 93), 0, 34336);
		} else {
			program = null;
		}

	}

}
