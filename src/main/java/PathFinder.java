/**
 * Routing and flood-fill helpers that work on shared static tile state. markReachable spreads a
 * marker byte across the current plane through a 4096-slot ring queue and marks the levels above
 * each reached tile unless matching objects stop it. It then grows the given slot's height and its
 * X and Y bounds. findPath asks PathFinder2 for a route from the local player and records the
 * route's last step in two static fields. computeCurve evaluates a fixed-point fade curve, and
 * tryPath forces a flag before handing window settings to WindowLayout.updateLayout.
 */
final class PathFinder {
   static int[] costs = new int[]{8, 11, 4, 6, 9, 7, 10, 0};
   static int routeCount;
   static int markCount;
   static int[][] neighbors = new int[][]{
           {2, 4, 6, 0},
           {0, 2, 3, 5, 6, 4},
           {0, 1, 4, 5},
           {4, 6, 0, 2},
           {2, 4, 0},
           {0, 2, 4},
           {6, 0, 1, 2, 4, 5},
           {0, 1, 2, 4, 6, 7},
           {4, 7, 6, 0},
           {0, 8, 6, 1, 9, 2, 9, 4},
           {2, 9, 4, 0, 8, 6},
           {2, 11, 3, 7, 10, 10, 6, 6},
           {2, 4, 6, 0}
   };
   static int scoreCount;

