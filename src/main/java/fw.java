/**
 * State of a class known only by its short name, which SpriteTile.resetWorldState resets
 * between sessions; the class itself is not identified yet, so only the reset fields stand here.
 */
final class fw {
    static int c;
    static int d;
    static int e;
    static int g;
    static int j;
    static int k;

    // Clears this state for a new session (SpriteTile.resetWorldState).
    static final void b(int check) {
        c = 0;
        d = 0;
        e = 0;
        g = 0;
        j = 0;
        k = 0;
    }
}
