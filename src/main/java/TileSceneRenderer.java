/*
 * Draws a batch of particles as flat squares that face the view. renderTiles computes each
 * particle's depth along the toolkit's depth plane and sorts the particles into up to 1600 depth
 * buckets. Each bucket holds 64 particles directly, and further particles go to one of 64 shared
 * overflow groups. Each run of consecutive particles that share texture and shading is handed to
 * emitTileQuads, which writes four vertices per particle into the dynamic vertex buffer and draws
 * them. The draw uses the index and normal buffers that the constructor fills once for 8191 quads.
 * The bucket tables, the depth array and pendingCount are instance state that every run clears and
 * reuses; the static helpers tear down scene-wide state and compute a table-driven checksum.
 */
import jaclib.memory.Buffer;
import jaclib.memory.Stream;

final class TileSceneRenderer {
   /**
    * Incremented by flushVertices each time it releases the dynamic vertex buffer.
    */
   static int resetCount;
   static CharConverter alphaOp = new CharConverter();
   /**
    * Number of overflow groups handed out in the current run. renderTiles resets it to 0 at the
    * start of each run, and it never passes 64, the row count of layerTiles and layerFill.
    */
   private int pendingCount = 0;
   /**
    * Per-particle depths from the first walk of a batch that has no depth range, stored in list
    * order. The 8191 entries equal the quad capacity of the index and normal buffers; a longer
    * batch throws out of bounds, and renderTiles' catch swallows that.
    */
   private int[] distances = new int[8191];
   /**
    * Vertex format passed to setVertexFormat just before each draw in emitTileQuads.
    */
   private VertexLayout material;
   static ErrorToken emptyLabel = new ErrorToken("", 17);
   /**
    * Index buffer that the constructor fills once with two triangles for each of 8191 quads; every
    * draw reuses it.
    */
   private Disposable2 geometryBuffer;
   /**
    * Overflow groups: row g holds the extra particles of the one bucket whose layerCounts entry is
    * 65 + g, up to 768 particles per row.
    */
   private ZoomLevels[][] layerTiles;
   /**
    * Per-bucket state. A value from 0 to 64 is the number of filled slots in tileBuckets. A value
    * above 64 means the bucket is full and its later particles go to overflow group value - 65;
    * for example, 68 points at layerTiles row 3.
    */
   private int[] layerCounts = new int[1600];
   static int pendingTiles;
   static int toggleCount;
   static long hashKey = 0L;
   static int sortKey = 0;
   static int renderCount;
   /**
    * Dynamic vertex buffer, mapped and rewritten for every run. releaseOverlay sizes it, because
    * the constructor sizes only staticBuffer.
    */
   private VertexBuffer2 vertexBuffer;
   static int crcCount;
   /**
    * Holds one constant normal per vertex for 8191 quads and is bound as the second vertex stream
    * in emitTileQuads.
    */
   private VertexBuffer2 staticBuffer;
   static int releaseCount;
   /**
    * Fill count of each overflow group, giving the next free column in the matching layerTiles
    * row.
    */
   private int[] layerFill = new int[64];
   static ErrorToken defaultLabel = new ErrorToken("", 15);
   static int tileCount;
   static CharConverter tilePool = new CharConverter();
   /**
    * Direct slots: 1600 buckets of 64 particles, filled in arrival order and read back last to
    * first.
    */
   private ZoomLevels[][] tileBuckets;
   /**
    * Incremented by setupRenderState on every call.
    */
   static int updateCount;

   /**
    * Tears down scene-wide static state. Tile arrays are walked up to MapSize.width by
    * ObjectDefinition2.sceneLength, so every level array must be at least that size.
    */
   static final void clearSceneData() {
      if(TileLayers.tiles != null) {
         for(int level = 0; level < TileLayers.tiles.length; ++level) {
            for(int x = 0; x < MapSize.width; ++x) {
               for(int y = 0; y < ObjectDefinition2.sceneLength; ++y) {
                  if(TileLayers.tiles[level][x][y] != null) {
                     // clearChain runs on each tile before its grid slot is nulled, because the
                     // slot is the loop's only way to reach that tile.
                     TileLayers.tiles[level][x][y].clearChain((byte)-32);
                  }

                  TileLayers.tiles[level][x][y] = null;
               }
            }
         }
      }

      TileLayers.tiles = null;
      GroundLayer.data = null;
      if(OverlayLayer.tileGrid != null) {
         for(int level = 0; level < OverlayLayer.tileGrid.length; ++level) {
            for(int x = 0; x < MapSize.width; ++x) {
               for(int y = 0; y < ObjectDefinition2.sceneLength; ++y) {
                  if(OverlayLayer.tileGrid[level][x][y] != null) {
                     // The overlay grid is emptied the same way as the tile grid, one level,
                     // column and row at a time.
                     OverlayLayer.tileGrid[level][x][y].clearChain((byte)-121);
                  }

                  OverlayLayer.tileGrid[level][x][y] = null;
               }
            }
         }
      }

      OverlayLayer.tileGrid = null;
      TileFlags.values = null;
      ValueResolver.levelData = null;
      WidgetUtil.widgets = null;
      PanelCounter.count = 0;
      if(ChatHandler.panels != null) {
         for(int index = 0; index < PanelCounter.count; ++index) {
            ChatHandler.panels[index] = null;
         }
      }

      if(AnimationFrames.frames != null) {
         // Only the first PoolState.frameCount slots are cleared. The count is reset after the
         // loop, since the loop uses it as its bound.
         for(int index = 0; index < PoolState.frameCount; ++index) {
            AnimationFrames.frames[index] = null;
         }

         PoolState.frameCount = 0;
      }

      if(SceneStates.buffer != null) {
         // The same pattern applies here: the first InitTracker.initCount entries are nulled, and
         // the count is zeroed after the loops that read it.
         for(int index = 0; index < InitTracker.initCount; ++index) {
            SceneStates.buffer[index] = null;
         }

         // regionData is zeroed for ActionController.resetTimer levels, and only when SceneStates.buffer
         // exists.
         for(int level = 0; level < ActionController.resetTimer; ++level) {
            for(int x = 0; x < MapSize.width; ++x) {
               for(int y = 0; y < ObjectDefinition2.sceneLength; ++y) {
                  ImageCache.regionData[level][x][y] = 0L;
               }
            }
         }

         InitTracker.initCount = 0;
      }

      // The remaining scene caches are dropped unconditionally. ModelCache and the active label
      // queue are emptied through their own calls instead of being nulled.
      Palettes.palette = null;
      ModelCache.clear((byte)124);
      LabelQueues.active.clearAll(29483);
      RegionFlags.regionBytes = null;
      TextureCache.colorGrid = null;
      SceneRenderer.scratchShorts = null;
      SceneCache.entries = null;
      EntityDefinition.defaultModel = null;
      TrigTables.cachedContext = null;
   }

