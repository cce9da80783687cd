/**
 * Carries one load request's name, source tables, target node, offset, length, priority and flags,
 * all set once by the constructor.
 */
final class PendingLoad implements LoadRequest
{
    String name;

    SoundTables source;

    LayoutNode target;

    int lengthValue;

    int offsetValue;

    int priority;

    int flags;

    static int createCount;

    public final LoadState getState(byte code)
    {
        // Only code -110 counts the call and yields LoadStates.defaultState; every other code gets
        // null.
        if (code != -110)
        {
            return null;
        }

        createCount++;

        return LoadStates.defaultState;
    }

    PendingLoad(String name, SoundTables source, LayoutNode target, int flags, int offset, int length, int priority)
    {
        this.source = source;
        lengthValue = length;
        offsetValue = offset;
        this.flags = flags;
        this.priority = priority;
        this.name = name;
        this.target = target;
    }
}
