/**
 * The client's shared static state. Its start (main, the applet life cycle and the loop) is the
 * start issue's; drawInterface, finishScene, findContainer and resolveDefinition are left to it and
 * to the interface part.
 */
public class client {

	// Flow flags read by the decompiled loops. All stay 0, which is the normal path.
	static int controlFlag;
	static int flowFlag;
	static int branchFlag;
	static int flowGuard;
	static int flowControl;
	static int fastPath;
	static int debugFlag;
	static int debugMode;
	static int debug_mode;
	static int clientFlag;
	static int loopFlag;
	static int drawRectCalls;
	static int Eb;

	static int safeMode;
	// Camera catch-up rate in thousandths of the gap per update; 100 or more snaps.
	static int cameraRate;

	// Server packet types 54 and 96 (TextureLoader lists them among the others).
	static IntCache intCache = new IntCache(54, -2);
	static IntCache altIntCache = new IntCache(96, -2);
	static TypeFactory regionLoadedEvent;

	// Counters set to 0 by SpriteTile.resetWorldState.
	static int rb_2;
	static int mb_2;
	static int ob_2;
	static int kb;
	static int wb_2;
	static int jb_2;
	static int zb;
	static int pb_2;
	static int vb_2;
	static int sb_2;
	static int tb_2;
	static int lb_2;
	static int qb;
	static int ub;
	static int Bb;

	/**
	 * The settings a component was decoded with (its options, use and examine flags).
	 */
	static final SpriteLoader2 getComponentSettings(ObjectDefinition component) {
		return component.model3d;
	}

	static final boolean isHidden(ObjectDefinition component) {
		return component.hidden;
	}
}