   /**
    * Undoes setupRenderState. Depth writes are always turned back on. Only when check exceeds 31
    * (renderTiles passes 118) are the depth test re-enabled and the brightness saved in
    * RenderSettings.savedBrightness restored, and the brightness call is skipped when the value
    * already matches.
    */
   private final void resetRenderState(byte check, RenderContext2 toolkit) {
      toolkit.setDepthWrite(-32, true);
      if(check > 31) {
         ++releaseCount;
         toolkit.setDepthTest(-1, true);
         if(toolkit.brightness != RenderSettings.savedBrightness) {
            toolkit.setBrightness(RenderSettings.savedBrightness);
         }

      }
   }

   /**
    * Sizes the dynamic vertex buffer, which no other shown code sizes. 786336 = 24 × 32764, and
    * 32764 is four vertices for each of 8191 quads, so each vertex gets 24 bytes. That equals what
    * emitTileQuads writes per vertex: three position floats, four colour bytes and two texture
    * floats. Passing true drops staticBuffer, the second stream that emitTileQuads binds.
    */
   final void releaseOverlay(RenderContext2 toolkit, boolean clearStatic) {
      ++toggleCount;
      this.vertexBuffer.bindLocation(24, 786336, -26802);
      if(clearStatic) {
         this.staticBuffer = null;
      }

   }

   /**
    * Saves the current brightness for resetRenderState, resets the clip height, turns off the
    * depth test and depth writes, and selects blend mode 2. With check -11266, the value
    * renderTiles passes, the depth-test call receives -1 and layerCounts is kept.
    */
   private final void setupRenderState(RenderContext2 toolkit, int check) {
      ++updateCount;
      RenderSettings.savedBrightness = toolkit.brightness;
      toolkit.resetClipHeight(20786);
      toolkit.setDepthTest(check + 11265, false);
      toolkit.setDepthWrite(-32, false);
      if(check != -11266) {
         this.layerCounts = null;
      }

      toolkit.setBlendMode(2);
   }

