/**
 * State of a class known only by its short name, which SpriteTile.resetWorldState resets
 * between sessions; the class itself is not identified yet, so only the reset fields stand here.
 */
final class uba {
    // Unidentified holder that the world reset empties (SpriteTile.resetWorldState); nothing else reads it.
    static LruCache B = new LruCache(64);
    static int E;
    static int h;
    static int N;
    static int R;
    static int S;
    static int U;
}
