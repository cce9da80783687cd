/**
 * State of a class known only by its short name, which SpriteTile.resetWorldState resets
 * between sessions; the class itself is not identified yet, so only the reset fields stand here.
 */
final class gg {
    static int a;
    static int b;
    static int c;
    static int d;
    static int e;

    // Clears this state for a new session (SpriteTile.resetWorldState).
    static final void a(byte check) {
        a = 0;
        b = 0;
        c = 0;
        d = 0;
        e = 0;
    }
}
