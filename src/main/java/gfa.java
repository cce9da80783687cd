/**
 * State of a class known only by its short name, which SpriteTile.resetWorldState resets
 * between sessions; the class itself is not identified yet, so only the reset fields stand here.
 */
final class gfa {
    // Item sprites that a component asked for before they were built (SpriteTile.queueWidgetEvent).
    static ActorUpdater B = new ActorUpdater();
    static int D;
    static int E;
    static int G;
    static int H;
    static int I;
}