   // Sorts the batch's particles into depth buckets and draws each run that shares texture and shading.
   final void renderTiles(int key, RenderContext2 toolkit, ClipRegion batch) {
      // In every loop below, a check variable set from client.controlFlag decides whether the loop
      // tests its condition before the first pass (flag zero) or runs its body first. The control
      // flow these comments describe is the flag-zero path, where the flag != 0 branches are
      // skipped.
      int flag = client.controlFlag;
      ++renderCount;
      // With no depth plane nothing is drawn. Because this return comes before setupRenderState,
      // no render state is touched either.
      if(toolkit.depthPlane == null) {
         return;
      }
      this.setupRenderState(toolkit, -11266);
      if(key != 0) {
         this.material = null;
      }

      // A particle's depth is planeDistance + normal · position, with each position component
      // shifted right by 12 first. Java uses only the low five bits of the large shift counts
      // below, and each of them reduces to 12.
      float normalX = toolkit.depthPlane.normalX;
      float normalY = toolkit.depthPlane.normalY;
      float normalZ = toolkit.depthPlane.normalZ;
      float planeDistance = toolkit.depthPlane.distance;
      sorted: {
         try {
            // A batch without a precomputed depth range needs two walks: one to find every depth
            // and the min and max, and one to bucket. A batch with a range is bucketed in a single
            // walk in the branch further down.
            if(!batch.hasDepthRange) {
               int count = 0;
               int minDepth = Integer.MAX_VALUE;
               // maxDepth starts at 0, not at the smallest int. A batch whose depths are all
               // negative therefore keeps maxDepth 0 and gets a span of -minDepth.
               int maxDepth = 0;
               LinkedNode2 sentinel = batch.entries.head;
               LinkedNode2 node = sentinel.next4;
               int checkEnd;
               if(flag != 0) {
                  checkEnd = 0;
               } else {
                  checkEnd = 1;
               }
               while(true) {
                  if(checkEnd != 0) {
                     if(sentinel == node) {
                        // The test ~(range + 2) >= -1601 means range + 2 <= 1600. Such a span is
                        // used unscaled: depths 100 to 900 give range 800, shift 0 and 802
                        // buckets, and a particle at depth 350 goes to bucket 250. Wider spans are
                        // shifted down by an amount derived from MathUtil.bitLength and
                        // DepthConstants.bucketBits, and range becomes the shifted span plus 2.
                        int range = maxDepth + -minDepth;
                        int shift;
                        if(~(range - -2) >= -1601) {
                           shift = 0;
                           range += 2;
                           if(flag != 0) {
                              shift = MathUtil.bitLength(range, 36161) + (1 - DepthConstants.bucketBits);
                              range = (range >> shift) - -2;
                           }
                        } else {
                           shift = MathUtil.bitLength(range, 36161) + (1 - DepthConstants.bucketBits);
                           range = (range >> shift) - -2;
                        }
                        // index reads distances in the same list order as the first walk. It
                        // advances only when a particle is consumed, so the particle that ends a
                        // run keeps its depth for the next run.
                        LinkedNode2 current = sentinel.next4;
                        int index = 0;
                        // textureId -2 together with newGroup 1 means no run has started yet. The
                        // first particle of each run sets the texture and shading that the rest of
                        // the run must match.
                        int textureId = -2;
                        boolean shaded = true;
                        int newGroup = 1;
                        int checkDone;
                        if(flag != 0) {
                           checkDone = 0;
                        } else {
                           checkDone = 1;
                        }
                        groups: while(true) {
                           if(checkDone == 0) {
                              // Each run starts from empty buckets. The first range entries of
                              // layerCounts and all 64 overflow fill counts are zeroed, and no
                              // overflow groups are assigned.
                              this.pendingCount = 0;
                              int clearIndex = 0;
                              int checkClear;
                              if(flag != 0) {
                                 checkClear = 0;
                              } else {
                                 checkClear = 1;
                              }
                              while(true) {
                                 if(checkClear != 0) {
                                    if(clearIndex >= range) {
                                       int groupIndex = 0;
                                       int checkGroups;
                                       if(flag != 0) {
                                          checkGroups = 0;
                                       } else {
                                          checkGroups = 1;
                                       }
                                       while(true) {
                                          if(checkGroups != 0) {
                                             if(groupIndex >= 64) {
                                                int checkNode;
                                                if(flag != 0) {
                                                   checkNode = 0;
                                                } else {
                                                   checkNode = 1;
                                                }
                                                while(true) {
                                                   if(checkNode == 0) {
                                                      ZoomLevels particle = (ZoomLevels)current;
                                                      if(newGroup != 0) {
                                                         newGroup = 0;
                                                         textureId = particle.delta;
                                                         shaded = particle.active;
                                                      }
                                                      // A particle whose texture or shading differs from
                                                      // the run's ends the run without being consumed.
                                                      // current still points at it, so the next pass of
                                                      // the groups loop starts a new run there. ~index <
                                                      // -1 means index > 0.
                                                      if(~index < -1 && (~particle.delta != ~textureId || shaded == !particle.active)) {
                                                         newGroup = 1;
                                                         if(flag == 0) {
                                                            break;
                                                         }
                                                      }
                                                      // The bucket is the depth's offset from minDepth,
                                                      // shifted down by the scale. ~bucket > -1601 means
                                                      // bucket < 1600; particles in buckets at or past
                                                      // 1600 are dropped.
                                                      int bucket = this.distances[index++] - minDepth >> shift;
                                                      bucketed: {
                                                         if(~bucket > -1601) {
                                                            // The 65th particle of a bucket claims the next
                                                            // overflow group. layerCounts becomes 65 plus the
                                                            // old pendingCount: with pendingCount 3 it goes from
                                                            // 64 to 68, and pendingCount becomes 4. Later
                                                            // particles of that bucket follow it into layerTiles
                                                            // row 3. Once 64 groups are taken, particles of any
                                                            // newly full bucket are dropped.
                                                            if(this.layerCounts[bucket] >= 64) {
                                                               if(~this.layerCounts[bucket] == -65) {
                                                                  if(~this.pendingCount == -65) {
                                                                     break bucketed;
                                                                  }
                                                                  this.layerCounts[bucket] += 1 + this.pendingCount++;
                                                               }
                                                               // Both indices reduce to layerCounts[bucket] - 65,
                                                               // the bucket's overflow group.
                                                               this.layerTiles[-1 + (-64 + this.layerCounts[bucket])][this.layerFill[-1 + (this.layerCounts[bucket] - 64)]++] = particle;
                                                               if(flag != 0) {
                                                                  this.tileBuckets[bucket][this.layerCounts[bucket]++] = particle;
                                                               }
                                                            } else {
                                                               this.tileBuckets[bucket][this.layerCounts[bucket]++] = particle;
                                                            }
                                                         }
                                                      }
                                                      // Moves to the next node. Meeting the sentinel ends
                                                      // the run at the list's end.
                                                      current = current.next4;
                                                      checkNode = 1;
                                                      continue;
                                                   }
                                                   if(current == sentinel) {
                                                      break;
                                                   }
                                                   checkNode = 0;
                                                }
                                                // ~textureId <= -1 means textureId >= 0, so this
                                                // binds the same way as the presorted path below.
                                                toolkit.bindTexture((byte)110, ~textureId <= -1 ? textureId : -1, false, false);
                                                // An unshaded run is drawn at brightness 1.0. For a
                                                // shaded run, the choice depends on whether the
                                                // current brightness already equals the saved value.
                                                if(!shaded || toolkit.brightness == RenderSettings.savedBrightness) {
                                                   if(toolkit.brightness != 1.0F) {
                                                      toolkit.setBrightness(1.0F);
                                                      if(flag != 0) {
                                                         toolkit.setBrightness(RenderSettings.savedBrightness);
                                                      }
                                                   }
                                                } else {
                                                   toolkit.setBrightness(RenderSettings.savedBrightness);
                                                }
                                                // The run's buckets are drawn before the next run
                                                // clears and reuses them, with range as the number
                                                // of buckets to walk.
                                                this.emitTileQuads(-1, toolkit, range);
                                                checkDone = 1;
                                                continue groups;
                                             }
                                             checkGroups = 0;
                                             continue;
                                          }
                                          this.layerFill[groupIndex] = 0;
                                          groupIndex++;
                                          checkGroups = 1;
                                       }
                                    }
                                    checkClear = 0;
                                    continue;
                                 }
                                 this.layerCounts[clearIndex] = 0;
                                 clearIndex++;
                                 checkClear = 1;
                              }
                           }
                           // Reaching the sentinel after a run means the whole batch is drawn, and
                           // break sorted skips the presorted path.
                           if(sentinel == current) {
                              if(flag != 0) {
                                 break;
                              }
                              break sorted;
                           }
                           checkDone = 0;
                        }
                        break;
                     }
                     checkEnd = 0;
                  } else {
                     ZoomLevels particle = (ZoomLevels)node;
                     // The shift counts reduce to 12, the same scaling emitTileQuads applies to
                     // positions.
                     int depth = (int)(planeDistance + (normalZ * (particle.cap >> 317826732)
                           + (normalY * (particle.offset >> 1265548204) + (particle.level >> 1942264908) * normalX)));
                     // ~maxDepth > ~depth means maxDepth < depth.
                     if(~maxDepth > ~depth) {
                        maxDepth = depth;
                     }
                     if(depth < minDepth) {
                        minDepth = depth;
                     }
                     // Stored in list order, so the bucketing walk reads each depth back instead
                     // of computing it again.
                     this.distances[count++] = depth;
                     node = node.next4;
                     checkEnd = 1;
                  }
               }
            }

            // Here the batch supplies its own depth range. The scale is chosen from batch.maxDepth
            // - batch.minDepth, and each depth is computed during the single bucketing walk.
            int range = batch.maxDepth - batch.minDepth;
            int shift;
            // This is the same rule as the unsorted path, written as range + 2 > 1600. A span of
            // 2000, for example, is scaled by a shift, while a span of 1000 stays unscaled with
            // 1002 buckets.
            if(range - -2 > 1600) {
               shift = MathUtil.bitLength(range, 36161) + 1 + -DepthConstants.bucketBits;
               range = (range >> shift) - -2;
               if(flag != 0) {
                  range += 2;
                  shift = 0;
               }
            } else {
               range += 2;
               shift = 0;
            }
            LinkedNode2 sentinel = batch.entries.head;
            LinkedNode2 node = sentinel.next4;
            int textureId = -2;
            boolean shaded = true;
            int newGroup = 1;
            int checkDone;
            if(flag != 0) {
               checkDone = 0;
            } else {
               checkDone = 1;
            }
            presorted: while(true) {
               if(checkDone == 0) {
                  this.pendingCount = 0;
                  int clearIndex = 0;
                  int checkClear;
                  if(flag != 0) {
                     checkClear = 0;
                  } else {
                     checkClear = 1;
                  }
                  while(true) {
                     if(checkClear != 0) {
                        if(clearIndex >= range) {
                           int groupIndex = 0;
                           int checkGroups;
                           if(flag != 0) {
                              checkGroups = 0;
                           } else {
                              checkGroups = 1;
                           }
                           while(true) {
                              if(checkGroups != 0) {
                                 if(~groupIndex <= -65) {
                                    int checkNode;
                                    if(flag != 0) {
                                       checkNode = 0;
                                    } else {
                                       checkNode = 1;
                                    }
                                    while(true) {
                                       if(checkNode == 0) {
                                          ZoomLevels particle = (ZoomLevels)node;
                                          // The first particle of a run records the texture and
                                          // shading and skips the comparison.
                                          grouped: {
                                             if(newGroup != 0) {
                                                shaded = particle.active;
                                                textureId = particle.delta;
                                                newGroup = 0;
                                                if(flag == 0) {
                                                   break grouped;
                                                }
                                             }
                                             // Shading is compared as 0/1 values. A mismatch ends
                                             // the run without consuming the node, as in the
                                             // unsorted path.
                                             if(textureId != particle.delta || (particle.active ? 0 : 1) != (shaded ? 0 : 1)) {
                                                newGroup = 1;
                                                if(flag == 0) {
                                                   break;
                                                }
                                             }
                                          }
                                          // Addition binds tighter than >>, so this is (depth -
                                          // batch.minDepth) >> shift, with depth worked out from
                                          // the plane as in the first walk.
                                          int bucket = -batch.minDepth + (int)((particle.cap >> -1444593652) * normalZ + ((particle.offset
                                                >> -680389620) * normalY + normalX * (particle.level >> 1169163596)) + planeDistance)
                                                >> shift;
                                          bucketed: {
                                             // Only the upper bound is tested; the bucket index
                                             // relies on depths no smaller than batch.minDepth.
                                             if(bucket < 1600) {
                                                if(this.layerCounts[bucket] >= 64) {
                                                   if(this.layerCounts[bucket] == 64) {
                                                      if(this.pendingCount == 64) {
                                                         break bucketed;
                                                      }
                                                      this.layerCounts[bucket] += this.pendingCount++ + 1;
                                                   }
                                                   // layerCounts[bucket] - 65 is the overflow group,
                                                   // the same index that -1 + (-64 + count) gives in
                                                   // the first expression.
                                                   this.layerTiles[-1 + (-64 + this.layerCounts[bucket])][this.layerFill[this.layerCounts[bucket] - 65]++] = particle;
                                                   if(flag != 0) {
                                                      this.tileBuckets[bucket][this.layerCounts[bucket]++] = particle;
                                                   }
                                                } else {
                                                   this.tileBuckets[bucket][this.layerCounts[bucket]++] = particle;
                                                }
                                             }
                                          }
                                          node = node.next4;
                                          checkNode = 1;
                                          continue;
                                       }
                                       if(node == sentinel) {
                                          break;
                                       }
                                       checkNode = 0;
                                    }
                                    // Ids of 0 and above bind as themselves; negatives bind
                                    // as -1.
                                    toolkit.bindTexture((byte)-62, textureId >= 0 ? textureId : -1, false, false);
                                    if(!shaded || toolkit.brightness == RenderSettings.savedBrightness) {
                                       if(toolkit.brightness != 1.0F) {
                                          toolkit.setBrightness(1.0F);
                                          if(flag != 0) {
                                             toolkit.setBrightness(RenderSettings.savedBrightness);
                                          }
                                       }
                                    } else {
                                       toolkit.setBrightness(RenderSettings.savedBrightness);
                                    }
                                    // Draws this run with range as the bucket count; the bucket
                                    // tables are cleared again when the next run begins.
                                    this.emitTileQuads(-1, toolkit, range);
                                    checkDone = 1;
                                    continue presorted;
                                 }
                                 checkGroups = 0;
                                 continue;
                              }
                              this.layerFill[groupIndex] = 0;
                              groupIndex++;
                              checkGroups = 1;
                           }
                        }
                        checkClear = 0;
                        continue;
                     }
                     this.layerCounts[clearIndex] = 0;
                     clearIndex++;
                     checkClear = 1;
                  }
               }
               // The loop ends when a run stops at the sentinel, that is, when the whole list has
               // been consumed.
               if(sentinel == node) {
                  break;
               }
               checkDone = 0;
            }
         } catch (Exception ex) {
         }
      }

      // This is also reached after an exception is caught during sorting, so depth writes, the
      // depth test and the brightness are restored every time setupRenderState ran.
      this.resetRenderState((byte)118, toolkit);
   }

