/**
 * A particle whose position is kept in 12-bit fixed point; it ages and is dropped when its life
 * runs out or it leaves the scene. The constructor and init set position, velocity, speed and
 * colour, then register it in the owning buffer's 8192-entry ring, evicting whatever held that
 * slot. unlink reverses the registration and parks the instance in ProjectilePool. update applies
 * the shape's colour, speed, drag and force rules and integrates position. updateCollision then
 * puts the particle in the buffer's grid or in a tile's list, or drops it against terrain heights
 * and tile models.
 */
final class Projectile extends ZoomLevels {

    /**
     * Velocity components are kept within ±32767; update halves them and doubles speed whenever
     * forces push any component past that.
     */
    private short velocityX;
    /**
     * remainingLife counts down from maxLife, and their difference is the age tested against each
     * shape's End limits.
     */
    private short remainingLife;
    private short maxLife;
    private int speed;
    /**
     * Position in the owner buffer's slots ring, so unlink can clear exactly that entry.
     */
    private short slotIndex;
    private short velocityY;
    private short velocityZ;
    /**
     * Low byte of each 16-bit colour channel; count holds the matching high bytes in the same bit
     * positions.
     */
    private int tint;
    ParticleEmitter2 owner;

    private final void register() {
        int slot = owner.owner.head;
        // A full ring overwrites its oldest entries, so the particle already in the slot is
        // unlinked first.
        if(owner.owner.slots[slot] != null) {
            owner.owner.slots[slot].unlink();
        }
        owner.owner.slots[slot] = this;
        slotIndex = (short) owner.owner.head;
        // The mask wraps head from 8191 back to 0.
        owner.owner.head = slot + 1 & 0x1fff;
        owner.particles.add(4, this);
    }

    final void unlink() {
        // Keeps the ring from pointing at an instance that is going back to the pool.
        owner.owner.slots[slotIndex] = null;
        ProjectilePool.pool[ProjectilePool.nextSlot] = this;
        // ProjectilePool.pool is a 1024-entry ring, so the 1025th release overwrites the first one
        // stored.
        ProjectilePool.nextSlot = ProjectilePool.nextSlot + 1 & 0x3ff;
        unlink(3553);
        unlink3(-126);
    }

    /**
     * Makes the same assignments and registration as the constructor, so an existing instance can
     * be set up again in place.
     */
    final void init(ParticleEmitter2 emitter, int px, int py, int pz, int velX, int velY, int velZ, int speedIn, int life, int colorBase, int angle, int visibleIn, boolean unused12, boolean lastFlag) {
        owner = emitter;
        // Positions are stored times 4096; px, py and pz go to level, offset and cap.
        level = px << 12;
        offset = py << 12;
        cap = pz << 12;
        count = colorBase;
        maxLife = remainingLife = (short) life;
        mark = angle;
        delta = visibleIn;
        active = lastFlag;
        velocityX = (short) velX;
        velocityY = (short) velY;
        velocityZ = (short) velZ;
        speed = speedIn;
        mode = owner.source.mode;
        register();
    }

