/**
 * State of a class known only by its short name, which SpriteTile.resetWorldState resets
 * between sessions; the class itself is not identified yet, so only the reset fields stand here.
 */
final class rh {
    static int a;
    static int b;
    static int d;
    static int e;
    static int h;
    static int j;
    static int k;
    static int l;
    static int m;
    static int n;
    static int q;
    static int s;
    static int t;
    static int u;
}
