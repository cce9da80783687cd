/**
 * State of a class known only by its short name, which SpriteTile.resetWorldState resets
 * between sessions; the class itself is not identified yet, so only the reset fields stand here.
 */
final class hd {
    static int B;
    static int C;
    static int E;
    static int F;
    static int G;

    // Clears this state for a new session (SpriteTile.resetWorldState).
    static final void d(byte check) {
        B = 0;
        C = 0;
        E = 0;
        F = 0;
        G = 0;
    }
}
