/**
 * A script event: the listener's arguments (script id first) with the component, the pointer,
 * the key and the menu op that fired it. ScriptInterpreter.loadScript fills the argument
 * sentinels from these fields.
 */
final class ActionEvent2 extends CacheNode2 {
	// The packet of script opcode 3617 (ScreenNode.sendMessage): a size byte, then the string.
	static TypeFactory chatEvent = new TypeFactory(23, -1);

	/** The camera yaw (CameraYaw.storedY) kept when NoiseGenerator2.resetSceneState switches the camera to mode 5. */
	static int current;
	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache intCache;
	/** When set, animation frames always blend with the next frame, whatever the sequence says. */
	static boolean alwaysBlend;
	/** The music group of the theme track, "scape main" (SoundState.initAudio); -1 until found. */
	static int title = -1;

	/**
	 * Keeps the camera pitch (SpriteDefinition.scale) within minPitch..3072 after the camera
	 * updates have moved it (ActionController calls this refresh, CameraScroller process).
	 */
	static final void refresh(int minPitch) {
		if (SpriteDefinition.scale < minPitch) {
			SpriteDefinition.scale = minPitch;
		}
		if (SpriteDefinition.scale > 3072.0F) {
			SpriteDefinition.scale = 3072.0F;
		}
	}

	static final void process(int minPitch) {
		refresh(minPitch);
	}

	static final void update(int minPitch) {
		refresh(minPitch);
	}
	Object[] arguments;
	ObjectDefinition source;
	ObjectDefinition target;
	int mouseX;
	int mouseY;
	int opIndex;
	int keyCode;
	int keyChar;
	String opBase;
	int scriptDepth;
}
