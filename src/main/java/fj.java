/**
 * State of a class known only by its short name, which SpriteTile.resetWorldState resets
 * between sessions; the class itself is not identified yet, so only the reset fields stand here.
 */
final class fj {
    // The text the world reset puts in lj.j; which text it is is not known.
    static LocalizedText yb = new LocalizedText((String) null);
    static int c;
    static int e;
    static int f;
}
