/**
 * State of a class known only by its short name, which SpriteTile.resetWorldState resets
 * between sessions; the class itself is not identified yet, so only the reset fields stand here.
 */
class taa {
    static int b;
    static int e;
    // taa.d.nb and taa.d.qb are cleared on reset.
    static taa d = new taa();
    boolean nb;
    boolean qb;
}
