/*
 * Wraps one GL framebuffer object whose id comes from glGenFramebuffersEXT in the constructor and
 * is handed back to the RenderContext on finalize. Bind and unbind calls set or clear bits of
 * bindingMask and then recompute bindTarget from it. Every attach, buffer-select and status call
 * works against that target, so a bind call must come first or they throw RuntimeException.
 * Attachments live in per-index slots mirrored by bits of attachedMask. The first one in an
 * otherwise empty mask records the size that later ones must match.
 */
import jaggl.OpenGL;

final class FramebufferBinding {

    /**
     * One bit (1 << index) for each slot that currently holds an attachment.
     */
    private int attachedMask;
    private RenderContext context;
    private int framebufferId;
    /**
     * Bit 4 marks the combined target, 2 the draw target and 1 the read target; resolveTarget
     * turns these bits into bindTarget.
     */
    private int bindingMask;
    /**
     * Sizes recorded from the first attachment: width and height for textures and surfaces, the
     * single size twice for buffers; later attachments are compared against both.
     */
    private int lastAttachedId;
    /**
     * Stays -1 while nothing is bound; the attach and buffer-select methods refuse to run in that
     * state.
     */
    private int bindTarget = -1;
    private Attachment[] attachments;
    private int attachedId;

    public final void unbindFramebuffer(byte check) {
        unbindFramebufferCount++;
        OpenGL.glBindFramebufferEXT(36160, 0);
        bindingMask &= 0xfffffffb;
        bindTarget = resolveTarget((byte) -33);
        if (check >= -20)
            context = null;
    }

    final void attachTexture(GlTexture2 texture, byte check, int index) {
        setTextureCount++;
        setTexture(0, texture, -9683, index);
        int guard = -40 / ((13 - check) / 62);
    }

    protected final void finalize() throws Throwable {
        finalizeCount++;
        context.deleteFramebuffer(framebufferId, (byte) -122);
        super.finalize();
    }

    final void attachBuffer(int layer, CubeMapTexture2 buffer, int index, int check) {
        attachRenderbufferCount++;
        setBuffer(layer, 0, buffer, -15807, index);
        if (check != 1201)
            bindTarget = -52;
    }

    private final void setBuffer(int layer, int level, CubeMapTexture2 buffer, int check, int index) {
        attachCount++;
        if (bindTarget == -1)
            throw new RuntimeException();
        if (check != -15807)
            return;
        // (~bit & attachedMask) == 0 means no other index is attached. For index 2, a mask of 0 or
        // 4 records this buffer's size, while a mask of 5 falls through to the size check.
        int bit = 1 << index;
        if (~(~bit & attachedMask) == -1) {
            lastAttachedId = buffer.size;
            attachedId = buffer.size;
            if (client.controlFlag == 0) {
                buffer.attach(false, layer, level, bindTarget, GlAttachments.points[index]);
                attachments[index] = buffer;
                attachedMask |= bit;
                return;
            }
        }
        // A further attachment must have the recorded size; ~a != ~b is just a != b.
        if (buffer.size != attachedId || ~lastAttachedId != ~buffer.size)
            throw new RuntimeException();
        buffer.attach(false, layer, level, bindTarget, GlAttachments.points[index]);
        attachments[index] = buffer;
        attachedMask |= bit;
    }

    FramebufferBinding(RenderContext renderer) {
        // Nine slots, so index must be 0 to 8, and the same index picks the attachment point from
        // GlAttachments.points.
        attachments = new Attachment[9];
        bindingMask = 0;
        if (!renderer.framebufferSupported)
            throw new IllegalStateException("");
        context = renderer;
        // The generated id is written into the shared CacheHolder2.sampleBuffer and copied out of
        // slot 0 at once.
        OpenGL.glGenFramebuffersEXT(1, CacheHolder2.sampleBuffer, 0);
        framebufferId = CacheHolder2.sampleBuffer[0];
    }

    final void attachSurface(int check, TextureArray surface, int index) {
        attachSurfaceCount++;
        if (~bindTarget == 0)
            throw new RuntimeException();
        int bit = 1 << index;
        // Same first-attachment rule as setBuffer, with width going to lastAttachedId and height
        // to attachedId.
        if (~(~bit & attachedMask) == -1) {
            lastAttachedId = surface.width;
            attachedId = surface.height;
            if (client.controlFlag == 0)
                ;
            else if (surface.height != attachedId || ~surface.width != ~lastAttachedId)
                throw new RuntimeException();
        } else if (surface.height != attachedId || ~surface.width != ~lastAttachedId)
            throw new RuntimeException();
        if (check > -56)
            attachSurface(12, null, 38);
        surface.attach(2, bindTarget, GlAttachments.points[index]);
        attachments[index] = surface;
        attachedMask |= bit;
    }

    public final void bindReadFramebuffer(int check) {
        if (check != -8166)
            setBuffer(28, 125, null, -124, 105);
        // 36008 is GL_READ_FRAMEBUFFER_EXT. Only the read bit is added, so a combined or draw
        // binding keeps priority in resolveTarget.
        OpenGL.glBindFramebufferEXT(36008, framebufferId);
        bindReadCount++;
        bindingMask |= 1;
        bindTarget = resolveTarget((byte) -33);
    }

