/*
 * Scene node that wraps a parent SceneBase. Every value-returning instance method except
 * lookupSprite returns a constant, and many guarded methods null a static field when their check
 * argument differs from the expected value. These fields include tileCache, sharedCache,
 * layoutBuffer, currentLayer and parentNode. The static part hashes strings, clears static state,
 * and sizes and places the shared canvas inside whichever host component exists.
 */
import java.awt.Component;
import java.awt.Insets;

final class GameViewport extends SceneBase implements Disposable {

    static int boolCallCount;
    static int readyCallCount;
    static float[] layoutBuffer = new float[4];
    static int layoutCallCount;
    static int layerCallCount;
    static int regionCallCount;
    static int parentCallCount;
    static int hashCallCount;
    static Viewport sharedCache = new Viewport();
    /**
     * Set from the constructor argument, read by lookupSprite, and cleared by getType when given a
     * value below 35.
     */
    SceneBase parentNode;
    static int inputCallCount;
    static int frameCallCount;
    static int[] slotTable;
    // The viewport data of the frame being drawn (SceneRenderer2.renderScene).
    static int[] sceneData;
    static int layoutChangeCount;
    static int visibilityCallCount;
    static int resetCount;
    static int findCallCount;
    static int eventCount;
    static IntCache tileCache = new IntCache(20, -1);
    static SoundMixer currentLayer;
    static int refreshCount;
    static int markDirtyCount;
    static int cycleCount;

    /**
     * Any argument below 35 clears parentNode.
     */
    public final int getType(byte arg0) {
        if (arg0 < 35)
            parentNode = null;
        resetCount++;
        return 0;
    }

    // ReleasableModel's name for onStateChange.
    public final void release(boolean keep) {
        onStateChange(keep);
    }

    /**
     * With false it calls getConfig(0), and because 0 is not 20377 this drops tileCache.
     */
    public final void onStateChange(boolean arg0) {
        frameCallCount++;
        if (!arg0)
            getConfig(0);
    }

    // Disposable's names for processInput and onRefresh.
    public final void precompute(int check, Canvas3 toolkit) {
        processInput(check, toolkit);
    }

    public final void release(int check, Canvas3 toolkit) {
        onRefresh(check, toolkit);
    }

    /**
     * Any argument but 27921 drops sharedCache.
     */
    public final void processInput(int arg0, Canvas3 arg1) {
        if (arg0 != 27921)
            sharedCache = null;
        eventCount++;
    }

    /**
     * Arguments below 91 drop layoutBuffer.
     */
    final void bindNode(byte arg0, Canvas3 arg1) {
        inputCallCount++;
        if (arg0 < 91)
            layoutBuffer = null;
    }

    /**
     * true drops tileCache.
     */
    public final boolean isReady(boolean arg0) {
        if (arg0)
            tileCache = null;
        boolCallCount++;
        return false;
    }

    GameViewport(int arg0, int arg1, int arg2, SceneBase arg3) {
        // Takes its flags from the parent, so arg3 must not be null.
        super(arg0, arg1, arg2, arg3.flags, false, false);
        parentNode = arg3;
    }

    /**
     * Apart from the counter, its only effect is the getType(-98) call traced at getId, made when
     * arg4 is not -8763.
     */
    final void copyRegion(AbstractScene arg0, int arg1, Canvas3 arg2, int arg3, int arg4, int arg5, boolean arg6) {
        layoutChangeCount++;
        if (arg4 != -8763)
            getType((byte) -98);
    }

    /**
     * Any argument but 20377 drops tileCache.
     */
    public final int getConfig(int arg0) {
        if (arg0 != 20377)
            tileCache = null;
        markDirtyCount++;
        return 0;
    }

    /**
     * 31 * hash is written as (hash << 5) - hash and wraps on int overflow; for example, "ab"
     * gives 97 * 31 + 98 = 3105. Any arg0 above -79 then calls clearStaticState(22), which clears
     * only slotTable.
     */
    static final int computeStringHash(int arg0, String arg1) {
        hashCallCount++;
        int hash = 0;
        // hash * 31 + c
        for (int i = 0; i < arg1.length(); i++) {
            hash = -hash + (hash << 5) + arg1.charAt(i);
        }
        if (arg0 > -79)
            clearStaticState((byte) 22);
        return hash;
    }

    public final int getId(int arg0) {
        // Any other argument reaches copyRegion with -118, which calls getType(-98) and so
        // clears parentNode.
        if (arg0 != -5582)
            copyRegion(null, -6, null, 85, -118, -64, false);
        regionCallCount++;
        return 0;
    }

