/**
 * State of a class known only by its short name, which SpriteTile.resetWorldState resets
 * between sessions; the class itself is not identified yet, so only the reset fields stand here.
 */
final class ga {
    static int B;
    static int E;
    static int H;
    static int I;
    static int J;
    static int L;
    static Object O;
    static int v;
    static int x;
}