   // Writes one quad per bucketed particle, highest bucket first, then draws the batch.
   private final void emitTileQuads(int key, RenderContext2 toolkit, int bucketCount) {
      // Reads the tables renderTiles filled for the current run: layerCounts, tileBuckets,
      // layerTiles and layerFill.
      int flag = client.controlFlag;
      ++pendingTiles;
      int quadCount = 0;
      // Corner offsets come from the view matrix's right and up vectors: A = right + up, B = right
      // - up, C = up - right. A particle's four vertices are p - size·A, p + size·B, p + size·A
      // and p + size·C, a square facing the view with half-width size, with texture coordinates
      // (0,0), (1,0), (1,1) and (0,1).
      ViewMatrix matrix = toolkit.getViewMatrix(3);
      float rightX = matrix.rightX;
      float rightY = matrix.rightY;
      float rightZ = matrix.rightZ;
      float upX = matrix.upX;
      float upY = matrix.upY;
      float upZ = matrix.upZ;
      float cornerAX = upX + rightX;
      float cornerAY = rightY + upY;
      float cornerAZ = upZ + rightZ;
      float cornerBX = -upX + rightX;
      float cornerBY = -upY + rightY;
      float cornerBZ = -upZ + rightZ;
      float cornerCX = -rightX + upX;
      float cornerCY = upY - rightY;
      float cornerCZ = upZ - rightZ;
      // If the dynamic buffer cannot be mapped, nothing is written or drawn for this run.
      Buffer buffer = this.vertexBuffer.mapBuffer(true, (byte)67);
      if(buffer == null) {
         return;
      }
      Stream stream = toolkit.createStream((byte)84, buffer);
      fill: {
         // Stream.a() chooses which of the stream's two write methods is used. Both branches write
         // the same vertices in the same order, and the first ends with break fill, so only one
         // branch runs.
         if(!Stream.a()) {
            // Buckets are written from bucketCount - 1 down to 0. Within a bucket, the direct
            // slots go last to first, then its overflow group, also last to first.
            int bucket = -1 + bucketCount;
            int checkEnd;
            if(flag != 0) {
               checkEnd = 0;
            } else {
               checkEnd = 1;
            }
            while(true) {
               if(checkEnd != 0) {
                  if(~bucket > -1) {
                     if(flag != 0) {
                        break;
                     }
                     break fill;
                  }
                  checkEnd = 0;
               } else {
                  // ~count < -65 means count > 64. Such a count encodes an overflow group, so at
                  // most 64 direct slots are read.
                  int bucketSize = ~this.layerCounts[bucket] < -65 ? 64 : this.layerCounts[bucket];
                  if(bucketSize > 0) {
                     int slot = -1 + bucketSize;
                     int checkSlot;
                     if(flag != 0) {
                        checkSlot = 0;
                     } else {
                        checkSlot = 1;
                     }
                     while(true) {
                        if(checkSlot != 0) {
                           if(slot < 0) {
                              if(this.layerCounts[bucket] > 64) {
                                 // A count of 68, for example, gives group 3, whose layerFill
                                 // entry says how many particles to read from layerTiles row 3.
                                 int group = -64 + this.layerCounts[bucket] - 1;
                                 int groupSlot = -1 + this.layerFill[group];
                                 int checkGroup;
                                 if(flag != 0) {
                                    checkGroup = 0;
                                 } else {
                                    checkGroup = 1;
                                 }
                                 while(true) {
                                    if(checkGroup != 0) {
                                       if(groupSlot < 0) {
                                          break;
                                       }
                                       checkGroup = 0;
                                    } else {
                                       ZoomLevels particle = this.layerTiles[group][groupSlot];
                                       // The colour bytes come from particle.count: red from bits
                                       // 16 to 23, green from 8 to 15, blue from 0 to 7, and alpha
                                       // from the top byte. The shift counts reduce to 16, 8 and
                                       // 24.
                                       int color = particle.count;
                                       byte red = (byte)(color >> 1996197392);
                                       byte green = (byte)(color >> -210465496);
                                       byte blue = (byte)color;
                                       byte alpha = (byte)(color >>> -585501352);
                                       // Position and size are shifted right by 12, the same
                                       // scaling renderTiles uses for depth.
                                       float px = particle.level >> 1871914412;
                                       float py = particle.offset >> 1568803052;
                                       float pz = particle.cap >> -1113635028;
                                       int size = particle.mark >> 1607626988;
                                       stream.a(cornerAX * -size + px);
                                       stream.a(py + -size * cornerAY);
                                       stream.a(pz + cornerAZ * -size);
                                       // colorOrder 0 writes the colour through stream.a, and any
                                       // other value through stream.b. The same rule holds for
                                       // every vertex written below.
                                       if(~toolkit.colorOrder == -1) {
                                          stream.a(red, green, blue, alpha);
                                          if(flag != 0) {
                                             stream.b(red, green, blue, alpha);
                                          }
                                       } else {
                                          stream.b(red, green, blue, alpha);
                                       }
                                       stream.a(0.0F);
                                       stream.a(0.0F);
                                       stream.a(px + size * cornerBX);
                                       stream.a(cornerBY * size + py);
                                       stream.a(cornerBZ * size + pz);
                                       if(toolkit.colorOrder == 0) {
                                          stream.a(red, green, blue, alpha);
                                          if(flag != 0) {
                                             stream.b(red, green, blue, alpha);
                                          }
                                       } else {
                                          stream.b(red, green, blue, alpha);
                                       }
                                       stream.a(1.0F);
                                       stream.a(0.0F);
                                       stream.a(size * cornerAX + px);
                                       stream.a(size * cornerAY + py);
                                       stream.a(cornerAZ * size + pz);
                                       if(toolkit.colorOrder != 0) {
                                          stream.b(red, green, blue, alpha);
                                          if(flag != 0) {
                                             stream.a(red, green, blue, alpha);
                                          }
                                       } else {
                                          stream.a(red, green, blue, alpha);
                                       }
                                       stream.a(1.0F);
                                       stream.a(1.0F);
                                       stream.a(size * cornerCX + px);
                                       stream.a(cornerCY * size + py);
                                       stream.a(pz + size * cornerCZ);
                                       if(toolkit.colorOrder != 0) {
                                          stream.b(red, green, blue, alpha);
                                          if(flag != 0) {
                                             stream.a(red, green, blue, alpha);
                                          }
                                       } else {
                                          stream.a(red, green, blue, alpha);
                                       }
                                       stream.a(0.0F);
                                       stream.a(1.0F);
                                       // Each vertex takes 24 bytes: three position floats, four
                                       // colour bytes and two texture floats.
                                       quadCount++;
                                       groupSlot--;
                                       checkGroup = 1;
                                    }
                                 }
                              }
                              break;
                           }
                           checkSlot = 0;
                        } else {
                           // Direct slots use the same layout, corner order and colour rule as the
                           // overflow particles above.
                           ZoomLevels particle = this.tileBuckets[bucket][slot];
                           int color = particle.count;
                           byte red = (byte)(color >> -779004368);
                           byte green = (byte)(color >> -2088090232);
                           byte blue = (byte)color;
                           byte alpha = (byte)(color >>> 1304055928);
                           float px = particle.level >> 184065740;
                           float py = particle.offset >> 3147308;
                           float pz = particle.cap >> 1777799020;
                           int size = particle.mark >> -785696916;
                           stream.a(px + -size * cornerAX);
                           stream.a(cornerAY * -size + py);
                           stream.a(-size * cornerAZ + pz);
                           if(toolkit.colorOrder != 0) {
                              stream.b(red, green, blue, alpha);
                              if(flag != 0) {
                                 stream.a(red, green, blue, alpha);
                              }
                           } else {
                              stream.a(red, green, blue, alpha);
                           }
                           stream.a(0.0F);
                           stream.a(0.0F);
                           stream.a(size * cornerBX + px);
                           stream.a(py + size * cornerBY);
                           stream.a(pz + size * cornerBZ);
                           if(toolkit.colorOrder == 0) {
                              stream.a(red, green, blue, alpha);
                              if(flag != 0) {
                                 stream.b(red, green, blue, alpha);
                              }
                           } else {
                              stream.b(red, green, blue, alpha);
                           }
                           stream.a(1.0F);
                           stream.a(0.0F);
                           stream.a(size * cornerAX + px);
                           stream.a(size * cornerAY + py);
                           stream.a(pz + size * cornerAZ);
                           if(toolkit.colorOrder == 0) {
                              stream.a(red, green, blue, alpha);
                              if(flag != 0) {
                                 stream.b(red, green, blue, alpha);
                              }
                           } else {
                              stream.b(red, green, blue, alpha);
                           }
                           stream.a(1.0F);
                           stream.a(1.0F);
                           stream.a(cornerCX * size + px);
                           stream.a(py + cornerCY * size);
                           stream.a(size * cornerCZ + pz);
                           if(~toolkit.colorOrder == -1) {
                              stream.a(red, green, blue, alpha);
                              if(flag != 0) {
                                 stream.b(red, green, blue, alpha);
                              }
                           } else {
                              stream.b(red, green, blue, alpha);
                           }
                           stream.a(0.0F);
                           stream.a(1.0F);
                           quadCount++;
                           slot--;
                           checkSlot = 1;
                        }
                     }
                  }
                  bucket--;
                  checkEnd = 1;
               }
            }
         }
         // Same walk as the block above, using the stream's b write methods for the floats.
         int bucket = bucketCount - 1;
         int checkEnd;
         if(flag != 0) {
            checkEnd = 0;
         } else {
            checkEnd = 1;
         }
         while(true) {
            if(checkEnd != 0) {
               if(bucket < 0) {
                  break;
               }
               checkEnd = 0;
            } else {
               // The bucket size is capped at 64 for the same reason as above: larger counts
               // encode an overflow group.
               int bucketSize = this.layerCounts[bucket] <= 64 ? this.layerCounts[bucket] : 64;
               if(~bucketSize < -1) {
                  int slot = bucketSize - 1;
                  int checkSlot;
                  if(flag != 0) {
                     checkSlot = 0;
                  } else {
                     checkSlot = 1;
                  }
                  while(true) {
                     if(checkSlot != 0) {
                        if(~slot > -1) {
                           if(this.layerCounts[bucket] > 64) {
                              int group = -1 + (this.layerCounts[bucket] - 64);
                              int groupSlot = -1 + this.layerFill[group];
                              int checkGroup;
                              if(flag != 0) {
                                 checkGroup = 0;
                              } else {
                                 checkGroup = 1;
                              }
                              while(true) {
                                 if(checkGroup != 0) {
                                    if(~groupSlot > -1) {
                                       break;
                                    }
                                    checkGroup = 0;
                                 } else {
                                    // Same vertex layout as the first block.
                                    ZoomLevels particle = this.layerTiles[group][groupSlot];
                                    int color = particle.count;
                                    byte red = (byte)(color >> -1818747952);
                                    byte green = (byte)(color >> -128929880);
                                    byte blue = (byte)color;
                                    byte alpha = (byte)(color >>> -730265704);
                                    float px = particle.level >> 409271692;
                                    float py = particle.offset >> 622250028;
                                    float pz = particle.cap >> -2054464084;
                                    int size = particle.mark >> -4499220;
                                    stream.b(-size * cornerAX + px);
                                    stream.b(cornerAY * -size + py);
                                    stream.b(cornerAZ * -size + pz);
                                    if(toolkit.colorOrder == 0) {
                                       stream.a(red, green, blue, alpha);
                                       if(flag != 0) {
                                          stream.b(red, green, blue, alpha);
                                       }
                                    } else {
                                       stream.b(red, green, blue, alpha);
                                    }
                                    stream.b(0.0F);
                                    stream.b(0.0F);
                                    stream.b(px + cornerBX * size);
                                    stream.b(py + cornerBY * size);
                                    stream.b(cornerBZ * size + pz);
                                    if(~toolkit.colorOrder == -1) {
                                       stream.a(red, green, blue, alpha);
                                       if(flag != 0) {
                                          stream.b(red, green, blue, alpha);
                                       }
                                    } else {
                                       stream.b(red, green, blue, alpha);
                                    }
                                    stream.b(1.0F);
                                    stream.b(0.0F);
                                    stream.b(cornerAX * size + px);
                                    stream.b(py + cornerAY * size);
                                    stream.b(pz + size * cornerAZ);
                                    if(~toolkit.colorOrder == -1) {
                                       stream.a(red, green, blue, alpha);
                                       if(flag != 0) {
                                          stream.b(red, green, blue, alpha);
                                       }
                                    } else {
                                       stream.b(red, green, blue, alpha);
                                    }
                                    stream.b(1.0F);
                                    stream.b(1.0F);
                                    stream.b(px + cornerCX * size);
                                    stream.b(py + size * cornerCY);
                                    stream.b(size * cornerCZ + pz);
                                    if(~toolkit.colorOrder != -1) {
                                       stream.b(red, green, blue, alpha);
                                       if(flag != 0) {
                                          stream.a(red, green, blue, alpha);
                                       }
                                    } else {
                                       stream.a(red, green, blue, alpha);
                                    }
                                    stream.b(0.0F);
                                    stream.b(1.0F);
                                    quadCount++;
                                    groupSlot--;
                                    checkGroup = 1;
                                 }
                              }
                           }
                           break;
                        }
                        checkSlot = 0;
                     } else {
                        // Direct-slot particles are emitted exactly as in the first block.
                        ZoomLevels particle = this.tileBuckets[bucket][slot];
                        int color = particle.count;
                        byte red = (byte)(color >> -1471119664);
                        byte green = (byte)(color >> -1660214264);
                        byte blue = (byte)color;
                        byte alpha = (byte)(color >>> -702305864);
                        float px = particle.level >> 867666796;
                        float py = particle.offset >> -1325168724;
                        float pz = particle.cap >> -2056143028;
                        int size = particle.mark >> 210334636;
                        stream.b(px + cornerAX * -size);
                        stream.b(-size * cornerAY + py);
                        stream.b(pz + cornerAZ * -size);
                        if(toolkit.colorOrder != 0) {
                           stream.b(red, green, blue, alpha);
                           if(flag != 0) {
                              stream.a(red, green, blue, alpha);
                           }
                        } else {
                           stream.a(red, green, blue, alpha);
                        }
                        stream.b(0.0F);
                        stream.b(0.0F);
                        stream.b(px + cornerBX * size);
                        stream.b(py + cornerBY * size);
                        stream.b(pz + size * cornerBZ);
                        if(~toolkit.colorOrder == -1) {
                           stream.a(red, green, blue, alpha);
                           if(flag != 0) {
                              stream.b(red, green, blue, alpha);
                           }
                        } else {
                           stream.b(red, green, blue, alpha);
                        }
                        stream.b(1.0F);
                        stream.b(0.0F);
                        stream.b(px + cornerAX * size);
                        stream.b(size * cornerAY + py);
                        stream.b(cornerAZ * size + pz);
                        if(toolkit.colorOrder == 0) {
                           stream.a(red, green, blue, alpha);
                           if(flag != 0) {
                              stream.b(red, green, blue, alpha);
                           }
                        } else {
                           stream.b(red, green, blue, alpha);
                        }
                        stream.b(1.0F);
                        stream.b(1.0F);
                        stream.b(size * cornerCX + px);
                        stream.b(cornerCY * size + py);
                        stream.b(cornerCZ * size + pz);
                        if(~toolkit.colorOrder == -1) {
                           stream.a(red, green, blue, alpha);
                           if(flag != 0) {
                              stream.b(red, green, blue, alpha);
                           }
                        } else {
                           stream.b(red, green, blue, alpha);
                        }
                        stream.b(0.0F);
                        stream.b(1.0F);
                        quadCount++;
                        slot--;
                        checkSlot = 1;
                     }
                  }
               }
               bucket--;
               checkEnd = 1;
            }
         }
      }

      // Writing is finished before the buffer is flushed and bound.
      stream.c();
      // Only key -1 draws. Any other key leaves the vertices written but undrawn.
      if(key != -1) {
         return;
      }

      // Drawing happens only if flushMapped succeeds. The draw takes four vertices and two
      // triangles per quad from the shared index buffer, with staticBuffer as the second stream
      // under the material format.
      if(this.vertexBuffer.flushMapped(true)) {
         toolkit.setVertexStream(1, 0, this.vertexBuffer);
         toolkit.setVertexStream(1, 1, this.staticBuffer);
         toolkit.setVertexFormat((byte)43, this.material);
         toolkit.drawIndexed(0, 4 * quadCount, this.geometryBuffer, quadCount * 2, key, DrawMode.TRIANGLES, 0);
      }
   }