   // Flood-fills the marker value from (x, y) over the current plane, marks the levels above
   // each reached tile and widens the bounds stored for the given slot.
   static final boolean markReachable(ChainNode[][][] grid, int slot, int x, byte arg3, boolean flagOnly, int y) {
      // Each flag-driven loop below starts with its flag at 1 when controlFlag is zero, so it
      // tests its exit condition before the first pass; a nonzero controlFlag also changes several
      // branch results.
      int debug = client.controlFlag;
      ++markCount;
      // fill is 1 in flagOnly mode and otherwise the low byte of the game cycle, so cycle 300
      // gives 44; a tile that already holds fill counts as visited in this pass.
      byte fill = flagOnly ? (byte)1 : (byte)(GameClock.cycle & 255);
      // An already-visited start tile returns false with no marks or bounds changed, so a second
      // call in the same cycle does nothing.
      if (fill == TileMarks.marks[WorldState.plane][x][y]) {
         return false;
      } else if (~(NodeList2.tileData[WorldState.plane][x][y] & 4) == -1) {
         return false;
      } else {
         int tail = 0;
         if (arg3 >= -121) {
            costs = null;
         }

         // PathQueueX and PathQueueY form one queue: head reads, tail writes, and both wrap with &
         // 4095. Tiles are marked as they are queued, so no tile is queued twice in one call.
         PathQueueX.entries[tail] = x;
         int head = 0;
         PathQueueY.entries[tail++] = y;
         TileMarks.marks[WorldState.plane][x][y] = fill;

         int outer;
         if (debug != 0) outer = 0; else outer = 1;
         while (true) {
            if (outer != 0) {
               // An empty queue ends the fill with true. Unless the slot's height equals -1000000,
               // the height rises by 10 and every bound widens outward by 50, so a minimum X of
               // 1536 becomes 1486.
               if (~head == ~tail) {
                  if (LayerHeights.levels[slot] != -1000000) {
                     LayerHeights.levels[slot] += 10;
                     LeftBounds.slotMinX[slot] -= 50;
                     RightBounds.slotMaxX[slot] += 50;
                     BottomBounds.slotMaxY[slot] += 50;
                     AnimationFrame.lowerBounds[slot] -= 50;
                  }

                  return true;
               }

               outer = 0;
               continue;
            }

            // The X word holds the tile x in its low 16 bits, with key bytes flagA and flagB above
            // it; the Y word holds y, with flagC above it. The keys come from the combineFlags
            // constants used when the tile was queued.
            int px = 65535 & PathQueueX.entries[head];
            int flagA = 255 & PathQueueX.entries[head] >> 16;
            int flagB = PathQueueX.entries[head] >> 24 & 255;
            int py = 65535 & PathQueueY.entries[head];
            int flagC = (16770458 & PathQueueY.entries[head]) >> 16;
            head = 4095 & head - -1;
            boolean blocked = false;
            // A tile with bit 4 clear still has its upper levels processed but never spreads to
            // its neighbours; only such tiles go through the object key checks below.
            if ((4 & NodeList2.tileData[WorldState.plane][px][py]) == 0) {
               blocked = true;
            }

            boolean applied = false;
            // Levels run from the one above the current plane up to 3; on plane 3 no level is
            // visited and applied stays false.
            int level = WorldState.plane + 1;

            int loopFlag;
            if (debug != 0) loopFlag = 0; else loopFlag = 1;
            while (true) {
               if (loopFlag != 0) {
                  if (~level < -4) {
                     boundsUpdate: {
                        if (applied) {
                           // This runs only when some upper level was marked: the slot's height is
                           // raised to this tile's heightAt value from WidgetUtil.widgets[plane +
                           // 1].
                           int height = WidgetUtil.widgets[WorldState.plane - -1].heightAt(px, py);
                           if (height > LayerHeights.levels[slot]) {
                              LayerHeights.levels[slot] = height;
                           }

                           // Tile coordinates become world units through << 9, so tile 3 becomes
                           // 1536; these values widen the slot's X range and Y range.
                           int cx = px << 9;
                           int cy = py << 9;
                           if (cx >= LeftBounds.slotMinX[slot]) {
                              if (~cx < ~RightBounds.slotMaxX[slot]) {
                                 RightBounds.slotMaxX[slot] = cx;
                                 if (debug != 0) {
                                    LeftBounds.slotMinX[slot] = cx;
                                 }
                              }
                           } else {
                              LeftBounds.slotMinX[slot] = cx;
                           }

                           // With controlFlag zero, a cy that sets a new Y minimum skips the
                           // maximum check, which could only succeed if the stored minimum were
                           // above the stored maximum.
                           if (~cy > ~AnimationFrame.lowerBounds[slot]) {
                              AnimationFrame.lowerBounds[slot] = cy;
                              if (debug == 0) {
                                 break boundsUpdate;
                              }
                           }

                           if (~cy < ~BottomBounds.slotMaxY[slot]) {
                              BottomBounds.slotMaxY[slot] = cy;
                           }
                        }
                     }

                     if (!blocked) {
                        // West needs px >= 1. Straight neighbours are queued whenever they are
                        // unmarked; their own bit 4 is only read once they are dequeued.
                        if (~px <= -2 && ~fill != ~TileMarks.marks[WorldState.plane][px - 1][py]) {
                           PathQueueX.entries[tail] = TileSlot2.combineFlags(-754974720, TileSlot2.combineFlags(1179648, px - 1));
                           PathQueueY.entries[tail] = TileSlot2.combineFlags(1245184, py);
                           tail = 1 + tail & 4095;
                           TileMarks.marks[WorldState.plane][-1 + px][py] = fill;
                        }

                        // py is raised by one for the northern row and checked against areaLength,
                        // then lowered back for the east tile and lowered again for the southern
                        // row; each test below relies on that sequence.
                        ++py;
                        if (~py > ~SpriteData.areaLength) {
                           // A diagonal is queued only when both straight tiles it passes between
                           // have bit 4 clear: here those are north (px, py) and west (px - 1, py
                           // - 1 after the raise).
                           if (~(px - 1) <= -1 && ~TileMarks.marks[WorldState.plane][px - 1][py] != ~fill && (4 & NodeList2.tileData[WorldState.plane][px][py]) == 0 && (NodeList2.tileData[WorldState.plane][-1 + px][-1 + py] & 4) == 0) {
                              PathQueueX.entries[tail] = TileSlot2.combineFlags(1375731712, TileSlot2.combineFlags(-1 + px, 1179648));
                              PathQueueY.entries[tail] = TileSlot2.combineFlags(py, 1245184);
                              TileMarks.marks[WorldState.plane][px - 1][py] = fill;
                              tail = 4095 & tail + 1;
                           }

                           if (~TileMarks.marks[WorldState.plane][px][py] != ~fill) {
                              PathQueueX.entries[tail] = TileSlot2.combineFlags(318767104, TileSlot2.combineFlags(5373952, px));
                              PathQueueY.entries[tail] = TileSlot2.combineFlags(py, 5439488);
                              TileMarks.marks[WorldState.plane][px][py] = fill;
                              tail = 4095 & tail + 1;
                           }

                           // North-east follows the same rule, using the north tile and the east
                           // tile (px + 1, py - 1).
                           if (px + 1 < MapSize.areaWidth && TileMarks.marks[WorldState.plane][1 + px][py] != fill && (4 & NodeList2.tileData[WorldState.plane][px][py]) == 0 && ~(NodeList2.tileData[WorldState.plane][1 + px][-1 + py] & 4) == -1) {
                              PathQueueX.entries[tail] = TileSlot2.combineFlags(-1845493760, TileSlot2.combineFlags(5373952, px - -1));
                              PathQueueY.entries[tail] = TileSlot2.combineFlags(py, 5439488);
                              tail = tail - -1 & 4095;
                              TileMarks.marks[WorldState.plane][px + 1][py] = fill;
                           }
                        }

                        --py;
                        // East is tested on the original row and must lie within areaWidth.
                        if (MapSize.areaWidth > px - -1 && ~fill != ~TileMarks.marks[WorldState.plane][px + 1][py]) {
                           PathQueueX.entries[tail] = TileSlot2.combineFlags(1392508928, TileSlot2.combineFlags(px + 1, 9568256));
                           PathQueueY.entries[tail] = TileSlot2.combineFlags(9633792, py);
                           TileMarks.marks[WorldState.plane][px - -1][py] = fill;
                           tail = 1 + tail & 4095;
                        }

                        // Nothing south is queued from row 0, because py - 1 would be negative.
                        if (--py >= 0) {
                           // South-west checks the south tile and the west tile (px - 1, py + 1 at
                           // this point).
                           if (-1 + px >= 0 && TileMarks.marks[WorldState.plane][-1 + px][py] != fill && ~(NodeList2.tileData[WorldState.plane][px][py] & 4) == -1 && (NodeList2.tileData[WorldState.plane][-1 + px][1 + py] & 4) == 0) {
                              PathQueueX.entries[tail] = TileSlot2.combineFlags(TileSlot2.combineFlags(-1 + px, 13762560), 301989888);
                              PathQueueY.entries[tail] = TileSlot2.combineFlags(13828096, py);
                              tail = 4095 & 1 + tail;
                              TileMarks.marks[WorldState.plane][px - 1][py] = fill;
                           }

                           if (TileMarks.marks[WorldState.plane][px][py] != fill) {
                              PathQueueX.entries[tail] = TileSlot2.combineFlags(-1828716544, TileSlot2.combineFlags(13762560, px));
                              PathQueueY.entries[tail] = TileSlot2.combineFlags(py, 13828096);
                              tail = 4095 & tail + 1;
                              TileMarks.marks[WorldState.plane][px][py] = fill;
                           }

                           // South-east checks the south tile and the east tile (px + 1, py + 1).
                           if (~MapSize.areaWidth < ~(px - -1) && ~fill != ~TileMarks.marks[WorldState.plane][px + 1][py] && (4 & NodeList2.tileData[WorldState.plane][px][py]) == 0 && (4 & NodeList2.tileData[WorldState.plane][px - -1][1 + py]) == 0) {
                              PathQueueX.entries[tail] = TileSlot2.combineFlags(-771751936, TileSlot2.combineFlags(px - -1, 9568256));
                              PathQueueY.entries[tail] = TileSlot2.combineFlags(py, 9633792);
                              TileMarks.marks[WorldState.plane][1 + px][py] = fill;
                              tail = 1 + tail & 4095;
                           }

                           // Control returns to the empty-queue test before the next entry is
                           // taken; the changes to py need no undo because each entry reloads it.
                           outer = 1;
                           break;
                        }

                        outer = 1;
                        break;
                     }

                     outer = 1;
                     break;
                  }

                  loopFlag = 0;
                  continue;
               }

               levelCheck: {
                  // A level whose tile data has bit 8 set is left unmarked and does not set
                  // applied.
                  if ((8 & NodeList2.tileData[level][px][py]) == 0) {
                     // On a bit-4-clear tile, an object on this level whose slot or altSlot config
                     // equals Settings.resolveKey of flagA, or of a nonzero flagB or flagC, stops
                     // the level from being marked.
                     if (blocked && grid[level][px][py] != null) {
                        if (grid[level][px][py].slot != null) {
                           int key = Settings.resolveKey(flagA, -20868);
                           if (~grid[level][px][py].slot.getConfig(20377) == ~key || grid[level][px][py].altSlot != null && ~key == ~grid[level][px][py].altSlot.getConfig(20377) && debug == 0) {
                              break levelCheck;
                           }

                           int key1;
                           if (flagB != 0) {
                              key1 = Settings.resolveKey(flagB, -20868);
                              if (key1 == grid[level][px][py].slot.getConfig(20377) || grid[level][px][py].altSlot != null && ~key1 == ~grid[level][px][py].altSlot.getConfig(20377) && debug == 0) {
                                 break levelCheck;
                              }
                           }

                           if (~flagC != -1) {
                              key1 = Settings.resolveKey(flagC, -20868);
                              if (~grid[level][px][py].slot.getConfig(20377) == ~key1 || grid[level][px][py].altSlot != null && grid[level][px][py].altSlot.getConfig(20377) == key1 && debug == 0) {
                                 break levelCheck;
                              }
                           }
                        }

                        ChainNode tile = grid[level][px][py];
                        if (tile.chainHead != null) {
                           LinkedNode node = tile.chainHead;

                           int cursor;
                           if (debug != 0) cursor = 0; else cursor = 1;
                           while (true) {
                              if (cursor != 0) {
                                 if (node == null) {
                                    break;
                                 }

                                 cursor = 0;
                              } else {
                                 // Disposable entities in the chain are matched on config << 6 |
                                 // type, with type 21 folded into 19, so config 2 and type 21 give
                                 // 147; these comparisons use the raw flags, not resolved keys.
                                 AnimationFrame frame = node.entity;
                                 if (frame instanceof Disposable) {
                                    Disposable piece = (Disposable)frame;
                                    int key = piece.getType((byte)37);
                                    int key1 = piece.getConfig(20377);
                                    if (key == 21) {
                                       key = 19;
                                    }

                                    int packed = key1 << 6 | key;
                                    if (flagA == packed || flagB != 0 && ~flagB == ~packed || flagC != 0 && packed == flagC && debug == 0) {
                                       break levelCheck;
                                    }
                                 }

                                 node = node.next;
                                 cursor = 1;
                              }
                           }
                        }
                     }

                     // Each entity in the level's chain whose originY differs from offsetZ, or
                     // whose originX differs from spanX, gets its whole rectangle marked: originY
                     // to offsetZ by originX to spanX inclusive, with the first range used as the
                     // first index.
                     ChainNode occupant = grid[level][px][py];
                     if (occupant != null && occupant.chainHead != null) {
                        LinkedNode node1 = occupant.chainHead;

                        int cursor1;
                        if (debug != 0) cursor1 = 0; else cursor1 = 1;
                        while (true) {
                           if (cursor1 != 0) {
                              if (node1 == null) {
                                 break;
                              }

                              cursor1 = 0;
                           } else {
                              AnimationFrame frame = node1.entity;
                              if (frame.originY != frame.offsetZ || ~frame.originX != ~frame.spanX) {
                                 int yPos = frame.originY;

                                 int scan;
                                 if (debug != 0) scan = 0; else scan = 1;
                                 rows:
                                 while (true) {
                                    if (scan == 0) {
                                       int xPos = frame.originX;

                                       int fillFlag;
                                       if (debug != 0) fillFlag = 0; else fillFlag = 1;
                                       while (true) {
                                          if (fillFlag != 0) {
                                             if (xPos > frame.spanX) {
                                                ++yPos;
                                                scan = 1;
                                                continue rows;
                                             }

                                             fillFlag = 0;
                                             continue;
                                          }

                                          TileMarks.marks[level][yPos][xPos] = fill;
                                          ++xPos;
                                          fillFlag = 1;
                                       }
                                    }

                                    if (frame.offsetZ < yPos) {
                                       break;
                                    }

                                    scan = 0;
                                 }
                              }

                              node1 = node1.next;
                              cursor1 = 1;
                           }
                        }
                     }

                     // Marking the tile itself sets applied, which later triggers the height and
                     // bounds update.
                     TileMarks.marks[level][px][py] = fill;
                     applied = true;
                  }
               }

               ++level;
               loopFlag = 1;
            }
         }
      }
   }

