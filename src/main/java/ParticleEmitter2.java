/*
 * Spawns and updates particles from a triangle held in a ColorTable. updateNormal copies the three
 * corners, caches their centroid and computes a unit normal plus yaw and pitch ranges. emit uses
 * these to place each new Projectile at a random point of the triangle, heading along the normal
 * or in a random direction within those ranges. emit also gates spawning on detail level, a
 * particle budget kept in TextureBuffer.frameIndex and the shape's cycle and delay timing, then
 * updates every particle and adds their count to that budget. renderParticles runs collision
 * updates over the same list, while the static helpers touch no emitter fields.
 */
import java.awt.datatransfer.Clipboard;

final class ParticleEmitter2 extends LinkedNode3
{
    static int    seedBase;
    private int   colorB;
    private int   colorA;
    /**
     * colorG, sectorIndex and x hold the centroid x, y and z that updateNormal last computed.
     * updateNormal compares against them so it can skip the work when the triangle's centre has
     * not moved.
     */
    int           colorG;
    boolean       active = false;
    /**
     * Holds spawn credit in 64ths of a particle. emit adds delta times a random rate, and after
     * spawning keeps only the low six bits.
     */
    private int   emitAccum;
    private int   colorBlue2;
    private boolean paused = false;
    private int   colorRed2;
    int           sectorIndex;
    ColorTable    source;
    private int   colorGreen2;
    /**
     * normalX holds the z component of the cross product, normalY the x component and colorA the y
     * component. emit reads them as dirZ, dirX and dirY.
     */
    private int   normalX;
    int           x;
    static char[] hexChars;
    private int   angleSeed;
    static boolean clipboardLocked;
    static int    sharedCounter;
    static VarState lastEffect = VarState.instance;
    /**
     * The nine color fields hold the triangle corners from source. The x values 0, 1 and 2 go to
     * colorBlueMid, colorGreenMid and colorMid. The y values go to colorRedMid, colorGreen2 and
     * colorBlue2. The z values go to colorB, colorRed2 and colorRed.
     */
    private int   colorRed;
    Buffer2       owner;
    private int   colorMid;
    Model3        shape;
    private int   normalY;
    /**
     * angleBase and angleRange are the shape's yaw and pitch spans. yawStart and angleSeed are the
     * lowest yaw and pitch that emit adds random offsets to.
     */
    private int   angleBase;
    private int   yawStart;
    /**
     * Set at construction. emit measures elapsed time from it for the cycle and delay checks.
     */
    private long  startTime;
    private int   colorRedMid;
    private int   colorBlueMid;
    private int   colorGreenMid;
    private int   angleRange;
    NodeList2     particles;
    static Clipboard clipboard;
    int           particleIndex;
    static NodeCache sharedPool;

    
    static int mixCount;
    static int frameTotal;
    static int renderCount;
    static int updateCount;
    static int spawnTotal;
    static int stepCount;
    
