/*
 * Keeps an active/suspended pair per instance and, in static helpers, starts animation sequences
 * on mobile entities, registers the asset caches, switches the custom mouse cursor, marks screen
 * rectangles that overlap a region, and eases the camera toward its targets each frame.
 * setAnimation reads sequence definitions through ClientGlobals.musicPlayer, and updateCamera
 * moves two axes by the same time-scaled rule. The static counters only tally how often each
 * helper runs.
 */
import java.awt.Point;
import java.awt.Rectangle;

final class ActionController {
   boolean active;
   boolean suspended;
   Disposable2 primaryNode;
   Disposable2 secondaryNode;
   static int resetTimer = 0;
   static IntCache config = new IntCache(69, -2);
   static int updateCount = 0;
   static int sceneLoadCount = 0;
   static int clipSkipCount = 0;
   static int tickCount = 0;
   static int mouseUpdateCount = 0;
   static int cameraUpdateCount = 0;
   static int rectScanCount = 0;

   public static void clearConfig(int check) {
      config = null;
      if(check != 22250) {
         resetTimer = -46;
      }

   }

   /**
    * Ready means active and not suspended; the constructor sets only suspended and shutdown clears
    * active, so a new instance reports false until active is set elsewhere.
    */
   final boolean isReady(int check) {
      if(check != 8) {
         resetTimer = 0;
      }

      ++updateCount;
      return this.active && !this.suspended;
   }

   /**
    * Starts animationId on entity, or stops it with -1. A different id, or -1, resets frame, tick,
    * loop count and delay and queues the first frame; asking again for the id already playing
    * skips that and goes to the replay rule below. Equal layers do not count as lower, so the
    * newer sequence wins.
    */
   static final void setAnimation(int animationId, MobileEntity entity, int delay, byte check) {
      int guard = -1 / ((check - -66) / 53);
      if(entity.animation != animationId || animationId == -1) {
         // A sequence with lower priority does not replace the one already playing.
         if(animationId != -1 && entity.animation != -1 && ClientGlobals.musicPlayer.getSequence(animationId, (byte)59).layer < ClientGlobals.musicPlayer.getSequence(entity.animation, (byte)76).layer) {
            ++clipSkipCount;
            return;
         }

         entity.stepMark = entity.stepCount;
         entity.nextAnimationFrame = 1;
         entity.animationDelayState = delay;
         entity.animationTick = 0;
         entity.animation = animationId;
         entity.animationFrame = 0;
         entity.animationLoops = 0;
         if(entity.animation == -1) {
            ++clipSkipCount;
            return;
         }

         SpriteQueue.queueSprite(entity.animationFrame, entity.frameIndex, (byte)1, false, entity.colorValue, ClientGlobals.musicPlayer.getSequence(entity.animation, (byte)110), entity.layerType);
         if(client.flowFlag == 0) {
            ++clipSkipCount;
            return;
         }
      }

      // Only a non -1 id gets here, since -1 returned above: a repeat of the playing id, or a
      // fresh start while flowFlag is nonzero. The definition's sizeX acts as replay mode: 1
      // restarts from frame 0 and queues it again, 2 only resets the loop count, any other value
      // leaves it running.
      TileDefinition definition = ClientGlobals.musicPlayer.getSequence(animationId, (byte)60);
      int replayMode = definition.sizeX;
      if(replayMode == 1) {
         entity.nextAnimationFrame = 1;
         entity.animationFrame = 0;
         entity.animationTick = 0;
         entity.animationDelayState = delay;
         entity.animationLoops = 0;
         SpriteQueue.queueSprite(entity.animationFrame, entity.frameIndex, (byte)1, false, entity.colorValue, definition, entity.layerType);
      }

      if(replayMode == 2) {
         entity.animationLoops = 0;
      }

      ++clipSkipCount;
   }

   /**
    * Runs only when check is above 30. RenderSlot.cache must be set first because both array sizes
    * come from its group count; orders gets one slot per modelData entry.
    */
   static final void initAssets(byte check, GroupCache tables, GroupCache pending, GroupCache cache, GroupCache sources) {
      if(check > 30) {
         ++sceneLoadCount;
         RenderSlot.cache = cache;
         NodeLink.resourceTable = tables;
         ClipShape2.pending = pending;
         ValueResolver.sourceStore = sources;
         ModelBuilder.modelData = new ObjectDefinition[RenderSlot.cache.getGroupCount((byte)101)][];
         ComponentOrder.orders = new ObjectDefinition[ModelBuilder.modelData.length][];
         RenderNode.loadedGroups = new boolean[RenderSlot.cache.getGroupCount((byte)114)];
      }
   }

   final void shutdown(byte check) {
      ++tickCount;
      if(this.secondaryNode != null) {
         this.secondaryNode.releaseBuffer((byte)33);
      }

      int guard = -118 / ((check - -73) / 36);
      this.active = false;
   }

   ActionController(boolean suspended) {
      this.suspended = suspended;
   }