   /**
    * Releases the dynamic vertex buffer and counts the release, but only when key is -1; any other
    * key does nothing.
    */
   final void flushVertices(int key) {
      if(key == -1) {
         this.vertexBuffer.releaseBuffer((byte)33);
         ++resetCount;
      }
   }

   public static void dispose(int key) {
      // Nulls the two static ErrorToken labels and tilePool; alphaOp stays in place.
      defaultLabel = null;
      tilePool = null;
      emptyLabel = null;
      if(key < 15) {
         computeCrc(44, (byte[])null, 73, (byte)-33);
      }

   }

   // Table-driven CRC over data[start, end).
   static final int computeCrc(int start, byte[] data, int end, byte check) {
      int flag = client.controlFlag;
      // The divisor is (64 - check) / 36, which is 0 for check values from 29 to 99; those throw
      // ArithmeticException. The shown caller passes -33, which gives 40 % 2 = 0.
      int guard = 40 % ((64 - check) / 36);
      ++crcCount;
      // The checksum starts from all ones and returns the complement. An empty range (start >=
      // end) returns ~(-1) = 0.
      int crc = -1;
      int index = start;
      int checkEnd;
      if(flag != 0) {
         checkEnd = 0;
      } else {
         checkEnd = 1;
      }
      while(true) {
         if(checkEnd != 0) {
            // ~index <= ~end means index >= end, so bytes start through end - 1 are processed.
            if(~index <= ~end) {
               return ~crc;
            }
            checkEnd = 0;
            continue;
         }
         // Per-byte table step: the low byte of crc XOR the data byte picks the entry in
         // ResourceCache3.crcTable, which is XORed into crc shifted right by 8 (the large count
         // reduces to 8). data must hold at least end bytes.
         crc = crc >>> 2094374600 ^ ResourceCache3.crcTable[0xff & (crc ^ data[index])];
         index++;
         checkEnd = 1;
      }
   }

