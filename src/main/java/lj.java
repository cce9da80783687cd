/**
 * State of a class known only by its short name, which SpriteTile.resetWorldState resets
 * between sessions; the class itself is not identified yet, so only the reset fields stand here.
 */
final class lj {
    static String j;
    static int k;
    static int m_2;
    static int p_2;
    static int r_2;
    static int u_2;
}