    private final void setTexture(int level, GlTexture2 texture, int check, int index) {
        attachTextureCount++;
        if (~bindTarget == 0)
            throw new RuntimeException();
        if (check != -9683)
            resolveTarget((byte) 104);
        int bit = 1 << index;
        // Same first-attachment test written without the double complement; width goes to
        // lastAttachedId and height to attachedId.
        if ((~bit & attachedMask) == 0) {
            lastAttachedId = texture.texWidth;
            attachedId = texture.texHeight;
            if (client.controlFlag == 0) {
                texture.attachTo(GlAttachments.points[index], bindTarget, level, true);
                attachments[index] = texture;
                attachedMask |= bit;
                return;
            }
        }
        if (attachedId != texture.texHeight || ~lastAttachedId != ~texture.texWidth)
            throw new RuntimeException();
        texture.attachTo(GlAttachments.points[index], bindTarget, level, true);
        attachments[index] = texture;
        attachedMask |= bit;
    }

    // Picks the framebuffer target that matches the currently bound modes, or -1 if none
    private int resolveTarget(byte check) {
        if (check != -33)
            unbindDrawFramebuffer(6);
        targetCount++;
        // Priority is 4, then 2, then 1. With mask 3 (read and draw bound) the result is 36009,
        // GL_DRAW_FRAMEBUFFER_EXT; 36160 is GL_FRAMEBUFFER_EXT.
        if (~(4 & bindingMask) != -1)
            return 36160;
        if ((2 & bindingMask) != 0)
            return 36009;
        if ((bindingMask & 1) != 0)
            return 36008;
        return -1;
    }

    final void setDrawBuffer(int index, byte check) {
        setDrawBufferCount++;
        if (check <= 30)
            setBuffer(24, 85, null, 55, -107);
        if (bindTarget == -1)
            throw new RuntimeException();
        OpenGL.glDrawBuffer(GlAttachments.points[index]);
    }

    final void setReadBuffer(int index, int check) {
        readBufferCount++;
        if (bindTarget == -1)
            throw new RuntimeException();
        // glReadBuffer is issued only when check is 36053; other values return after the
        // bound-target test.
        if (check != 36053)
            return;
        OpenGL.glReadBuffer(GlAttachments.points[index]);
    }

    public static void releaseStatics(int check) {
        scratchIds = null;
        scratchBuffers = null;
        int guard = 2 / ((-44 - check) / 50);
    }

    /**
     * Call counters, each incremented by its own method.
     */
    static int attachCount;
    static int bindDrawCount;
    static int targetCount;
    static byte[][] scratchBuffers = new byte[50][];
    static int readBufferCount;
    static int statusCount;
    static int setTextureCount;
    static int unbindFramebufferCount;
    static int clearLimit;
    static int unbindDrawCount;
    static int attachTextureCount;
    static int unbindReadCount;
    static int finalizeCount;
    static int attachBufferCount;
    static int bindCount;
    static int setDrawBufferCount;
    static int detachCount;
    static int attachRenderbufferCount;
    static int bindReadCount;
    static int attachSurfaceCount;
    static int[] scratchIds;

    public final void unbindReadFramebuffer(int check) {
        // Binding 0 to the read target restores the default framebuffer for reading, and then the
        // read bit is cleared.
        OpenGL.glBindFramebufferEXT(36008, 0);
        unbindReadCount++;
        if (check != -9874)
            bindReadFramebuffer(35);
        bindingMask &= 0xfffffffe;
        bindTarget = resolveTarget((byte) -33);
    }

    public final void unbindDrawFramebuffer(int check) {
        OpenGL.glBindFramebufferEXT(36009, 0);
        unbindDrawCount++;
        if (check != -2010)
            return;
        // The draw bit is cleared only when check is -2010; otherwise the GL binding changes but
        // bindingMask and bindTarget stay as they were.
        bindingMask &= 0xfffffffd;
        bindTarget = resolveTarget((byte) -33);
    }

    public final void bindFramebuffer(byte check) {
        OpenGL.glBindFramebufferEXT(36160, framebufferId);
        bindCount++;
        if (check != 59)
            bindDrawFramebuffer(125);
        // Bit 4 is set whatever check is; a check other than 59 also binds the draw target first.
        bindingMask |= 4;
        bindTarget = resolveTarget((byte) -33);
    }

    public final void bindDrawFramebuffer(int check) {
        OpenGL.glBindFramebufferEXT(36009, framebufferId);
        bindDrawCount++;
        if (check != 15414)
            return;
        // Only a check of 15414 records the draw binding; other values bind in GL but leave
        // bindTarget unchanged.
        bindingMask |= 2;
        bindTarget = resolveTarget((byte) -33);
    }

    final boolean isComplete(int check) {
        statusCount++;
        if (check <= 45)
            setReadBuffer(-98, -123);
        // 36053 is GL_FRAMEBUFFER_COMPLETE_EXT, and any other status yields false.
        if (OpenGL.glCheckFramebufferStatusEXT(bindTarget) != 36053)
            return false;
        return true;
    }

    final void detachBuffer(int check, int index) {
        detachCount++;
        if (check > -94)
            clearLimit = 34;
        // An empty slot skips detach and only has its bit and slot cleared, so detaching the same
        // index twice does nothing more.
        if (attachments[index] != null)
            attachments[index].detach(-115);
        attachedMask &= ~(1 << index);
        attachments[index] = null;
    }
}