    final void update(long time, int elapsed) {
        remainingLife -= elapsed;
        // An expiring particle is unlinked before any movement, so its last step does not move it.
        if(remainingLife <= 0) {
            unlink();
            return;
        }
        int tx = level >> 12;
        int ty = offset >> 12;
        int tz = cap >> 12;
        Buffer2 buf = owner.owner;
        Model3 model = owner.shape;
        if(model.hasTint != 0) {
            if(maxLife - remainingLife <= model.tintEnd) {
                // Each channel is rebuilt as a 16-bit value from a count byte and a tint byte, the
                // rate is added, and the result is clamped to 0..65535. Example: count red byte
                // 0x80 and tint red byte 0x00 give 32768; rate 100 with elapsed 20 gives 34768,
                // which is 0x87D0, so count keeps 0x87 and tint 0xD0.
                int rr = (count >> 8 & 0xff00) + (tint >> 16 & 0xff) + model.tintRateR * elapsed;
                int gg = (count & 0xff00) + (tint >> 8 & 0xff) + model.tintRateG * elapsed;
                int bb = (count << 8 & 0xff00) + (tint & 0xff) + model.tintRateB * elapsed;
                if(rr < 0) {
                    rr = 0;
                } else if(rr > 65535) {
                    rr = 65535;
                }
                if(gg < 0) {
                    gg = 0;
                } else if(gg > 65535) {
                    gg = 65535;
                }
                if(bb < 0) {
                    bb = 0;
                } else if(bb > 65535) {
                    bb = 65535;
                }
                // The top byte is kept so the fourth channel handled below is not disturbed.
                count &= 0xff000000;
                count |= (rr & 0xff00) << 8 | gg & 0xff00 | (bb & 0xff00) >> 8;
                tint &= 0xff000000;
                tint |= (rr & 0xff) << 16 | (gg & 0xff) << 8 | bb & 0xff;
            }
            if(maxLife - remainingLife <= model.brightEnd) {
                // The top bytes of count and tint form a fourth channel, which brightRate changes
                // the same way.
                int rr = (count >> 16 & 0xff00) + (tint >> 24 & 0xff) + model.brightRate * elapsed;
                if(rr < 0) {
                    rr = 0;
                } else if(rr > 65535) {
                    rr = 65535;
                }
                count &= 0xffffff;
                count |= (rr & 0xff00) << 16;
                tint &= 0xffffff;
                tint |= (rr & 0xff) << 24;
            }
        }
        // A speedMode or angleMode of -1 turns that rule off; otherwise the rule applies only
        // until the age passes its End value.
        if(model.speedMode != -1 && maxLife - remainingLife <= model.speedEnd) {
            speed += model.speedRate * elapsed;
        }
        if(model.angleMode != -1 && maxLife - remainingLife <= model.angleEnd) {
            mark += model.angleRate * elapsed;
        }
        int vx = velocityX;
        int vy = velocityY;
        int vz = velocityZ;
        int moved = 0;
        // Drag grows with distance from the owner's point (colorG, sectorIndex, x). Example for
        // mode 1: dragCoef 1 and distance 400 give mag 100; with elapsed 20, drag is 2000, and
        // speed 65536 loses 65536*2000>>18 = 500.
        if(model.dragMode == 1) {
            int dx = tx - owner.colorG;
            int dy = ty - owner.sectorIndex;
            int dz = tz - owner.x;
            int mag = (int) Math.sqrt(dx * dx + dy * dy + dz * dz) >> 2;
            long drag = model.dragCoef * mag * elapsed;
            speed = (int) (speed - (speed * drag >> 18));
        } else if(model.dragMode == 2) {
            int dx = tx - owner.colorG;
            int dy = ty - owner.sectorIndex;
            int dz = tz - owner.x;
            long drag = model.dragCoef * (dx * dx + dy * dy + dz * dz) * elapsed;
            speed = (int) (speed - (speed * drag >> 28));
        }
        if(model.attractorIds != null) {
            CacheNode2 head = buf.nodes.head;
            // The node list is circular with head as a sentinel, so the walk stops on returning to
            // head.
            for(CacheNode2 node = head.next; node != head; node = node.next) {
                ComponentLayout layer = (ComponentLayout) node;
                ModelData3 unit = layer.renderState;
                // Units with id 1 are skipped, as are units whose unitCount is not listed in
                // attractorIds.
                if(unit.id == 1) {
                    continue;
                }
                boolean found = false;
                for(int k = 0; k < model.attractorIds.length; k++) {
                    if(model.attractorIds[k] == unit.unitCount) {
                        found = true;
                        break;
                    }
                }
                if(!found) {
                    continue;
                }
                int dx = tx - layer.sourceWidth;
                int dy = ty - layer.sourceDepth;
                int dz = tz - layer.sourceHeight;
                long dist2 = dx * dx + dy * dy + dz * dz;
                // threshold is compared with the squared distance, so no square root is taken for
                // units out of range.
                if(dist2 > unit.threshold) {
                    continue;
                }
                int dist = (int) Math.sqrt(dist2);
                // A zero distance is raised to 1 so the divisions below cannot divide by zero.
                if(dist == 0) {
                    dist = 1;
                }
                // falloff is the dot product of the offset with the unit's direction (targetX, dx,
                // targetY), scaled by 65535 over radius times distance; units below rate are
                // skipped.
                long falloff = (dx * layer.targetX + dy * unit.dx + dz * layer.targetY) * 65535L / (unit.radius * dist);
                if(falloff < unit.rate) {
                    continue;
                }
                int falloffAmount = 0;
                // falloffAmount grows with distance in steps of 16: linearly for mode 1,
                // quadratically for mode 2, and zero for any other mode.
                if(unit.mode == 1) {
                    falloffAmount = (dist >> 4) * unit.scale;
                } else if(unit.mode == 2) {
                    falloffAmount = (dist >> 4) * (dist >> 4) * unit.scale;
                }
                // With special 0 the unit pushes along its own direction; otherwise it pushes
                // along the offset, normalised to 32768 and scaled by radius. loaded 0 changes
                // velocity and sets moved, and any other value moves the position directly.
                if(unit.special == 0) {
                    if(unit.loaded == 0) {
                        vx += (layer.targetX - falloffAmount) * elapsed;
                        vy += (unit.dx - falloffAmount) * elapsed;
                        vz += (layer.targetY - falloffAmount) * elapsed;
                        moved = 1;
                    } else {
                        level += (layer.targetX - falloffAmount) * elapsed;
                        offset += (unit.dx - falloffAmount) * elapsed;
                        cap += (layer.targetY - falloffAmount) * elapsed;
                    }
                } else {
                    int ux = (dx << 15) / dist * unit.radius;
                    int uy = (dy << 15) / dist * unit.radius;
                    int uz = (dz << 15) / dist * unit.radius;
                    if(unit.loaded == 0) {
                        vx += ux * elapsed >> 15;
                        vy += uy * elapsed >> 15;
                        vz += uz * elapsed >> 15;
                        moved = 1;
                    } else {
                        level += ux * elapsed >> 15;
                        offset += uy * elapsed >> 15;
                        cap += uz * elapsed >> 15;
                    }
                }
            }
        }
        if(model.sinkIds != null) {
            for(int k = 0; k < model.sinkIds.length; k++) {
                // Sinks are found by key in EntityModel.pool rather than through the buffer's
                // list, and neither the id nor the unitCount filter applies; the force rules match
                // the attractor loop.
                ComponentLayout layer = (ComponentLayout) EntityModel.pool.firstWithKey((byte) 26, (long) model.sinkIds[k]);
                for(; layer != null; layer = (ComponentLayout) EntityModel.pool.nextWithKey(2721)) {
                    ModelData3 unit = layer.renderState;
                    int dx = tx - layer.sourceWidth;
                    int dy = ty - layer.sourceDepth;
                    int dz = tz - layer.sourceHeight;
                    long dist2 = dx * dx + dy * dy + dz * dz;
                    if(dist2 > unit.threshold) {
                        continue;
                    }
                    int dist = (int) Math.sqrt(dist2);
                    if(dist == 0) {
                        dist = 1;
                    }
                    long falloff = (dx * layer.targetX + dy * unit.dx + dz * layer.targetY) * 65535L / (unit.radius * dist);
                    if(falloff < unit.rate) {
                        continue;
                    }
                    int falloffAmount = 0;
                    if(unit.mode == 1) {
                        falloffAmount = (dist >> 4) * unit.scale;
                    } else if(unit.mode == 2) {
                        falloffAmount = (dist >> 4) * (dist >> 4) * unit.scale;
                    }
                    if(unit.special == 0) {
                        if(unit.loaded == 0) {
                            vx += (layer.targetX - falloffAmount) * elapsed;
                            vy += (unit.dx - falloffAmount) * elapsed;
                            vz += (layer.targetY - falloffAmount) * elapsed;
                            moved = 1;
                        } else {
                            level += (layer.targetX - falloffAmount) * elapsed;
                            offset += (unit.dx - falloffAmount) * elapsed;
                            cap += (layer.targetY - falloffAmount) * elapsed;
                        }
                    } else {
                        int ux = (dx << 15) / dist * unit.radius;
                        int uy = (dy << 15) / dist * unit.radius;
                        int uz = (dz << 15) / dist * unit.radius;
                        if(unit.loaded == 0) {
                            vx += ux * elapsed >> 15;
                            vy += uy * elapsed >> 15;
                            vz += uz * elapsed >> 15;
                            moved = 1;
                        } else {
                            level += ux * elapsed >> 15;
                            offset += uy * elapsed >> 15;
                            cap += uz * elapsed >> 15;
                        }
                    }
                }
            }
        }
        if(model.nameKeys != null) {
            // Names are resolved to page indices once and stored on the shared model, so later
            // particles of the same shape skip the lookup.
            if(model.cachedIndices == null) {
                model.cachedIndices = new int[model.nameKeys.length];
                for(int k = 0; k < model.nameKeys.length; k++) {
                    NameCheck.verify((byte) -110, model.nameKeys[k]);
                    StateHolder holder = (StateHolder) Lookups.byName.get(59, model.nameKeys[k]);
                    model.cachedIndices[k] = holder.pageIndex;
                }
            }
            for(int k = 0; k < model.cachedIndices.length; k++) {
                ModelData3 unit = ObjectPool.entries[model.cachedIndices[k]];
                // Each entry adds a constant force per unit of elapsed: its dy feeds vx, its dx
                // feeds vy and its dz feeds vz.
                if(unit.loaded == 0) {
                    vx += unit.dy * elapsed;
                    vy += unit.dx * elapsed;
                    vz += unit.dz * elapsed;
                    moved = 1;
                } else {
                    level += unit.dy * elapsed;
                    offset += unit.dx * elapsed;
                    cap += unit.dz * elapsed;
                }
            }
        }
        // Only a changed velocity is rescaled and stored. Halving all three components and
        // doubling speed keeps their product about the same; for example, vx 40000 becomes 20000
        // with speed doubled.
        if(moved != 0) {
            while(vx > 32767 || vy > 32767 || vz > 32767 || vx < -32767 || vy < -32767 || vz < -32767) {
                vx >>= 1;
                vy >>= 1;
                vz >>= 1;
                speed <<= 1;
            }
            velocityX = (short) vx;
            velocityY = (short) vy;
            velocityZ = (short) vz;
        }
        // The step per unit of elapsed is velocity times speed*4 shifted right by 23, truncated
        // before the multiply by elapsed. Example: velocity 16384 and speed 1024 give 67108864>>23
        // = 8, so elapsed 20 adds 160, which is 160/4096 of a unit.
        level = (int) (level + ((long) velocityX * (speed << 2) >> 23) * elapsed);
        offset = (int) (offset + ((long) velocityY * (speed << 2) >> 23) * elapsed);
        cap = (int) (cap + ((long) velocityZ * (speed << 2) >> 23) * elapsed);
    }

