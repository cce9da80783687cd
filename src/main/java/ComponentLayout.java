/**
 * Snapshots a PathNode: updateLayout copies its index and two sample values into the source fields
 * and, when the node has an owner, passes the render state's offsets together with the shared
 * ViewPort.coords array, whose elements 0 and 2 then become targetX and targetY.
 */
final class ComponentLayout extends NodeLink {
	int targetX;
	int sourceHeight;
	static IntCache cursorCache = new IntCache(29, -1);
	int sourceDepth;
	static int updateCount3;
	ModelData3 renderState;
	int targetY;
	PathNode source;
	static int instanceCount;
	int sourceWidth;
	static TypeFactory scratchBuffer = new TypeFactory(13, 8);
	static boolean enabled = false;
	final void updateLayout(int arg0) {
		sourceWidth = source.index;
		sourceHeight = source.sampleY;
		if (arg0 < 17)
			renderState = null;
		updateCount3++;
		sourceDepth = source.sampleX;
		if (source.owner != null)
			source.owner.R(renderState.dy, renderState.dx, renderState.dz, ViewPort.coords);
		targetX = ViewPort.coords[0];
		targetY = ViewPort.coords[2];
	}
	public static void release(int arg0) {
		cursorCache = null;
		scratchBuffer = null;
		if (arg0 > -22)
			release(-6);
	}
	ComponentLayout(PathNode arg0, Buffer2 arg3) {
		source = arg0;
		renderState = source.getRenderable(3);
		updateLayout(57);
	}
}