   public static void computeCurveReset(byte arg0) {
      neighbors = null;
      int unused = -108 / ((arg0 - -41) / 36);
      costs = null;
   }

   static final int computeCurve(int arg0, int arg1) {
      ++scoreCount;
      // In 12-bit fixed point, i is t cubed and i1 is 6t^2 - 15t + 10, so the result is the fade
      // curve 6t^5 - 15t^4 + 10t^3. For t = 2048, i = 512, i1 = 16384 and the result is 2048; 0
      // and 4096 map to themselves.
      int i = (arg1 * arg1 >> 12) * arg1 >> 12;
      int i1 = 40960 - -((-61440 + arg1 * 6) * arg1 >> 12);
      if (arg0 != 1375731712) {
         computeCurve(-39, -112);
      }

      return i1 * i >> 12;
   }

   static final void tryPath(int arg0, int arg1, int arg2, int arg3, boolean arg4) {
      if (arg1 != 3954) {
         return;
      } else {
         // On an accepted call, FrameTimer.lastTime is zeroed and routeCount is counted before any
         // layout work.
         FrameTimer.lastTime = 0L;
         ++routeCount;
         int type = ViewState.getWindowMode((byte)-128);
         // arg4 is forced true when arg3 or the current window mode equals 3, or when the active
         // renderer is not ready; it is then passed to WindowLayout.updateLayout together with the
         // mode.
         if (~arg3 == -4 || ~type == -4) {
            arg4 = true;
         }

         if (!LocationSpawn.activeRenderer.isReady()) {
            arg4 = true;
         }

         WindowLayout.updateLayout(type, arg0, arg3, arg2, arg4, (byte)-26);
      }
   }