    static
    {
        seedBase = 1338;
        clipboardLocked = false;
        sharedCounter = 0;
        // Holds thirty-seven characters: an underscore, the lowercase letters, then the digits.
        // release sets it to null, and so does any check other than 53 in renderParticles.
        hexChars = new char[] { '_', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o',
            'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
    }

    final void renderParticles(int check, Canvas3 canvas, long time)
    {
        if (check != 53)
        {
            hexChars = null;
        }

    	renderCount++;

        // takeLast starts the walk and nextNode continues it. Each node is cast to Projectile, so
        // the list must hold only projectiles.
        Projectile particle = (Projectile)this.particles.takeLast((byte) -112);

        while (particle != null)
        {
            particle.updateCollision(canvas, time);
            particle = (Projectile)this.particles.nextNode((byte) -119);
        }
    }

    static final void allocateTables(int check)
    {
    	// modelData is sized before the check, so every call reallocates it. The other two tables
    	// are replaced only when check is -22991.
    	ModelBuilder.modelData = new ObjectDefinition[RenderSlot.cache.getGroupCount((byte) 101)][];
    	
    	stepCount++;
        
        if (check != -22991)
        {
            return;
        }

        ComponentOrder.orders = new ObjectDefinition[RenderSlot.cache.getGroupCount((byte) 104)][];
        RenderNode.loadedGroups = new boolean[RenderSlot.cache.getGroupCount((byte) 89)];
    }

    final void emit(boolean markSector, boolean allowed, long time, Canvas3 canvas, int delta)
    {
        boolean spawn = allowed;
        frameTotal++;
        
        // No spawning while active or paused, when the shape needs more detail than the current
        // level, or when TextureBuffer.frameIndex exceeds the limit for that level.
        if (this.active || this.shape.minDetailLevel > ScaleFilter.version
                || DetailLimits.maxParticles[ScaleFilter.version] < TextureBuffer.frameIndex || this.paused)
        {
            spawn = false;
        }
        else if (this.shape.cycleLength != -1)
        {
            // Example: cycleLength 1000, looping, delay 200 and 2150 units elapsed. elapsed
            // becomes 150, and with stopAfterDelay false the delay has not passed, so nothing
            // spawns.
            int elapsed = (int) (time + -this.startTime);

            // ~a > ~b means a < b. A non-looping shape therefore stops once elapsed passes
            // cycleLength; otherwise elapsed is folded into a single cycle.
            if (!this.shape.looping && ~this.shape.cycleLength > ~elapsed) {
                spawn = false;
            } else {
                elapsed %= this.shape.cycleLength;
            }

            if (!this.shape.stopAfterDelay && this.shape.delay > elapsed) {
                spawn = false;
            }

            // With stopAfterDelay the shape spawns only during the first delay units of each
            // cycle; without it, only after them.
            if (this.shape.stopAfterDelay && elapsed >= this.shape.delay) {
                spawn = false;
            }
        }

        if (spawn)
        {
            // Example: delta 20 and a rolled rate of 5 add 100, taking a credit of 10 to 110.
            this.emitAccum += (int) (delta * (this.shape.minRate + (this.shape.maxRate - this.shape.minRate) * Math.random()));

            // -64 > ~emitAccum means emitAccum >= 64. The shift count -987840250 reduces to 6, so
            // a credit of 110 yields one particle and keeps 46.
            if (-64 > ~this.emitAccum)
            {
            	int count = this.emitAccum >> -987840250;
                this.emitAccum &= 63;

                for (int n = 0; n < count; ++n)
                {
                	int dirZ;
                    int dirX;
                    int dirY;

                    // ~maxPitch >= -1 means maxPitch <= 0. With no yaw or pitch spread, each
                    // particle leaves along the unit normal.
                    if (this.shape.maxYaw <= 0 && ~this.shape.maxPitch >= -1)
                    {
                        dirX = this.normalY;
                        dirZ = this.normalX;
                        dirY = this.colorA;
                    }
                    else
                    {
                    	// Yaw is masked to 16384 steps and pitch to 8192 steps. Both index the
                    	// same sine and cosine tables.
                    	int angle = (int) (this.angleBase * Math.random()) + this.yawStart & 16383;
                        int yawSin = TrigTables.sinTable[angle];
                        int yawCos = TrigTables.cosTable[angle];
                        angle = angleSeed - -(int) (this.angleRange * Math.random()) & 8191;
                        int pitchSin = TrigTables.sinTable[angle];
                        int pitchCos = TrigTables.cosTable[angle];
                        // The shift count reduces to 1, so dirY is minus twice the pitch cosine.
                        // The horizontal parts are the pitch sine split by yaw and scaled down by
                        // 13 bits.
                        dirY = -1 * (pitchCos << -1604901087);
                        dirX = pitchSin * yawCos >> 13;
                        dirZ = pitchSin * yawSin >> 13;
                    }

                    // Random point inside the source triangle using barycentric weights.
                    int weightU = (int) (65535.0D * Math.random());
                    int weightV = (int) (65535.0D * Math.random());

                    // ~(u + v) < -65536 means u + v > 65535. Reflecting both weights maps the
                    // point back into the triangle, so all three weights stay non-negative and sum
                    // to 65535.
                    if (~(weightV + weightU) < -65536)
                    {
                        weightU = -weightU + 65535;
                        weightV = -weightV + 65535;
                    }

                    int weightW = -(weightU - -weightV) + 65535;
                    // Each coordinate is the weighted sum of the three corners, done in long to
                    // avoid overflow. Each odd shift count reduces to 16, so equal weights of
                    // about 21845 land near the centroid.
                    int posX = (int) ((long) colorGreenMid * (long) weightV + weightW * (long) this.colorMid
                    		+ (long) colorBlueMid * weightU >> 2125804560);
                    int posY = (int) ((long) colorGreen2 * (long) weightV + (long) this.colorBlue2 * weightW
                    		+ (long) weightU * this.colorRedMid >> -1464224304);
                    int posZ = (int) (this.colorRed * (long) weightW + weightU * (long) this.colorB + (long) this.colorRed2
                    		* weightV >> -1612468592);
                    int color;

                    // The packed color puts red in bits 24 to 31, green in 16 to 23, blue in 8 to
                    // 15 and alpha in the low byte. Each channel is its base plus a random share
                    // of its span.
                    if (!this.shape.uniformColor)
                    {
                        color = (int) (this.shape.redBase + this.shape.redSpan * Math.random()) << 1214067928
                        		| ((int) (this.shape.greenBase + this.shape.greenSpan * Math.random()) << 2057819536
                        		| (int) (this.shape.blueBase + this.shape.blueSpan * Math.random()) << -713791288
                        		| (int) (this.shape.alphaBase + Math.random() * this.shape.alphaSpan));
                    }
                    else
                    {
                        // In this branch one shared random value drives blue, green and alpha, so
                        // those channels move together. Red takes its own roll.
                        double random = Math.random();
                        color = (int) (this.shape.blueBase + random * this.shape.blueSpan) << 683730568
                        		| ((int) (this.shape.greenBase + this.shape.greenSpan * random) << -119662224
                        		| ((int) (Math.random() * this.shape.redSpan + this.shape.redBase) << -1317866248
                        		| (int) (random * this.shape.alphaSpan + this.shape.alphaBase)));
                    }

                    int speed = shape.minSpeed
                    		+ (int) (Math.random() * (this.shape.maxSpeed + -this.shape.minSpeed));
                    int size = shape.minSize
                    		+ (int) (Math.random() * (-this.shape.minSize + this.shape.maxSize));
                    int lifetime = shape.minLifetime
                    		+ (int) (Math.random() * (-this.shape.minLifetime + this.shape.maxLifetime));
                    int texture = this.shape.textureId;

                    // Without acceleration the texture is dropped unless the shape's keepFlip flag
                    // is set.
                    if (!canvas.isAccelerated() && !this.shape.keepFlip)
                    {
                        texture = -1;
                    }

                    // Reuse a pooled projectile while the pool has free entries.
                    if (TrigTables.poolCursor != ProjectilePool.nextSlot)
                    {
                        // The cursor wraps at 1024. The pool counts as exhausted when the cursor
                        // reaches ProjectilePool.nextSlot.
                        Projectile reused = ProjectilePool.pool[TrigTables.poolCursor];
                        TrigTables.poolCursor = 1 + TrigTables.poolCursor & 1023;
                        reused.init(this, posX, posY, posZ, dirX, dirY, dirZ, speed,
                                size, color, lifetime, texture, shape.drawMode, this.shape.drawFlags);
                    }
                    else
                    {
                        // The new projectile is handed this emitter, and emit keeps no local
                        // reference to it.
                        new Projectile(this, posX, posY, posZ, dirX, dirY, dirZ,
                                speed, size, color, lifetime, texture, shape.drawMode, this.shape.drawFlags);
                    }
                }
            }
        }

        // particleIndex is recounted each frame and added to TextureBuffer.frameIndex.
        this.particleIndex = 0;

        Projectile particle = (Projectile)this.particles.takeLast((byte) -112);

        // Setting sectorIndex to 47 changes the cached centroid y. The next updateNormal then
        // usually recomputes the normal instead of returning early.
        if (markSector)
        {
            this.sectorIndex = 47;
        }

        while (particle != null)
        {
            particle.update(time, delta);
            ++this.particleIndex;
            particle = (Projectile)this.particles.nextNode((byte) -57);
        }

        TextureBuffer.frameIndex += this.particleIndex;
    }

    // Adds rows of src into dst, four bytes at a time and then the remainder.
    static final void mixAdd(byte[] dst, int height, byte[] src, int dstPos, int srcPos, int srcStep, int width, byte check, int dstStep)
    {
    	mixCount++;

        // The shift count reduces to 2, giving minus the number of four-byte groups, and width & 3
        // gives the leftover bytes. For width 7 that is one group of four, then three single bytes
        // per row.
        int blocks = -(width >> -1211653086);
        width = -(width & 3);

        for (int row = -height; row < 0; ++row) {
            for (int block = blocks; block < 0; ++block) {
                dst[dstPos++] += src[srcPos++];
                dst[dstPos++] += src[srcPos++];
                dst[dstPos++] += src[srcPos++];
                dst[dstPos++] += src[srcPos++];
            }

            for (int rest = width; rest < 0; ++rest) {
                dst[dstPos++] += src[srcPos++];
            }

            // srcStep and dstStep are extra bytes skipped after each row, so each row advances by
            // width plus its step.
            srcPos += srcStep;
            dstPos += dstStep;
        }

        // Any check other than -26 sets clipboardLocked after the mix.
        if (check != -26)
        {
            clipboardLocked = true;
        }
    }

    public static void release(byte check)
    {
        hexChars = null;
        lastEffect = null;
        ParticleEmitter2.sharedPool = null;
        // Throws ArithmeticException when the divisor is zero.
        int guard = -97 % ((check - 22) / 59);
        // The division above throws for any check from -36 to 80, so clipboard is cleared only for
        // checks outside that range.
        clipboard = null;
    }

    final void updateNormal(byte check)
    {
        // The corners are copied from source on every call, even when check is above -22 and
        // nothing else is recomputed.
        this.colorRed = this.source.z2;
        this.colorGreenMid = this.source.x1;
        this.colorMid = this.source.x2;
        this.colorBlue2 = this.source.y2;
        this.colorGreen2 = this.source.y1;
        this.colorBlueMid = this.source.x0;
        updateCount++;
        this.colorRed2 = this.source.z1;
        this.colorB = this.source.z0;
        this.colorRedMid = this.source.y0;

        if (-22 >= check)
        {
            // ~a == ~b means a == b. All six tests hold only when the three corners coincide,
            // which leaves no usable normal, so spawning is paused.
            if (~this.colorGreenMid == ~this.colorBlueMid
            		&& this.colorMid == this.colorGreenMid
            		&& this.colorGreen2 == this.colorRedMid
            		&& ~this.colorBlue2 == ~this.colorGreen2
            		&& this.colorRed2 == this.colorB
            		&& ~this.colorRed == ~this.colorRed2)
            {
                this.paused = true;
            }
            else
            {
                this.paused = false;

            	int centerX = (this.colorMid + this.colorGreenMid + this.colorBlueMid) / 3;
                int centerY = (this.colorBlue2 + (this.colorRedMid + this.colorGreen2)) / 3;
                int centerZ = (this.colorB + this.colorRed2 + this.colorRed) / 3;

                // An unmoved centroid keeps the previous normal and angles, even if the corners
                // moved around it.
                if (~centerX == ~this.colorG && centerY == this.sectorIndex && centerZ == this.x)
                {
                    return;
                }

                this.colorG = centerX;
                this.sectorIndex = centerY;
                this.x = centerZ;
                // edge1 runs from corner 0 to corner 1, and edge2 from corner 0 to corner 2. Their
                // cross product gives the normal.
                int edge1X = this.colorGreenMid + -this.colorBlueMid;
                int edge1Y = -this.colorRedMid + this.colorGreen2;
                int edge1Z = -this.colorB + this.colorRed2;
                int edge2X = this.colorMid + -this.colorBlueMid;
                int edge2Y = this.colorBlue2 - this.colorRedMid;
                int edge2Z = this.colorRed + -this.colorB;
                this.normalX = edge1X * edge2Y - edge2X * edge1Y;
                this.colorA = edge2X * edge1Z + -(edge2Z * edge1X);
                this.normalY = edge1Y * edge2Z + -(edge2Y * edge1Z);

                // Shrink until every component fits the signed 16-bit range.
                while (~this.normalY < -32768 || ~this.colorA < -32768 || this.normalX > 32767 || ~this.normalY > 32766
                		|| ~this.colorA > 32766 || this.normalX < -32767)
                {
                    // Halving all three components together keeps the direction while bringing
                    // each into range before they are squared.
                    this.normalX >>= 1;
                    this.colorA >>= 1;
                    this.normalY >>= 1;
                }

                int length = (int) Math.sqrt((long) this.normalY * this.normalY + (long) this.colorA * this.colorA + (long) this.normalX * this.normalX);

                // A zero cross product gives length zero. It is raised to 1 so the divisions below
                // cannot fail.
                if (length <= 0)
                {
                    length = 1;
                }

                // Scales each component so the vector's length is about 32767.
                this.colorA = 32767 * this.colorA / length;
                this.normalX = 32767 * this.normalX / length;
                this.normalY = this.normalY * 32767 / length;

                if (~this.shape.maxYaw >= -1 && this.shape.maxPitch <= 0)
                {
                    return;
                }
                else
                {
                	// 2607.59 is 16384 / 2π, which turns radians into the 16384-step units of the
                	// yaw mask in emit.
                	int yaw = (int) (Math.atan2(this.normalX, this.normalY) * 2607.5945876176133D);
                    int pitch = (int) (Math.atan2(this.colorA, Math.sqrt(this.normalY * this.normalY - -(this.normalX * this.normalX))) * 2607.5945876176133D);
                    this.angleBase = -this.shape.minYaw + this.shape.maxYaw;
                    this.angleRange = -this.shape.minPitch + this.shape.maxPitch;
                    // Both shift counts reduce to 1, halving each span. Example: yaw 1000, minYaw
                    // -200 and maxYaw 200 give angleBase 400 and yawStart 1000 - 200 - 200 = 600,
                    // so the rolls cover 600 to 999.
                    this.yawStart = yaw + this.shape.minYaw - (this.angleBase >> -661884319);
                    this.angleSeed = pitch + this.shape.minPitch - (this.angleRange >> -1649494015);
                }
            }
        }
    }

    ParticleEmitter2(Canvas3 canvas, ColorTable table, Buffer2 owner, long time)
    {
        this.emitAccum = 0;
        this.owner = owner;
        this.source = table;
        this.startTime = time;
        // getModel supplies the shape. Without acceleration, a shape with a fallbackId is replaced
        // by that model.
        this.shape = this.source.getModel(true);

        if (!canvas.isAccelerated() && this.shape.fallbackId != -1)
        {
            this.shape = Walker.loadModel(51, this.shape.fallbackId);
        }

        this.particles = new NodeList2();
        // A random starting credit of 0 to 63 staggers the first spawn among emitters created
        // together.
        this.emitAccum = (int) (this.emitAccum + Math.random() * 64.0D);
        // -101 passes the check <= -22 test, so the normal and angles are ready before the first
        // emit.
        this.updateNormal((byte) -101);
    }
}
