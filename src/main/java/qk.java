/**
 * State of a class known only by its short name, which SpriteTile.resetWorldState resets
 * between sessions; the class itself is not identified yet, so only the reset fields stand here.
 */
final class qk {
    static int a;
    static int b;
    static int d_2;
    static int e;
    static int g;
    static int l;
    static int m_2;
    static int o;
    static rh p;
    static int q;
    static int r;
    static int t;
}
