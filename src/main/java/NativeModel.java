/**
 * Builds native state through ba from the context, renderer, scale, offset and coordinate arrays.
 * H toggles a native setting, and finalize queues the object on CallbackQueue while nativeid is
 * nonzero.
 */
final class NativeModel extends ClipShape implements Listener {

    NativeModel(RenderContext context, SceneRenderer model, int scale, int offset, int[] xs, int[] ys) {
        ba(context, model, scale, offset, xs, ys);
    }

    public final native void H(boolean enabled);

    private final native void ba(RenderContext context, SceneRenderer model, int scale, int offset, int[] xs, int[] ys);

    protected final void finalize() {
        if (nativeid != 0L) {
            CallbackQueue.submit((byte) 89, this);
        }
    }

    long nativeid;
}