   /**
    * Routes the local player to a target of sizeX by sizeY tiles at (destX, destZ) after an option
    * on it was sent, and moves the minimap flag to the route's last step. The option packet
    * already tells the server, so no walk packet is written. False when no route was found.
    */
   static final boolean findPath(int check, int orientation, int sizeX, int targetType, int destX, int extent, int sizeY,
         int destZ, boolean nearest) {
      ActorEntity player = MipmapGenerator.lastTexture;
      // The search starts at the player's first path entry (pathX[0], pathZ[0]) on the collision
      // map for the player's layerType, and writes its steps into StepBufferX and StepBufferY.
      int length = PathFinder2.findPath(destX, player.pathZ[0], sizeY, StepBufferX.values, destZ, targetType, orientation,
            nearest, extent, StepBufferY.values, SceneData.collisionMaps[player.layerType], (byte) check, sizeX,
            player.getScale(-25747), player.pathX[0]);
      // A length below 1 means no step was written, and the stored route end stays as it was.
      if (length < 1) {
         return false;
      }
      // The last written step, at index length - 1, is the route end; a 5-step route reads index
      // 4.
      NodeCache.noIndex = StepBufferX.values[length - 1];
      AlphaMaskBuilder.timeout = StepBufferY.values[length - 1];
      return true;
   }
}
