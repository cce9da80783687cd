import jaggl.OpenGL;

/**
 * A run of consecutive GL display lists of one toolkit, recorded once and replayed by index.
 */
final class DisplayListBatch {
	private RenderContext context;
	private int base;
	private int count;

	DisplayListBatch(RenderContext context, int count) {
		this.context = context;
		this.count = count;
		base = OpenGL.glGenLists(count);
	}

	// Starts recording list index; mode 4864 is GL_COMPILE.
	final void newList(int mode, int index) {
		OpenGL.glNewList(base + index, mode);
	}

	final void endList(int guard) {
		OpenGL.glEndList();
	}

	final void callList(byte guard, char index) {
		OpenGL.glCallList(base + index);
	}

	protected final void finalize() throws Throwable {
		context.deleteLists(base, count);
		super.finalize();
	}
}
