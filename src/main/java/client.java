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

	/**
	 * Draws the components of a list whose parent is parentId, clipped to x1, y1 to x2, y2.
	 * offsetX and offsetY are where the parent's content starts on screen, its scroll taken off.
	 * A layer (type 0) draws its children, then its created children, inside itself; a rectangle
	 * (type 3) is filled or outlined in its colour and transparency; a line (type 9) runs corner to
	 * corner, mirrored when fixedRotation is set.
	 */
	static final void drawInterface(ObjectDefinition[] components, int parentId, int x1, int y1, int x2, int y2, int offsetX, int offsetY, int mouseX, int mouseY) {
		Canvas3 toolkit = LocationSpawn.activeRenderer;
		toolkit.setClip(x1, y1, x2, y2);
		for (int index = 0; index < components.length; index++) {
			ObjectDefinition component = components[index];
			if (component == null || component.mapFunction != parentId || isHidden(component)) {
				continue;
			}
			int x = offsetX + component.lightLevel;
			int y = offsetY + component.previewIndex;
			int width = component.brightness;
			int height = component.ruleIndex;
			if (component.flags == 0) {
				int left = x > x1 ? x : x1;
				int top = y > y1 ? y : y1;
				int right = x + width < x2 ? x + width : x2;
				int bottom = y + height < y2 ? y + height : y2;
				if (left < right && top < bottom) {
					drawInterface(components, component.modelKey, left, top, right, bottom, x - component.rotationValue, y - component.tagCount, mouseX, mouseY);
					if (component.childDefs != null) {
						drawInterface(component.childDefs, component.modelKey, left, top, right, bottom, x - component.rotationValue, y - component.tagCount, mouseX, mouseY);
					}
					toolkit.setClip(x1, y1, x2, y2);
				}
			} else if (component.flags == 3) {
				int argb = 255 - (component.spawnLevel & 0xff) << 24 | component.animationKey & 0xffffff;
				if (component.animated) {
					toolkit.fillRectBlend(x, y, width, height, argb, 1);
				} else {
					toolkit.drawRect(x, y, width, height, argb, 1);
				}
			} else if (component.flags == 9) {
				int argb = 0xff000000 | component.animationKey;
				if (component.fixedRotation) {
					toolkit.drawLine(x, y + height, x + width, y, argb, 1);
				} else {
					toolkit.drawLine(x, y, x + width, y + height, argb, 1);
				}
			}
		}
	}

	/** The layer that holds a component, or null for the root of an interface. */
	static final ObjectDefinition findContainer(ObjectDefinition component) {
		if (component.mapFunction == -1) {
			return null;
		}
		return ComponentLookup.find(component.mapFunction, (byte) 71);
	}
}