    /**
     * For arg2 up to 117 it calls getRenderer(53, -52, null), which returns null at its 17925
     * check without counting.
     */
    final boolean tryMove(int arg0, int arg1, int arg2, Canvas3 arg3) {
        visibilityCallCount++;
        if (arg2 <= 117)
            getRenderer(53, -52, null);
        return false;
    }

    /**
     * Arguments from -47 up drop currentLayer.
     */
    final MatchTable resolveNode(Canvas3 arg0, byte arg1) {
        layerCallCount++;
        if (arg1 >= -47)
            currentLayer = null;
        return null;
    }

    public final SceneRenderer getRenderer(int arg0, int arg1, Canvas3 arg2) {
        if (arg1 != 17925)
            return null;
        findCallCount++;
        return null;
    }

    /**
     * Arguments up to 118 go through isVisible(51), and so tileCache is dropped.
     */
    final void applyState(int arg0) {
        if (arg0 <= 118)
            isVisible(51);
        cycleCount++;
    }

    /**
     * Only -20929 is counted.
     */
    public final void onRefresh(int arg0, Canvas3 arg1) {
        if (arg0 != -20929)
            return;
        refreshCount++;
    }

    final boolean isVisible(int arg0) {
        // A nonzero argument goes through onStateChange(false) to getConfig(0), which drops
        // tileCache.
        if (arg0 != 0)
            onStateChange(false);
        readyCallCount++;
        return false;
    }

    /**
     * Does nothing while TileDefinition.frame is set. Otherwise it sizes from the first non-null
     * of GameShell.frame, container and applet.
     */
    static final void layoutGameFrame(int arg0) {
        layoutCallCount++;
        if (TileDefinition.frame != null) return;

        Component panel;
        if (GameShell.frame != null) {
            panel = GameShell.frame;
        } else {
            if (GameShell.container != null) {
                panel = GameShell.container;
            } else {
                panel = GameShell.applet;
            }
        }

        FrameSize.width = panel.getSize().width;
        FrameSize.height = panel.getSize().height;
        if (GameShell.frame == panel) {
            Insets insets = GameShell.frame.getInsets();
            // Removes the frame's border: an 800x600 frame with insets top 30, bottom 8, left 8
            // and right 8 leaves 784x562.
            FrameSize.height -= insets.top - -insets.bottom;
            FrameSize.width -= insets.left - -insets.right;
        }

        // When getCurrent(-128) equals -arg0 - 1, the canvas keeps FixedWidth by FixedHeight and
        // is centred at the top; a frame 784 wide and a fixed width of 765 give x = 19 / 2 = 9. In
        // any other case LayoutHelper.updateLayout is called instead.
        if (~DisplayModes.getCurrent(-128) != arg0) {
            LayoutHelper.updateLayout(78);
        } else {
            CanvasOffset.y = 0;
            CanvasHeight.height = FixedHeight.height;
            TileRenderer3.cullMode = FixedWidth.width;
            CanvasOffset.x = (FrameSize.width - FixedWidth.width) / 2;
        }

        if (WindowLocator.frameState != HostMode.current && (~TileRenderer3.cullMode > -1025 && ~CanvasHeight.height > -769))
            ;
        // The canvas is resized before the active renderer, if any, is attached to it again.
        AbstractWidget.canvas.setSize(TileRenderer3.cullMode, CanvasHeight.height);
        if (LocationSpawn.activeRenderer != null) {
            LocationSpawn.activeRenderer.attachCanvas(AbstractWidget.canvas);
        }

        // Inside the frame the position is shifted by the left and top insets, because frame
        // coordinates include its border. A container or applet uses the offsets as they are.
        if (GameShell.frame != panel) {
            AbstractWidget.canvas.setLocation(CanvasOffset.x, CanvasOffset.y);
        } else {
            Insets insets = GameShell.frame.getInsets();
            AbstractWidget.canvas.setLocation(insets.left + CanvasOffset.x, CanvasOffset.y + insets.top);
        }

        if (ProgramUtil.activeGroupId != -1)
            DefinitionStore.refresh(true, true);
        ResizeEvents.dispatch(-1);
    }

    /**
     * slotTable is always cleared, but the other four fields are cleared only for 74.
     */
    public static void clearStaticState(byte arg0) {
        slotTable = null;
        if (arg0 != 74)
            return;
        sharedCache = null;
        layoutBuffer = null;
        currentLayer = null;
        tileCache = null;
    }

    /**
     * Arguments up to 121 return null; otherwise the request goes to parentNode with 127.
     */
    final AnimationState lookupSprite(byte arg0, Canvas3 arg1) {
        parentCallCount++;
        if (arg0 <= 121)
            return null;
        return parentNode.lookupSprite((byte) 127, arg1);
    }

}