   /**
    * Allocates the bucket tables and creates the vertex format, the dynamic vertex buffer, the
    * static normal buffer and the index buffer. It then fills the index and normal buffers once
    * for 8191 quads, which matches the length of distances.
    */
   TileSceneRenderer(RenderContext2 toolkit) {
      int flag = client.controlFlag;
      // These sizes set the limits renderTiles enforces: 64 overflow groups of 768 particles each,
      // and 1600 buckets of 64.
      this.layerTiles = new ZoomLevels[64][768];
      this.tileBuckets = new ZoomLevels[1600][64];
      // The format has two element sources; emitTileQuads binds it together with two vertex
      // streams.
      this.material = toolkit.createVertexFormat(new ElementSource[]{new ElementSource(new LayerType[]{LayerType.ZERO, LayerType.TWO, LayerType.FOUR}), new ElementSource(LayerType.ONE)}, 118);
      this.vertexBuffer = toolkit.createVertexBuffer(true, (byte)-125);
      this.staticBuffer = toolkit.createVertexBuffer(false, (byte)53);
      // 393168 = 12 × 32764: three floats per vertex for four vertices of each of 8191 quads.
      this.staticBuffer.bindLocation(12, 393168, -26802);
      this.geometryBuffer = toolkit.createIndexBuffer(true, false);
      // 49146 = 6 × 8191, six indices per quad.
      this.geometryBuffer.resize(49146, 30419);
      // If mapping fails, the index buffer is left unfilled.
      Buffer indexData = this.geometryBuffer.mapBuffer(true, (byte)67);
      if(indexData != null) {
         Stream stream = toolkit.createStream((byte)101, indexData);
         indices: {
            // Stream.a() chooses the write method here too: f when it is true, b otherwise, with
            // identical values.
            if(Stream.a()) {
               int quad = 0;
               int checkEnd;
               if(flag != 0) {
                  checkEnd = 0;
               } else {
                  checkEnd = 1;
               }
               while(true) {
                  if(checkEnd != 0) {
                     if(quad >= 8191) {
                        if(flag != 0) {
                           break;
                        }
                        break indices;
                     }
                     checkEnd = 0;
                  } else {
                     // Quad q uses vertices 4q to 4q+3 as triangles (0,1,2) and (2,3,0), the
                     // corner order emitTileQuads writes. The largest index, 32763, fits in 16
                     // bits.
                     int base = quad * 4;
                     stream.f(base);
                     stream.f(1 + base);
                     stream.f(base + 2);
                     stream.f(2 + base);
                     stream.f(base - -3);
                     stream.f(base);
                     quad++;
                     checkEnd = 1;
                  }
               }
            }
            int quad = 0;
            int checkEnd;
            if(flag != 0) {
               checkEnd = 0;
            } else {
               checkEnd = 1;
            }
            while(true) {
               if(checkEnd != 0) {
                  if(quad >= 8191) {
                     break;
                  }
                  checkEnd = 0;
               } else {
                  int base = quad * 4;
                  stream.b(base);
                  stream.b(1 + base);
                  stream.b(base - -2);
                  stream.b(base + 2);
                  stream.b(base + 3);
                  stream.b(base);
                  quad++;
                  checkEnd = 1;
               }
            }
         }
         // Writing is ended before the mapped range is flushed.
         stream.c();
         this.geometryBuffer.flushMapped(true);
      }

      // If this mapping fails, the normal buffer is left unfilled.
      Buffer normalData = this.staticBuffer.mapBuffer(true, (byte)67);
      if(normalData != null) {
         Stream stream = toolkit.createStream((byte)103, normalData);
         normals: {
            if(!Stream.a()) {
               int quad = 0;
               int checkEnd;
               if(flag != 0) {
                  checkEnd = 0;
               } else {
                  checkEnd = 1;
               }
               while(true) {
                  if(checkEnd != 0) {
                     if(quad >= 8191) {
                        if(flag != 0) {
                           break;
                        }
                        break normals;
                     }
                     checkEnd = 0;
                  } else {
                     // Every vertex of every quad gets the same (0, -1, 0) triple, so this buffer
                     // is written only once.
                     stream.a(0.0F);
                     stream.a(-1.0F);
                     stream.a(0.0F);
                     stream.a(0.0F);
                     stream.a(-1.0F);
                     stream.a(0.0F);
                     stream.a(0.0F);
                     stream.a(-1.0F);
                     stream.a(0.0F);
                     stream.a(0.0F);
                     stream.a(-1.0F);
                     stream.a(0.0F);
                     quad++;
                     checkEnd = 1;
                  }
               }
            }
            int quad = 0;
            int checkEnd;
            if(flag != 0) {
               checkEnd = 0;
            } else {
               checkEnd = 1;
            }
            while(true) {
               if(checkEnd != 0) {
                  // ~quad <= -8192 means quad >= 8191, the same bound as the loop above.
                  if(~quad <= -8192) {
                     break;
                  }
                  checkEnd = 0;
               } else {
                  stream.b(0.0F);
                  stream.b(-1.0F);
                  stream.b(0.0F);
                  stream.b(0.0F);
                  stream.b(-1.0F);
                  stream.b(0.0F);
                  stream.b(0.0F);
                  stream.b(-1.0F);
                  stream.b(0.0F);
                  stream.b(0.0F);
                  stream.b(-1.0F);
                  stream.b(0.0F);
                  quad++;
                  checkEnd = 1;
               }
            }
         }
         // Ends writing and flushes the normals, completing the buffers that every later draw
         // reuses.
         stream.c();
         this.staticBuffer.flushMapped(true);
      }

   }
}
