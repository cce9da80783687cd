/**
 * State of a class known only by its short name, which SpriteTile.resetWorldState resets
 * between sessions; the class itself is not identified yet, so only the reset fields stand here.
 */
final class uv {
    static int b;
    static int c_2;
    static int d;
    static int e;
    static int g;

    // Clears this state for a new session (SpriteTile.resetWorldState).
    static final void a(byte check) {
        b = 0;
        c_2 = 0;
        d = 0;
        e = 0;
        g = 0;
    }
}
