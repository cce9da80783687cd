/*
 * Loads a renderer by reflection. After two availability checks it finds class "ui" and invokes
 * its static createToolkit with the canvas, callback, groups and boxed flags, casting the result
 * to Canvas3. Any failure, including a failed check, surfaces as a RuntimeException with an empty
 * message.
 */
import java.awt.Canvas;

final class ToolkitLoader {
    final static Canvas3 loadToolkit
            (int key, GroupCache groups,
             Canvas canvas, int flags, Callback2 callback) {
        try {
            if (!FrameSet2.isAvailable(true))
                throw new RuntimeException("");
            if (!ClassHelper.findClass("jagdx", 0))
                throw new RuntimeException("");
            Class toolkitClass = Class.forName("ui");
            // Only key 20831 reaches the reflective call. Other keys recurse with -7 until a call
            // fails, which ends in the RuntimeException.
            if (key != 20831)
                loadToolkit(-7, (GroupCache) null, (Canvas) null, -22, (Callback2) null);
            return (Canvas3) (toolkitClass.getDeclaredMethod
                            ("createToolkit", Class.forName("java.awt.Canvas"),
                                    Class.forName("Callback2"), Class.forName("GroupCache"),
                                    Class.forName("java.lang.Integer"))
                    .invoke(null, canvas, callback, groups,
                            new Integer(flags)));
        } catch (Throwable t) {
            throw new RuntimeException("");
        }
    }
}
