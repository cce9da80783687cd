/**
 * State of a class known only by its short name, which SpriteTile.resetWorldState resets
 * between sessions; the class itself is not identified yet, so only the reset fields stand here.
 */
final class cf {
    static int b;
    static int c;
    static int e;

    // Clears this state for a new session (SpriteTile.resetWorldState).
    static final void a(int check) {
        b = 0;
        c = 0;
        e = 0;
    }
}
