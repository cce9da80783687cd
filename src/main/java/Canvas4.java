 abstract class Canvas4 {
    /**
     * Built once at class load; it stays null after clearStatics.
     */
    static IntCache defaultCanvasOps = new IntCache(79, -2);
     static float scale;

     abstract void P(int color);

     abstract void XA(int layer);

     abstract void ra(int width);

    abstract void O(int[] matrix);

    abstract void S(int alpha);

    abstract void setMode(int mode);

    abstract void la(Canvas4 source);

    abstract void readPixels(int x, int y, int length, int[] buffer);

    // Transforms the point (x, y, z) into out (x, y, depth).
    final void project(int x, int y, int z, int[] out) {
        readPixels(x, y, z, out);
    }

    abstract void R(int x, int y, int length, int[] buffer);

    abstract void G(int color, int y, int x);

    abstract void GA(int width, int height, int color);


     abstract void pa(int color, int offset, int width, int height, int wA, int hA);

    abstract Canvas4 copy();

    abstract void Y();

    /**
     * defaultCanvasOps ends up null for every guard; the branch only assigns the same null again.
     */
    public static void clearStatics(int guard) {
        defaultCanvasOps = null;
        if (guard != 79)
            defaultCanvasOps = (IntCache) null;
    }

    public Canvas4() {
    }

    // A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
    static IntCache defaultCanvasOps2;

    // Other names that callers use for the operations above.
    /** Places the camera at (x, y, z) with the given pitch, yaw and roll. */
    final void setCamera(int x, int y, int z, int pitch, int yaw, int roll) {
        pa(x, y, z, pitch, yaw, roll);
    }

    final void place(int x, int y, int z, int pitch, int yaw, int roll) {
        pa(x, y, z, pitch, yaw, roll);
    }

    // SceneObject's name for translate: it adds to the translation, so the negated call undoes it.
    final void rotate(int x, int y, int z) {
        GA(x, y, z);
    }

    final void setRotation(int angle) {
        P(angle);
    }

    final void setPitch(int angle) {
        S(angle);
    }

    final void setYaw(int angle) {
        setMode(angle);
    }

    final void setTranslation(int x, int y, int z) {
        GA(x, y, z);
    }

    final void setPosition(int x, int y, int z) {
        GA(x, y, z);
    }

    final void translate(int x, int y, int z) {
        GA(x, y, z);
    }

    // Transform (first commit) names G drawLine: identity with the translation (x, y, z).
    void drawLine(int x, int y, int z) {
        G(x, y, z);
    }

    final void setInverseTranslation(int x, int y, int z) {
        G(x, y, z);
    }

    final void transform(int[] point) {
        O(point);
    }
}
