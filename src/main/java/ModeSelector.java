/**
 * Picks the view-size mode from the preferences (ViewportBase.updateLayout: 2 caps the view at
 * 800x600, 1 at 1024x768, other values use the whole canvas). active is null while none is set.
 */
abstract class ModeSelector {
    static ModeSelector active;

    abstract int select(Preferences preferences, boolean check);
}