    final void updateCollision(Canvas3 canvas, long key) {
        // + binds before >>, so tile coordinates shift by 12 plus tileShift while the height tz
        // shifts only by 12; offset is the height axis here.
        int tx = level >> 12 + SceneConfig.tileShift;
        int ty = cap >> 12 + SceneConfig.tileShift;
        int tz = offset >> 12;
        // A height above 0 or below -262144, or a tile outside the map, drops the particle.
        if(tz > 0 || tz < -262144 || tx < 0 || tx >= MapSize.width || ty < 0 || ty >= ObjectDefinition2.sceneLength) {
            unlink();
            return;
        }
        Buffer2 buf = owner.owner;
        Model3 model = owner.shape;

        // height of the tile's level and of the level below it
        TileGrid2[] grids = WidgetUtil.widgets;
        int lvl = buf.defaultLevel;
        // A tile node at the buffer's default level may redirect to the level stored in its
        // typeByte.
        ChainNode node = ValueResolver.levelData[buf.defaultLevel][tx][ty];
        if(node != null) {
            lvl = node.typeByte;
        }

        int heightHere = grids[lvl].JA(tx, ty);
        int heightBelow;
        if(lvl < ActionController.resetTimer - 1) {
            heightBelow = grids[lvl + 1].JA(tx, ty);
        } else {
            // At the top level there is no next grid, so the second bound is set 8<<tileShift
            // below heightHere.
            heightBelow = heightHere - (8 << SceneConfig.tileShift);
        }

        // clip against the configured ceiling and floor levels
        if(model.clipEnabled) {
            // A ceilingIndex or floorIndex of -1 uses the tile's own bounds; other values name a
            // grid, and the floor is read from the grid one above floorIndex.
            if(model.ceilingIndex == -1 && tz > heightHere) {
                unlink();
                return;
            } else if(model.ceilingIndex >= 0 && tz > grids[model.ceilingIndex].JA(tx, ty)) {
                unlink();
                return;
            }
            if(model.floorIndex == -1 && tz < heightBelow) {
                unlink();
                return;
            } else if(model.floorIndex >= 0 && tz < grids[model.floorIndex + 1].JA(tx, ty)) {
                unlink();
                return;
            }
        }

        // inside the buffer's bounds and between the two heights: hand it to the buffer's grid
        if(tx >= buf.minX && tx <= buf.maxX && ty >= buf.minY && ty <= buf.maxY && tz <= heightHere && tz >= heightBelow) {
            buf.grid.entries.add((byte) 97, this);
            return;
        }

        // find the level at this height, searching from the top level down
        int tileLevel = ActionController.resetTimer - 1;
        // Stops at the first level whose height is not below tz, or at level 0.
        while(tileLevel > 0 && tz > grids[tileLevel].JA(tx, ty)) {
            tileLevel--;
        }

        if(model.bounceOnFloor && tileLevel == 0 && tz > grids[0].JA(tx, ty)) {
            unlink();
            return;
        }

        // A particle more than 8<<tileShift beyond the top level's height is dropped.
        if(tileLevel == ActionController.resetTimer - 1 && grids[tileLevel].JA(tx, ty) - tz > 8 << SceneConfig.tileShift) {
            unlink();
            return;
        }

        // create any missing tiles from level 0 up to the target level; at level 3 the particle is
        // dropped instead when the level 0 tile has a parent
        ChainNode target = ValueResolver.levelData[tileLevel][tx][ty];
        if(target == null) {
            // When tileLevel is above 0 and level 0 already exists, target stays null here; the
            // loop below fills it because the target level itself is missing.
            if(tileLevel == 0 || ValueResolver.levelData[0][tx][ty] == null) {
                target = ValueResolver.levelData[0][tx][ty] = new ChainNode(0, tx, ty);
            }
            int hasParent = ValueResolver.levelData[0][tx][ty].parent == null ? 0 : 1;
            if(tileLevel == 3 && hasParent != 0) {
                unlink();
                return;
            }
            // Every missing level from 1 to tileLevel is created, so target ends as the node at
            // tileLevel.
            for(int lv = 1; lv <= tileLevel; lv++) {
                if(ValueResolver.levelData[lv][tx][ty] == null) {
                    target = ValueResolver.levelData[lv][tx][ty] = new ChainNode(lv, tx, ty);
                    if(hasParent != 0) {
                        target.typeByte++;
                    }
                }
            }
        }

        // drop the particle if it hits any model on the tile
        if(model.collides) {
            // The model tests use full-unit coordinates rather than tile coordinates, with the
            // height tz as the middle argument.
            int px = level >> 12;
            int py = cap >> 12;

            if(target.slot != null) {
                AnimationState hit = target.slot.lookupSprite((byte) 126, canvas);
                if(hit != null && hit.containsPoint(py, tz, px, 110)) {
                    unlink();
                    return;
                }
            }

            if(target.altSlot != null) {
                AnimationState hit = target.altSlot.lookupSprite((byte) 126, canvas);
                if(hit != null && hit.containsPoint(py, tz, px, 116)) {
                    unlink();
                    return;
                }
            }

            if(target.extraRef != null) {
                AnimationState hit = target.extraRef.lookupSprite((byte) 122, canvas);
                if(hit != null && hit.containsPoint(py, tz, px, 66)) {
                    unlink();
                    return;
                }
            }

            // Entities chained on the tile are tested in list order, and the first hit ends the
            // step.
            for(LinkedNode n = target.chainHead; n != null; n = n.next) {
                AnimationState hit = n.entity.lookupSprite((byte) 124, canvas);
                if(hit != null && hit.containsPoint(py, tz, px, 87)) {
                    unlink();
                    return;
                }
            }
        }

        // the tile's list is reset whenever the low byte of the key changes
        if(target.objRef == null) {
            target.objRef = new ClipRegion();
            // sizeOffset keeps only the key's low byte, so keys that differ only above bit 7 reuse
            // the same list.
            target.sizeOffset = (byte) (int) (key & 0xffL);
        } else if(target.sizeOffset != (byte) (int) (key & 0xffL)) {
            target.objRef.entries.clear(true);
            target.objRef.closed = false;
            target.sizeOffset = (byte) (int) (key & 0xffL);
        }
        // Reaching here means the particle passed every drop rule for this step.
        target.objRef.entries.add((byte) 127, this);
    }

    /**
     * The particle enters the owner's ring during construction, so creating one can unlink an
     * older particle.
     */
    Projectile(ParticleEmitter2 emitter, int px, int py, int pz, int velX, int velY, int velZ, int speedIn, int life, int colorBase, int angle, int visibleIn, boolean unused12, boolean lastFlag) {
        owner = emitter;
        level = px << 12;
        offset = py << 12;
        cap = pz << 12;
        count = colorBase;
        maxLife = remainingLife = (short) life;
        mark = angle;
        delta = visibleIn;
        active = lastFlag;
        velocityX = (short) velX;
        velocityY = (short) velY;
        velocityZ = (short) velZ;
        speed = speedIn;
        mode = owner.source.mode;
        register();
    }
}
