import jaclib.memory.Buffer;
import jaclib.memory.Source;

import jaggl.OpenGL;

/**
 * Base of the GL toolkit's buffer objects: one ARB buffer name on a target (array or element),
 * with its byte size charged to the toolkit's buffer memory.
 */
abstract class GlBuffer {
	RenderContext context;
	int target;
	int bufferId;
	int size;
	private boolean dynamic;

	private GlBuffer(RenderContext context, int target, boolean dynamic) {
		this.context = context;
		this.target = target;
		this.dynamic = dynamic;
		OpenGL.glGenBuffersARB(1, CacheHolder2.sampleBuffer, 0);
		bufferId = CacheHolder2.sampleBuffer[0];
	}

	GlBuffer(RenderContext context, int target, byte[] data, int length, boolean dynamic) {
		this(context, target, dynamic);
		upload(length, true, data);
	}

	GlBuffer(RenderContext context, int target, Buffer data, int length, boolean dynamic) {
		this(context, target, dynamic);
		bind();
		OpenGL.glBufferDataARBa(target, length, ((Source) data).getAddress(), usage());
		resize(length);
	}

	// 35048 is GL_STREAM_DRAW_ARB, 35044 GL_STATIC_DRAW_ARB.
	private final int usage() {
		return dynamic ? 35048 : 35044;
	}

	private final void resize(int length) {
		context.bufferMemoryUsed += length - size;
		size = length;
	}

	final void bind() {
		context.bindBuffer(target, bufferId);
	}

	// Replaces the contents with the first length bytes of data (null allocates them undefined).
	final void upload(int length, boolean replace, byte[] data) {
		bind();
		OpenGL.glBufferDataARBub(target, length, data, 0, usage());
		resize(length);
	}

	// Deletes the buffer once; finalize does it for buffers nobody released.
	final void delete() {
		if (bufferId > 0) {
			context.deleteBuffer(bufferId, (byte) 0, size);
			bufferId = 0;
			size = 0;
		}
	}

	protected final void finalize() throws Throwable {
		delete();
		super.finalize();
	}
}
