/**
 * Groups an abstract handler hook with four static helpers. sampleCurve blends two points and a
 * parameter using a coefficient row from CurveTables. openBrowserUrl picks a BrowserLauncher mode
 * from the operating system and applet parameters. unlinkNode removes the first LocationSpawn tied
 * to a given Npc from TerrainRenderer2.stateHolder. updateMovement interpolates a forced-movement
 * position over game cycles and sets a facing angle. Each static helper bumps its own call
 * counter.
 */
abstract class MovementUtil2
{
    /**
     * Subclasses supply the mapping; duplicate forwards to it with the same arguments.
     */
    abstract AbstractTrigRenderer resolveHandler(byte mode, AbstractTrigRenderer handler);

    // ResourceLoader's name for resolveHandler.
    final AbstractTrigRenderer duplicate(byte mode, AbstractTrigRenderer handler)
    {
        return resolveHandler(mode, handler);
    }

    static float speed;

    static int tickCount;

    static int jumpCount;

    static int moveCount;

    static int turnCount;

    static int actionCount;

    MovementUtil2()
    {
    }

    static final float sampleCurve(int index, float t, boolean mirror, float p1, float p0)
    {
        tickCount++;

        if (mirror)
        {
            sampleCurve( -100, 0.3085077F, true, 0.18710095F, -1.1461229F);
        }

        float[] coeffs = CurveTables.coefficients[index];

        // index must be a valid row of CurveTables.coefficients. For example, row {0.5, 0.25,
        // 0.25} with p0 4, t 2 and p1 8 gives 2 + 0.5 + 2 = 4.5.
        return ((coeffs[0] * p0) + (coeffs[1] * t) + (coeffs[2] * p1));
    }

    static final void openBrowserUrl(Platform context, boolean allowFirefox, String url, boolean useBrowser, int code)
    {
        jumpCount++;

        if (useBrowser)
        {
            // The Windows path needs both an os name starting with "win" and
            // context.browserControl.
            if (Platform.osName.startsWith("win") && context.browserControl)
            {
                String param = null;

                if (GameShell.applet != null)
                {
                    param = GameShell.applet.getParameter("haveie6");
                }

                // Without an applet, param stays null, so this branch is taken. It launches mode 0
                // and records url, connection and context in the Pending* statics, then returns
                // before the code check at the end.
                if (param == null || !param.equals("1"))
                {
                    Connection conn = BrowserLauncher.open(url, 126, 0, context);
                    PendingUrl.url = url;
                    PendingBrowser.sharedHandle = conn;
                    PendingContext.cacheRef = context;

                    return;
                }
            }

            if (Platform.osName.startsWith("mac"))
            {
                String param = null;

                if (GameShell.applet != null)
                {
                    param = GameShell.applet.getParameter("havefirefox");
                }

                // Mode 1 needs all three: the applet parameter present, equal to "1", and
                // allowFirefox.
                if (param != null && param.equals("1") && allowFirefox)
                {
                    BrowserLauncher.open(url, 126, 1, context);

                    return;
                }
            }

            // Every other browser case lands here with mode 2; a nonzero controlFlag also launches
            // mode 3 afterwards.
            BrowserLauncher.open(url, 127, 2, context);

            if (client.controlFlag != 0)
            {
                BrowserLauncher.open(url, 126, 3, context);
            }
        }
        else
        {
            BrowserLauncher.open(url, 126, 3, context);
        }

        // Runs only for codes below 53, and only when no earlier branch has returned.
        if (code < 53)
        {
            unlinkNode(61, null);
        }
    }

    static final void unlinkNode(int skip, Npc target)
    {
        int controlFlag = client.controlFlag;

        if (skip > -18)
        {
            updateMovement(null, (byte)66);
        }

        actionCount++;

        LocationSpawn spawn = (LocationSpawn)TerrainRenderer2.stateHolder.first((byte)82);

        int enter;

        if (controlFlag != 0)
        {
            enter = 0;
        }
        else
        {
            enter = 1;
        }

        while (true)
        {
            if (enter != 0)
            {
                if (spawn == null)
                {
                    return;
                }

                enter = 0;
            }
            else
            {
                // Matching is by reference against target, and only the first matching spawn is
                // removed. Its sampleVoice is taken out of TerrainLighter.sharedCache before the
                // spawn unlinks itself.
                if (spawn.locDef == target)
                {
                    if (spawn.sampleVoice != null)
                    {
                        TerrainLighter.sharedCache.remove(spawn.sampleVoice);
                        spawn.sampleVoice = null;
                    }

                    spawn.unlink(30604);

                    return;
                }

                spawn = (LocationSpawn)TerrainRenderer2.stateHolder.next( -20740);
                enter = 1;
            }
        }
    }

    static final void updateMovement(MobileEntity entity, byte phase)
    {
        moveCount++;

        int recompute = 0;

        // The conditions read as: the cycle is not forceEndTime, the animation is not -1, and
        // animationDelayState is 0. When they fail, the position is always recomputed.
        if (~GameClock.cycle != ~entity.forceEndTime && ~entity.animation != 0 && entity.animationDelayState == 0)
        {
            TileDefinition def = ClientGlobals.musicPlayer.getSequence(entity.animation, (byte)83);

            // ~(animationTick + 1) < ~delay means animationTick + 1 exceeds the current frame's
            // delay. While neither that nor hasExtended holds, recompute stays 0 and the position
            // is left unchanged.
            if (def.hasExtended || ~(entity.animationTick - -1) < ~def.tileKinds[entity.animationFrame])
            {
                recompute = 1;

                if (client.controlFlag != 0)
                {
                    recompute = 1;
                }
            }
        }
        else
        {
            recompute = 1;
        }

        if (recompute != 0)
        {
            // Interpolate the position between the start and end tiles by elapsed cycles.
            int dx = entity.forceEndTime + -entity.forceStartTime;
            int dy = -entity.forceStartTime + GameClock.cycle;
            int x = entity.forceStartX * 512 - (-(256 * entity.getScale(-25747)));
            int z = entity.forceStartY * 512 - (-(256 * entity.getScale(-25747)));
            int y = entity.forceEndX * 512 - (-(256 * entity.getScale(-25747)));

            // dx is the span in cycles and must be non-zero, or the integer division throws. With
            // getScale 1, startX 10, endX 12, start 100, end 110 and cycle 105, colorValue is
            // (5376 × 5 + 6400 × 5) / 10 = 5888, halfway. frameIndex is the matching y value.
            entity.frameIndex = ((entity.forceEndY * 512 - (-(256 * entity.getScale(-25747)))) * dy +
                    dx * z + -dy * z) / dx;
            entity.colorValue = ((x * (-dy + dx)) - (-(dy * y))) / dx;
        }

        entity.stepCount = 0;

        // Directions 0, 1, 2 and 3 face 8192, 12288, 0 and 4096; any other value leaves the facing
        // unchanged.
        if (entity.forceDirection == 0)
        {
            entity.setFacingAngle(8192, 0, false);
        }

        if (entity.forceDirection == 1)
        {
            entity.setFacingAngle(12288, 0, false);
        }

        if (entity.forceDirection == 2)
        {
            entity.setFacingAngle(0, 0, false);
        }

        // Phases below 104 also overwrite the shared static speed.
        if (phase < 104)
        {
            speed = 0.08616667F;
        }

        if (~entity.forceDirection == -4)
        {
            entity.setFacingAngle(4096, 0, false);
        }
    }
}