   /**
    * Shows cursor cursorId, or the default one for -1; with custom cursors off, -1 is forced.
    * Nothing happens when the id already matches the active one. A cursor whose sprite cannot be
    * loaded falls back to -1, and the Point passed to setCursor is built from the loader's
    * faceCount and vertexCount.
    */
   static final void updateHoverTarget(int check, int cursorId) {
      ++mouseUpdateCount;
      int guard = 110 / ((20 - check) / 44);
      if(!ClientConfig.current.customCursors) {
         cursorId = -1;
      }

      if(RotationTableA.activeCursor != cursorId) {
         lookup: {
            if(cursorId != -1) {
               ModelLoader3 cursor = ActorLink.cursorCache.lookupOrLoad(cursorId, (byte)-112);
               IndexedSprite sprite = cursor.getCachedModel(false);
               if(sprite == null) {
                  cursorId = -1;
                  if(client.flowFlag == 0) {
                     break lookup;
                  }
               }

               CharPredicate.cursorHandler.setCursor(sprite.getFullHeight(), new Point(cursor.faceCount, cursor.vertexCount), AbstractWidget.canvas, sprite.toArgb(), sprite.getFullWidth(), -11597);
               RotationTableA.activeCursor = cursorId;
            }
         }

         // Restores the default cursor with a null image; this also runs after a failed load
         // above.
         if(cursorId == -1 && RotationTableA.activeCursor != -1) {
            CharPredicate.cursorHandler.setCursor(-1, new Point(), AbstractWidget.canvas, null, -1, -11597);
            RotationTableA.activeCursor = -1;
         }

      }
   }

   /**
    * Sets TextureLoader.flags[i] for each of the first rectCount rectangles that overlaps the
    * region. The tests are strict, so touching edges do not count: x 10 with width 5 ends at 15
    * and misses a rectangle starting at x 15.
    */
   static final void flagVisibleRects(int height, int y, int x, int width, int check) {
      // While the flow flag is set, the first bound check is skipped.
      boolean skipBoundCheck = client.flowFlag != 0;
      ++rectScanCount;
      if(check != -29041) {
         updateHoverTarget(56, -11);
      }

      int index = 0;
      while(true) {
         if(!skipBoundCheck && index >= ByteStore.rectCount) {
            return;
         }

         skipBoundCheck = false;
         Rectangle rect = ScreenNode.rectangles[index];
         if(x < rect.x + rect.width && x + width > rect.x && y < rect.y + rect.height && y + height > rect.y) {
            TextureLoader.flags[index] = true;
         }

         ++index;
      }
   }

   /**
    * Eases cameraX toward DefinitionCache.flagIndex and cameraY toward CameraTarget.targetZ, each
    * by elapsed times the remaining distance over 320. Example: 640 away with elapsed 20 moves 40;
    * 100 away with elapsed 1 gives 0, raised to 1; 100 behind with elapsed 400 gives -125, cut to
    * -100.
    */
   static final void updateCamera(int check, long elapsed) {
      boolean flowFlag = client.flowFlag != 0;
      ++cameraUpdateCount;
      int target = DefinitionCache.flagIndex;
      if(target != ComponentFactory.cameraX) {
         int delta = -ComponentFactory.cameraX + target;
         int step = (int)(elapsed * (long)delta / 320L);
         // Move at least one unit towards the target without passing it.
         clamp: {
            if(delta > 0) {
               if(step == 0) {
                  step = 1;
                  if(!flowFlag) {
                     break clamp;
                  }
               }

               if(step <= delta) {
                  break clamp;
               }

               step = delta;
               if(!flowFlag) {
                  break clamp;
               }
            }

            if(step != 0) {
               if(step < delta) {
                  step = delta;
                  if(flowFlag) {
                     step = -1;
                  }
               }
            } else {
               step = -1;
            }
         }

         ComponentFactory.cameraX += step;
      }

      int secondTarget = CameraTarget.targetZ;
      if(!ClientConfig.current.cameraFrozen) {
         // Unless frozen, both drift values grow by elapsed times their rate over 5 (over 40,
         // times 8), whether or not the camera moved.
         RenderCacheEntry.fade += elapsed * Settings2.driftRate / 40.0F * 8.0F;
         SpriteDefinition.scale += elapsed * PixelSource.alpha / 40.0F * 8.0F;
      }

      if(check != 16218) {
         flagVisibleRects(-91, 63, 95, 100, -70);
      }

      // Same clamping as for x with the branches in another order: a zero step becomes 1 or -1,
      // and an overshoot is cut to the remaining distance.
      if(secondTarget != WidgetUtil.cameraY) {
         int secondDelta = -WidgetUtil.cameraY + secondTarget;
         int secondStep = (int)(elapsed * (long)secondDelta / 320L);
         clampSecond: {
            if(secondDelta > 0) {
               if(secondStep != 0) {
                  if(secondDelta >= secondStep) {
                     break clampSecond;
                  }

                  secondStep = secondDelta;
                  if(!flowFlag) {
                     break clampSecond;
                  }
               }

               secondStep = 1;
               if(!flowFlag) {
                  break clampSecond;
               }
            }

            if(secondStep == 0) {
               secondStep = -1;
               if(!flowFlag) {
                  break clampSecond;
               }
            }

            if(secondDelta > secondStep) {
               secondStep = secondDelta;
            }
         }

         WidgetUtil.cameraY += secondStep;
      }

      ActionEvent2.refresh(1024);
   }
}
