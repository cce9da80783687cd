/*
 * Wraps a VboBuffer as a VertexBuffer2, with the overrides bumping static counters and delegating
 * to the superclass, and adds static routines for the client's per-tick work. sphereMap turns a
 * point relative to an origin into spherical texture coordinates and publishes them through
 * SphericalMapping.lastV and TexCoords.lastU. processFrame runs one client tick. It appends input,
 * focus, camera and settings messages to Output.stream, applies queued variable changes to widget
 * definitions and runs queued widget scripts. It then writes any buffered bytes to
 * ConnectionState.connection and rewinds the stream. resolveEntries walks JobQueue.pendingJobs
 * from AbstractWidget2.nextJob and fills each job's index from a request made through
 * KeyTable.resolver once that request's ping is no longer -1.
 */
import jaclib.memory.Buffer;
import jaclib.memory.Source;

import java.io.IOException;

final class GlVertexBuffer extends VboBuffer implements VertexBuffer2 {
   /**
    * Call counters bumped by the routines below; no code in this class reads them.
    */
   static int pollCount;
   static int flushCount;
   static int uploadCount;
   static int sizeCount;
   static int processCount;
   static int reservedCount;
   static int drawCount;
   static int sphereMapCount;
   static int releaseCount;
   static int mapCount;

   // Projects a point onto a sphere around the origin and stores the resulting texture coordinates.
   static final void sphereMap(float scale, int x, int originZ, int originY, int check, int originX, int z, int y,
         float[] matrix, float vOffset, int rotation) {
      // A zero client.controlFlag selects the normal path. When it is nonzero, rotations 1 and 2
      // skip the early return but store the same values at the end, because the later rotation
      // checks fail.
      boolean normalFlow = client.controlFlag == 0;
      sphereMapCount++;
      // Translating by the origin centres the sphere on (originX, originY, originZ); the
      // parameters are not in x, y, z order, so callers must pass them by position.
      x -= originX;
      y -= originY;
      z -= originZ;
      // The matrix is read as three rows: elements 0..2 give the horizontal component, 3..5 the
      // vertical one, and 6..8 the depth that atan2 pairs with the horizontal one.
      float projectedU = matrix[1] * y + x * matrix[0] + matrix[2] * z;
      float projectedV = matrix[5] * z + (matrix[4] * y + x * matrix[3]);
      // Any check other than 4825 returns before anything is stored, leaving the previous lastU
      // and lastV in place.
      if(check != 4825) {
         return;
      }
      // atan2 gives an angle in [-pi, pi]. Dividing by 2*pi (6.2831855) and adding 0.5 maps it to
      // [0, 1]; for example, an angle of pi/2 gives 0.75.
      float u = (float) Math.atan2(projectedU, matrix[8] * z + (matrix[6] * x + matrix[7] * y)) / 6.2831855F + 0.5F;
      // Only u is scaled; a scale of exactly 1 skips the multiply.
      if(scale != 1.0F) {
         u *= scale;
      }
      // v is the raw vertical projection shifted by 0.5 and vOffset, not normalised, so it can
      // fall outside [0, 1].
      float v = 0.5F + projectedV + vOffset;
      // rotation picks a quarter-turn of (u, v): 1 gives (-v, u), 2 gives (-u, -v), 3 gives (v,
      // -u), and any other value leaves the pair unchanged. For example, u=0.25 and v=0.75 with
      // rotation 1 stores u=-0.75 and v=0.25.
      if(rotation == 1) {
         float swap = u;
         u = -v;
         v = swap;
         if(normalFlow) {
            SphericalMapping.lastV = v;
            TexCoords.lastU = u;
            return;
         }
      }
      if(rotation == 2) {
         u = -u;
         v = -v;
         if(normalFlow) {
            SphericalMapping.lastV = v;
            TexCoords.lastU = u;
            return;
         }
      }
      if(rotation == 3) {
         float swap = u;
         u = v;
         v = -swap;
      }
      // Reached in the normal path for rotation 3 and for any value other than 1 or 2.
      SphericalMapping.lastV = v;
      TexCoords.lastU = u;
   }

   /**
    * Passing false reports success without touching the superclass; only true delegates. Both
    * cases are counted.
    */
   public final boolean flushMapped(boolean enabled) {
      flushCount++;
      if(!enabled) {
         return true;
      } else {
         return super.flushMapped(enabled);
      }
   }

   /**
    * Counts the call, then hands the check byte unchanged to the superclass release.
    */
   public final void releaseBuffer(byte check) {
      releaseCount++;
      super.releaseBuffer(check);
   }

   /**
    * Passes a fixed buffer target code and the dynamic flag to VboBuffer.
    */
   GlVertexBuffer(RenderContext context, boolean dynamic) {
      super(context, 34962, dynamic);
   }

   /**
    * A check byte other than 67 yields null with no mapping and no count. Otherwise the superclass
    * maps the buffer, with discard passed through.
    */
   public final Buffer mapBuffer(boolean discard, byte check) {
      if(check != 67) {
         return null;
      }

      mapCount++;
      return super.mapBuffer(discard, (byte)67);
   }

   /**
    * Runs one client tick with dev normally 22190. Several arguments are derived from dev and
    * match the literals used elsewhere only for that value: dev ^ 0x56ae is 0 (as in
    * getCurrentTime(0)), and dev + 1502220314 is 1502242504 (as in writeShort).
    */
   static final void processFrame(int dev) {
      // client.controlFlag is zero in a regular run; the alternative branches only run otherwise
      boolean normalFlow = client.controlFlag == 0;
      processCount++;
      // While spareCount is above 1, each tick records FrameCounter.frame into markedCycle and
      // lowers the count by one.
      if(Definition.spareCount > 1) {
         RenderNode.markedCycle = FrameCounter.frame;
         Definition.spareCount--;
      }
      // A pending reset drops the connection and ends the tick, so nothing else runs, not even the
      // output flush at the end.
      if(GameState.resetPending) {
         GameState.resetPending = false;
         ObjectPool.dropConnection((byte) 99);
         return;
      }
      if(!ActorState.ready) {
         ObjectEntry.prepare((byte) -110);
      }
      // Makes up to 100 connection checks. In the normal path the loop stops at the first false
      // result; otherwise it always makes all 100 calls.
      for(int i = 0; i < 100; ++i) {
         if(!TileDrawer.checkConnection(-32543) && normalFlow) {
            break;
         }
      }
      // Only state 10 goes on to build packets; any other value ends the tick here, before input
      // handling and the flush.
      if(SphereMapEffect.pendingState != 10) {
         return;
      }
      StreamPump.process(39, ModelIndex.sharedBuffer.first((byte) 96), Output.stream);
      // When no request is pending and SpriteLayer.stamp has passed, a request to
      // ConfigStore.store.host is created. Once a pending request's ping is no longer -1, that
      // value is sent as a short and the next request is held off for 30000 time units. In the
      // normal path a new request is checked only on a later tick.
      requestCheck: {
         if(MathUtil.pendingRequest == null) {
            if(SpriteLayer.stamp > FrameRenderer.getCurrentTime(0)) {
               break requestCheck;
            }

            MathUtil.pendingRequest = KeyTable.resolver.createPingRequest(ConfigStore.store.host, (byte) -124);
            if(normalFlow) {
               break requestCheck;
            }
         }
         if(MathUtil.pendingRequest.ping != -1) {
            ItemSlotRenderer.showMessage((byte)118, ModelLoader.cacheKey);
            Output.stream.writeShort(MathUtil.pendingRequest.ping, dev + 1502220314);
            MathUtil.pendingRequest = null;
            SpriteLayer.stamp = 30000L + FrameRenderer.getCurrentTime(dev ^ 0x56ae);
         }
      }
      MotionQueue.collect(SceneLoc.resetState);
      Linkable click = (Linkable)Settings2.clickQueue.first((byte)51);
      // Motion is encoded when a click is queued or when more than 2000 time units have passed
      // since the last sent move.
      if(click != null || InputState2.lastMoveTime < FrameRenderer.getCurrentTime(0) + -2000L) {
         boolean started = false;
         int start = Output.stream.position;
         Linkable sample = (Linkable) MotionQueue.samples.first((byte) 55);
         boolean skipNullCheck = !normalFlow;
         // Encodes samples until the queue is empty or 240 bytes follow start. Because start is
         // moved past the header byte, the limit counts payload only.
         while ((skipNullCheck || sample != null) && Output.stream.position + -start < 240) {
            skipNullCheck = false;
            // Each sample is removed from MotionQueue.samples as it is read.
            sample.unlink(30604);
            int subscriberId = sample.getY((byte) -31);
            // Both coordinates are clamped to [-1, 65534]: 70000 becomes 65534 and -5 becomes -1.
            if (subscriberId < -1) {
               subscriberId = -1;
            } else if (subscriberId > 65534) {
               subscriberId = 65534;
            }
            int mouseX = sample.getX(dev ^ 0x56af);
            if (mouseX < -1) {
               mouseX = -1;
            } else if (mouseX > 65534) {
               mouseX = 65534;
            }
            // A sample at the last sent position is skipped and does not advance lastMoveTime.
            if (mouseX != MouseState.lastX || subscriberId != SmoothFilter.lastY) {
               // The header is written once per batch: the message through showMessage, then a 0
               // byte. start then marks the payload, whose length is later given to writeSizeByte.
               if (!started) {
                  ValueResolver.callCountA++;
                  ItemSlotRenderer.showMessage((byte) 118, StreamBuffer2.motionPacket);
                  Output.stream.writeByte((byte) -82, 0);
                  start = Output.stream.position;
                  started = true;
               }
               int dx = mouseX - MouseState.lastX;
               MouseState.lastX = mouseX;
               int dy = subscriberId - SmoothFilter.lastY;
               SmoothFilter.lastY = subscriberId;
               // elapsed is the gap since the last sent move, in steps of 20 time units; for
               // example, a gap of 100 gives 5.
               int elapsed = (int) ((sample.getTime(dev ^ 0x56d1) - InputState2.lastMoveTime) / 20L);
               encode: {
                  // Smallest form, a single short. With dx and dy shifted into 0..63 and elapsed
                  // below 8, the value is elapsed<<12 | dx<<6 | dy, because Java uses only the low
                  // five bits of a shift count. For example, elapsed 2, dx 1 and dy -1 give 8192 +
                  // 33*64 + 31 = 10335.
                  if (elapsed < 8 && dx >= -32 && dx <= 31 && dy >= -32 && dy <= 31) {
                     dy += 32;
                     dx += 32;
                     Output.stream.writeShort(dy + ((dx << -1667920634) + (elapsed << -1461692084)), 1502242504);
                     if (normalFlow) {
                        break encode;
                     }
                  }
                  // Medium form: a byte elapsed+128 (128..159), then a short dx<<8 | dy, with both
                  // offset by 128 into 0..255. The shift literal reduces to 8.
                  if (elapsed < 32 && dx >= -128 && dx <= 127 && dy >= -128 && dy <= 127) {
                     dx += 128;
                     dy += 128;
                     Output.stream.writeByte((byte) -82, elapsed + 128);
                     Output.stream.writeShort(dy + (dx << 2088890984), 1502242504);
                     if (normalFlow) {
                        break encode;
                     }
                  }
                  // Large form: a byte elapsed+192, then an int y<<16 | x (the shift literal
                  // reduces to 16). Integer.MIN_VALUE is written instead when mouseX is 1 or the y
                  // value is -1.
                  if (elapsed < 32) {
                     Output.stream.writeByte((byte) -82, elapsed + 192);
                     if (mouseX != 1 && subscriberId != -1) {
                        Output.stream.writeInt(-1, mouseX | subscriberId << 1114254000);
                        if (normalFlow) {
                           break encode;
                        }
                     }
                     Output.stream.writeInt(-1, Integer.MIN_VALUE);
                     if (normalFlow) {
                        break encode;
                     }
                  }
                  // For gaps of 32 steps or more, the time goes into a short elapsed+57344,
                  // followed by the same int position encoding. With the usual dev, dev - 22191 is
                  // -1, matching the other writeInt calls.
                  Output.stream.writeShort(elapsed + 57344, 1502242504);
                  if (mouseX != 1 && subscriberId != -1) {
                     Output.stream.writeInt(dev - 22191, subscriberId << 1439369008 | mouseX);
                     if (!normalFlow) {
                        Output.stream.writeInt(-1, Integer.MIN_VALUE);
                     }
                  } else {
                     Output.stream.writeInt(-1, Integer.MIN_VALUE);
                  }
               }
               // Only encoded samples advance lastMoveTime, so the next elapsed is measured from
               // the last move actually sent.
               InputState2.lastMoveTime = sample.getTime(dev ^ 0x56db);
            }
            sample = (Linkable) MotionQueue.samples.next(-20740);
         }

         // If every sample matched the last position, no header was written and nothing is sized.
         if (started) {
            Output.stream.writeSizeByte(-12951, -start + Output.stream.position);
         }
      }

      if(click != null) {
         // The delay since the previous click, in 50-unit steps, is capped at 32767 so it fits in
         // the 15 bits below the button flag.
         long timeDelta = (click.getTime(100) + -ViewCell.lastClickTime) / 50L;
         if(timeDelta > 32767L) {
            timeDelta = 32767L;
         }

         ViewCell.lastClickTime = click.getTime(125);
         // commandId and clickX are each clamped to [0, 65535], and negatives become 0.
         int commandId = click.getY((byte) -31);
         if(commandId >= 0) {
            if(commandId > 65535) {
               commandId = 65535;
               if(!normalFlow) {
                  commandId = 0;
               }
            }
         } else {
            commandId = 0;
         }
         int clickX = click.getX(1);
         if(clickX >= 0) {
            if(clickX > 65535) {
               clickX = 65535;
               if(!normalFlow) {
                  clickX = 0;
               }
            }
         } else {
            clickX = 0;
         }
         int rightButton = 0;

         // Button 2 sets the flag bit; any other button leaves it 0.
         if(click.getButton((byte) -44) == 2) {
            rightButton = 1;
         }

          WidgetRenderer.layoutCount++;
          int time = (int)timeDelta;
          ItemSlotRenderer.showMessage((byte) 118, TrigTables2.pool);
          // Writes time | rightButton<<15 (the shift literal reduces to 15), then commandId<<16 |
          // clickX.
          Output.stream.writeShortAlt(1464076016, time | rightButton << -1217371793);
          Output.stream.writeIntAlt((byte) -44, commandId << -60766576 | clickX);
      }

      // All pending keys go in one message: a length byte of three per key, then for each key its
      // code byte and a short delay. lastKeyTime advances per key, so each delay (in 50-unit
      // steps, capped at 65535) is measured from the key before it.
      if(FlagCheckB.entryCount > 0) {
    	  ItemSlotRenderer.showMessage((byte) 118, KeyPackets.keyPress);
          FrameSet2.keyPacketCount++;
          Output.stream.writeByte((byte) -82, FlagCheckB.entryCount * 3);
          boolean firstKey = !normalFlow;
          for(int i = 0; firstKey || i < FlagCheckB.entryCount; ++i) {
             firstKey = false;
             KeyRecord key = ModelData.cache8[i];
             long delay = (key.getTime((byte) 123) - FrameSet.lastKeyTime) / 50L;
             FrameSet.lastKeyTime = key.getTime((byte) 106);
             if(delay > 65535L) {
                delay = 65535L;
             }

             Output.stream.writeByte((byte) -82, key.getCode(false));
             Output.stream.writeShort((int)delay, 1502242504);
          }
       }

       // Camera messages are rate-limited: after one is sent, 20 ticks must pass before the next
       // can go out.
       if(LandscapeLoader.cameraCooldown > 0) {
          LandscapeLoader.cameraCooldown--;
       }

       if(CameraState.moved && LandscapeLoader.cameraCooldown <= 0) {
          CameraState.moved = false;
          LandscapeLoader.cameraCooldown = 20;
          TileGrid2.defaultShift++;
          ItemSlotRenderer.showMessage((byte) 118, SceneEntity.scratchPool);
          // Both values are shifted right by 3, since 677727203 and -910317405 reduce to 3.
          Output.stream.writeShort((int)NullInputStream.mode >> 677727203, 1502242504);
          Output.stream.writeShortAdd((int)CameraYaw.value >> -910317405, 255);
       }

       // focusReported mirrors the last focus state sent, so each change sends exactly one
       // message: 1 when focus is gained, 0 when it is lost.
       if(GameShell.hasFocus && !TextureImage.focusReported) {
          TextureImage.focusReported = true;
          RenderSlot.focusPacketCount++;
          ItemSlotRenderer.showMessage((byte) 118, LandscapeLoader.focusPacket);
          Output.stream.writeByte((byte) -82, 1);
       }

       if(!GameShell.hasFocus && TextureImage.focusReported) {
          TextureImage.focusReported = false;
          RenderSlot.focusPacketCount++;
          ItemSlotRenderer.showMessage((byte) 118, LandscapeLoader.focusPacket);
          Output.stream.writeByte((byte) -82, 0);
       }

       // Preferences are sent once. They are written into a scratch ByteStream, copied after a 0
       // byte, and sized through writeSizeByte; settingsSent then blocks any repeat.
       if(!Projectile2.settingsSent) {
    	   ItemSlotRenderer.showMessage((byte) 118, ActionQueue.sentinel);
          EntityBatch.unusedCount++;
          Output.stream.writeByte((byte) -82, 0);
          int start = Output.stream.position;
          ByteStream settings = new ByteStream(ChannelDecoder.computeConstant(dev - 37385));
          Preferences.instance.writeState(settings, (byte) 56);
          Output.stream.writeBytes(settings.position, 0, 29986, settings.data);
          Output.stream.writeSizeByte(-12951, Output.stream.position + -start);
          Projectile2.settingsSent = true;
       }

       // While level data is loaded, iteration count 2 updates the camera and count 3 refreshes
       // ResourceStream.
       levelCheck: {
          if(ValueResolver.levelData != null) {
             if(FrameTransform.iterationCount == 2) {
                SocketStream.updateCamera((byte) -122);
                if(normalFlow) {
                   break levelCheck;
                }
             }

             if(FrameTransform.iterationCount == 3) {
                ResourceStream.refresh(2);
             }
          }
       }

       CameraScroller.turnWithKeys();
       // PixelSource.alpha halves on every tick where paused is not set. A set paused flag is
       // cleared instead, sparing that tick's halving.
       if(RenderState.paused) {
          RenderState.paused = false;
          if(!normalFlow) {
             PixelSource.alpha /= 2.0F;
          }
       } else {
          PixelSource.alpha /= 2.0F;
       }

       // driftRate halves on every tick where loaded is false. A true loaded flag is cleared, so
       // it must be set again to skip the next halving.
       if(!ConfigRecord.loaded) {
          Settings2.driftRate /= 2.0F;
          if(!normalFlow) {
             ConfigRecord.loaded = false;
          }
       } else {
          ConfigRecord.loaded = false;
       }

       MenuHandler.handleInput(25);
       // handleInput may change pendingState, so the check is repeated before the world updates.
       if(SphereMapEffect.pendingState != 10) {
          return;
       }

       Interpolator.process((byte) 79);
       TickQueue.tickEntries((byte) 110);
       SceneProcessor.process(false);
       EntityProcessor.process(-25605);
       UiUtil.lastIndex++;
       // Once lastIndex exceeds 750, the connection is dropped and the tick ends without a flush.
       if(UiUtil.lastIndex > 750) {
          ObjectPool.dropConnection((byte) 108);
          return;
       }

       LightingState.processModelQueue((byte) -94);
       MathUtil.processPending(dev ^ 0x56da);
       CacheIndex.process((byte) -119);

       // Drains effects until poll returns -1. Each is applied and recorded in the 32-slot ring
       // ModelData.scratch, indexed through bitAnd with 31.
       int effect = ParticleEmitter2.lastEffect.poll(false, true);
       for(boolean firstEffect = !normalFlow; firstEffect || effect != -1; effect = ParticleEmitter2.lastEffect.poll(false, false)) {
          firstEffect = false;
          FlagCheckD.apply(effect, 107);
          ModelData.scratch[ViewportUpdater.bitAnd(Bzip2Decoder.sourceId++, 31)] = effect;
       }

       // Each change carries a type, an id and values. Type 2 stores a name, type 15 sets three
       // globals, types 14 and 16 set a widget field without markVisible, and types 1, 3 to 12
       // update state. Types 13, 0 and anything above 16 are ignored.
       ClipBoundsY clip = ArrayUtil.nextChange(65280);
       boolean firstChange = !normalFlow;
       while(firstChange || clip != null) {
          firstChange = false;
          int type = clip.getType(false);
          int id = clip.getId((byte)31);
          apply: {
             // Type 1 stores the value in the palette, ORs in that id's default flag so settings
             // get saved later, and records the id in a 32-slot ring.
             if(type == 1) {
                FractalRenderer.palette[id] = clip.intValue;
                OverlayPanel.settingsChanged |= VarFlags.defaults[id];
                SoundState.lookupTable[ViewportUpdater.bitAnd(Utf8Decoder.unusedCount++, 31)] = id;
                if(normalFlow) {
                   break apply;
                }
             }
             if(type != 2) {
                // Type 3 compares titles with equals, so clip.stringValue must not be null;
                // markVisible is called only when the title actually changes.
                if(type == 3) {
                   ObjectDefinition widget = ComponentLookup.find(id, (byte) 71);
                   if(clip.stringValue.equals(widget.title)) {
                      break apply;
                   }
                   widget.title = clip.stringValue;
                   CollisionBox.markVisible(widget, 0);
                   if(normalFlow) {
                      break apply;
                   }
                }
                // Type 4 sets three fields together and redraws only if at least one of them
                // differs.
                if(type == 4) {
                   ObjectDefinition widget = ComponentLookup.find(id, (byte) 71);
                   int modelCount = clip.intValue;
                   int iconId = clip.secondValue;
                   int category = clip.thirdValue;
                   if(widget.modelCount == modelCount && iconId == widget.mapIconId && category == widget.mapCategory) {
                      break apply;
                   }
                   widget.mapIconId = iconId;
                   widget.mapCategory = category;
                   widget.modelCount = modelCount;
                   CollisionBox.markVisible(widget, 0);
                   if(normalFlow) {
                      break apply;
                   }
                }
                if(type != 5) {
                   // Type 6 repacks intValue into three 5-bit fields: bits 0-4 go to shift 3, bits
                   // 10-14 to shift 19, and bits 5-9 to shift 11 (the literals reduce mod 32). For
                   // example, 0x7fff gives 248 + 63488 + 16252928 = 16316664.
                   if(type == 6) {
                      int packed = clip.intValue;
                      int key = ((packed & 0x1f) << -213441437) + (((packed & 0x7f07) >> -1370606006
                            << 2014813811) + ((packed & 0x3fc) >> 1848733989 << 737916587));
                      ObjectDefinition widget = ComponentLookup.find(id, (byte) 71);
                      if(widget.animationKey == key) {
                         break apply;
                      }
                      widget.animationKey = key;
                      CollisionBox.markVisible(widget, 0);
                      if(normalFlow) {
                         break apply;
                      }
                   }
                   if(type == 7) {
                      ObjectDefinition widget = ComponentLookup.find(id, (byte) 71);
                      // Type 7 treats only intValue 1 as true.
                      boolean shadow = clip.intValue == 1;
                      if(widget.castsShadow == shadow) {
                         break apply;
                      }
                      widget.castsShadow = shadow;
                      CollisionBox.markVisible(widget, 0);
                      if(normalFlow) {
                         break apply;
                      }
                   }
                   // Type 8: when varbitIndex is not -1, viewRange is rescaled by 32/sizeZ if
                   // sizeZ is positive, otherwise by 32/modelOffset if that is positive. For
                   // example, 64 with sizeZ 16 becomes 128. With the usual dev, markVisible gets
                   // 0.
                   if(type == 8) {
                      ObjectDefinition widget = ComponentLookup.find(id, (byte) 71);
                      if(clip.intValue == widget.depthValue && clip.secondValue == widget.sizeY && widget.viewRange == clip.thirdValue) {
                         break apply;
                      }
                      widget.viewRange = clip.thirdValue;
                      widget.depthValue = clip.intValue;
                      widget.sizeY = clip.secondValue;
                      if(widget.varbitIndex != -1) {
                         if(widget.sizeZ <= 0) {
                            if(widget.modelOffset > 0) {
                               widget.viewRange = 32 * widget.viewRange / widget.modelOffset;
                               if(!normalFlow) {
                                  widget.viewRange = widget.viewRange * 32 / widget.sizeZ;
                               }
                            }
                         } else {
                            widget.viewRange = widget.viewRange * 32 / widget.sizeZ;
                         }
                      }

                      CollisionBox.markVisible(widget, dev - 22190);
                      if(normalFlow) {
                         break apply;
                      }
                   }
                   // Type 9 redraws only when varbitIndex or animFlags differs.
                   if(type == 9) {
                      ObjectDefinition widget = ComponentLookup.find(id, (byte) 71);
                      if(widget.varbitIndex == clip.intValue && clip.secondValue == widget.animFlags) {
                         break apply;
                      }
                      widget.varbitIndex = clip.intValue;
                      widget.animFlags = clip.secondValue;
                      CollisionBox.markVisible(widget, 0);
                      if(normalFlow) {
                         break apply;
                      }
                   }
                   if(type != 10) {
                      if(type != 11) {
                         // Type 12 clamps the value to [0, ambientTint - brightness], skipping
                         // missing widgets and any with nonzero flags. For example, a range of 100
                         // and a value of 150 give 100.
                         if(type == 12) {
                            ObjectDefinition widget = ComponentLookup.find(id, (byte) 71);
                            int scroll = clip.intValue;
                            if(widget == null || widget.flags != 0) {
                               break apply;
                            }
                            if(widget.ambientTint + -widget.brightness < scroll) {
                               scroll = widget.ambientTint - widget.brightness;
                            }
                            if(scroll < 0) {
                               scroll = 0;
                            }
                            if(widget.tagCount == scroll) {
                               break apply;
                            }
                            widget.tagCount = scroll;
                            CollisionBox.markVisible(widget, 0);
                            if(normalFlow) {
                               break apply;
                            }
                         }
                         if(type != 14) {
                            if(type != 15) {
                               if(type != 16) {
                                  break apply;
                               }
                               // Type 16 sets cacheKey with no redraw; the widget must exist.
                               ComponentLookup.find(id, (byte) 71).cacheKey = clip.intValue;
                               if(normalFlow) {
                                  break apply;
                               }
                            }
                            // Type 15 sets three globals instead of touching a widget.
                            NodeCache.noIndex = clip.intValue;
                            AlphaMaskBuilder.timeout = clip.secondValue;
                            Clip.updated = true;
                            if(normalFlow) {
                               break apply;
                            }
                         }
                         // Type 14 sets modelId with no redraw.
                         ComponentLookup.find(id, (byte) 71).modelId = clip.intValue;
                         if(normalFlow) {
                            break apply;
                         }
                      }
                      // Type 11 writes each value into two fields, zeroes wallShape and wallType,
                      // and always redraws.
                      ObjectDefinition widget = ComponentLookup.find(id, (byte) 71);
                      widget.previewIndex = widget.groupId = clip.intValue;
                      widget.wallShape = 0;
                      widget.lightLevel = widget.mapSceneId = clip.secondValue;
                      widget.wallType = 0;
                      CollisionBox.markVisible(widget, 0);
                      if(normalFlow) {
                         break apply;
                      }
                   }
                   // Type 10 redraws only when one of the three fields differs.
                   ObjectDefinition widget = ComponentLookup.find(id, (byte) 71);
                   if(widget.clipFlags == clip.intValue && widget.seqIndex2 == clip.secondValue && clip.thirdValue == widget.heightOffset) {
                      break apply;
                   }
                   widget.seqIndex2 = clip.secondValue;
                   widget.heightOffset = clip.thirdValue;
                   widget.clipFlags = clip.intValue;
                   CollisionBox.markVisible(widget, 0);
                   if(normalFlow) {
                      break apply;
                   }
                }
                // Type 5 resets the scene fields whenever the texture differs or the value is -1,
                // so -1 always forces a redraw.
                ObjectDefinition widget = ComponentLookup.find(id, (byte) 71);
                if(widget.wallTexture != clip.intValue || clip.intValue == -1) {
                   widget.ambientBase = 0;
                   widget.blockType = 1;
                   widget.wallTexture = clip.intValue;
                   widget.sceneCategory = 0;
                   CollisionBox.markVisible(widget, 0);
                   if(!normalFlow) {
                      ConfigDecoder.names[id] = clip.stringValue;
                      Map.changedIds[ViewportUpdater.bitAnd(31, GlTexture2.frameCounter++)] = id;
                   }
                }
             } else {
                // Type 2 stores the name and records the id in a 32-slot ring.
                ConfigDecoder.names[id] = clip.stringValue;
                Map.changedIds[ViewportUpdater.bitAnd(31, GlTexture2.frameCounter++)] = id;
             }
          }

          clip = ArrayUtil.nextChange(65280);
       }

       // While TileGrid3.spare is set, flashTimer rises by 20 per tick and clears spare at 400,
       // which is 20 ticks when starting from zero.
       if(TileGrid3.spare != 0) {
          FrameRenderer.flashTimer += 20;
          if(FrameRenderer.flashTimer >= 400) {
             TileGrid3.spare = 0;
          }
       }
       TickCounter.ticks++;
       if(WidgetFocus.pending != null) {
          // The pending focus widget gets markVisible once FocusDelay.ticks reaches 15, then is
          // cleared; FocusDelay.ticks is not reset here.
          FocusDelay.ticks++;
          if(FocusDelay.ticks >= 15) {
             CollisionBox.markVisible(WidgetFocus.pending, dev - 22190);
             WidgetFocus.pending = null;
          }
       }
       // Hover, drag and selection state is cleared before the input handling and event scripts
       // below run.
       Canvas2.hoveredWidget = null;
       DragState.target = null;
       HoverFlags.hovered = false;
       SelectionFlags.selected = false;
       ActorEntity.setGlobalTarget(20, null, -1, -1);
       MenuEntry.selectItem(-1, null, -1, true);
       if(!MenuFlags.menuOpen) {
          MenuSelection.index = -1;
       }
       FrameRenderer.update(-29745);
       FrameCounter.frame++;
       // Sends width | height<<14 | mode<<28 (the shift literals reduce to 14 and 28) once per
       // window change.
       if(ScreenState.changed) {
          ValueResolver.statePacketCount++;
          ItemSlotRenderer.showMessage((byte) 118, ScreenPackets.statePacket);
          Output.stream.writeIntAlt((byte) 119, FrameSize.width | (FrameSize.height << -31166770 | ViewState.getWindowMode(-1) << 354568892));
          ScreenState.changed = false;
       }

       // Three event queues are drained in order. An event from a child widget (heightClass >= 0)
       // is dropped unless its parent, found by modelKey, still holds that widget at that slot of
       // childDefs. In the normal path this keeps scripts from running for replaced widgets; in
       // the other path each loop runs at most one script.
       while(true) {
          ActionEvent2 event = (ActionEvent2) FrameSet2.widgetEvents.poll(dev - 22070);
          if(event == null) {
             break;
          }
          ObjectDefinition widget = event.source;
          if(widget.heightClass >= 0) {
             ObjectDefinition parent = ComponentLookup.find(widget.modelKey, (byte) 71);
             if(parent == null || parent.childDefs == null || parent.childDefs.length <= widget.heightClass
                   || parent.childDefs[widget.heightClass] != widget && normalFlow) {
                continue;
             }
          }
          ScriptInterpreter.loadScript(event);
          if(!normalFlow) {
             break;
          }
       }
       while(true) {
          ActionEvent2 event = (ActionEvent2) WidgetEventQueue.events.poll(46);
          if(event == null) {
             break;
          }
          ObjectDefinition widget = event.source;
          if(widget.heightClass >= 0) {
             ObjectDefinition parent = ComponentLookup.find(widget.modelKey, (byte) 71);
             if(parent == null || parent.childDefs == null || widget.heightClass >= parent.childDefs.length
                   || widget != parent.childDefs[widget.heightClass] && normalFlow) {
                continue;
             }
          }
          ScriptInterpreter.loadScript(event);
          if(!normalFlow) {
             break;
          }
       }
       while(true) {
          ActionEvent2 event = (ActionEvent2) SoundTables.queue.poll(55);
          if(event == null) {
             break;
          }
          ObjectDefinition widget = event.source;
          if(widget.heightClass >= 0) {
             ObjectDefinition parent = ComponentLookup.find(widget.modelKey, (byte) 71);
             if(parent == null || parent.childDefs == null || parent.childDefs.length <= widget.heightClass
                   || widget != parent.childDefs[widget.heightClass] && normalFlow) {
                continue;
             }
          }
          ScriptInterpreter.loadScript(event);
          if(!normalFlow) {
             break;
          }
       }

       // hoveredWidget was cleared earlier this tick, so it is non-null here only if code run
       // since then set it.
       if(Canvas2.hoveredWidget == null) {
           MaterialSlot.hoverTicks = 0;
       }

       if(ClientStateProbe.activeWidget != null) {
           PlayerInput.handleDrag((byte) 5);
       }

       // A privileged user holding both keys while a target level is set gets a teleport to the
       // first path point, with the level clamped to 0..3.
       if(Input2.privilegeLevel > 0 && Keyboard.instance.isKeyDown(82, -123) && Keyboard.instance.isKeyDown(81, -122) && ResourceKind.targetLevel != -1) {
          int level = -ResourceKind.targetLevel + MipmapGenerator.lastTexture.layerType;
          if(level < 0) {
             level = 0;
          } else if(level > 3) {
             level = 3;
          }

          ErrorReporter.printTeleport(level, WorldOrigin.baseX + MipmapGenerator.lastTexture.pathX[0], ModelDecoder.releaseCount + MipmapGenerator.lastTexture.pathZ[0], (byte) 48);
       }

       ElementSource.update(dev - 22168);

       // Each of the first five pool entries counts up once per tick.
       for(int i = 0; i < 5; ++i) {
           AsyncOutputBuffer.pool[i]++;
       }

       // Settings are saved only when they have changed and more than 60000 time units have passed
       // since DateUtil.lastTime.
       if(OverlayPanel.settingsChanged && -60000L + FrameRenderer.getCurrentTime(0) > DateUtil.lastTime) {
           ClientConfig.save(87);
       }

       // A notice is announced and removed once getCurrentTime/1000 exceeds its timestamp by more
       // than 5. Status above 0 appends the active suffix, 0 appends the inactive one, and a
       // negative status removes the notice with no message.
       CacheIndex notice = (CacheIndex)TileSlot3.notices.first((byte)-112);
       boolean firstNotice = !normalFlow;
       while(firstNotice || notice != null) {
          firstNotice = false;
          if(-5L + FrameRenderer.getCurrentTime(0) / 1000L > (long)notice.timestamp) {
             if(notice.status > 0) {
                 ObjectDefinition2.addEntry("", 5, "", new StringBuffer(String.valueOf(notice.name)).append(ComponentFactory.activeSuffix.getText(DialogManager.dialogId, (byte)127)).toString(), 0, -117, "");
             }

             if(notice.status == 0) {
                 ObjectDefinition2.addEntry("", 5, "", new StringBuffer(String.valueOf(notice.name)).append(ComponentFactory.inactiveSuffix.getText(DialogManager.dialogId, (byte)126)).toString(), 0, dev - 22285, "");
             }

             notice.remove(3553);
          }
          notice = (CacheIndex)TileSlot3.notices.next((byte)-51);
       }

       // Every 501 ticks, each of three accumulators may step by its current step, chosen by one
       // bit of a roll in 0..7. The checks that follow flip a step's sign when its accumulator
       // passes a bound.
       ++CacheArchive.driftTimer;
       if(CacheArchive.driftTimer > 500) {
           CacheArchive.driftTimer = 0;
           int roll = (int)(Math.random() * 8.0D);
           if((roll & 1) == 1) {
               StaticElementLoader.reserved += ArchiveReader.defaultDepth;
           }

           if((roll & 2) == 2) {
               CacheEntry.drift += ObjectDefinition.driftStep;
           }

           if((4 & roll) == 4) {
               StatTracker.sharedFlag += ModelData.sharedFlagStep;
           }
       }

       if(StaticElementLoader.reserved < -50) {
           ArchiveReader.defaultDepth = 2;
       }

       // Any dev other than 22190 runs a nested tick with 19.
       if(dev != 22190) {
           processFrame(19);
       }
       if(CacheEntry.drift < -55) {
           ObjectDefinition.driftStep = 2;
       }

       if(StaticElementLoader.reserved > 50) {
           ArchiveReader.defaultDepth = -2;
       }

       if(CacheEntry.drift > 55) {
           ObjectDefinition.driftStep = -2;
       }

       if(StatTracker.sharedFlag < -40) {
           ModelData.sharedFlagStep = 1;
       }

       if(StatTracker.sharedFlag > 40) {
           ModelData.sharedFlagStep = -1;
       }

       // A second drift pair on its own 501-tick cycle; ResourceCache3 is bounded unevenly, at -20
       // and 10.
       ++GameState.secondaryDriftTimer;
       if(GameState.secondaryDriftTimer > 500) {
           GameState.secondaryDriftTimer = 0;
           int roll = (int)(8.0D * Math.random());
           if((2 & roll) == 2) {
               ResourceCache3.drift += MenuWidget.driftStep;
           }

           if((1 & roll) == 1) {
               BaseTexture.drift += ByteStore.driftStep;
           }
       }

       if(BaseTexture.drift < -60) {
           ByteStore.driftStep = 2;
       }

       if(BaseTexture.drift > 60) {
           ByteStore.driftStep = -2;
       }

       if(ResourceCache3.drift < -20) {
           MenuWidget.driftStep = 1;
       }

       if(ResourceCache3.drift > 10) {
           MenuWidget.driftStep = -1;
       }

       // IdleTimer.ticks is reset only after a successful write below, so once it passes 50 an
       // idle message is queued on every tick until a write succeeds.
       ++IdleTimer.ticks;
       if(IdleTimer.ticks > 50) {
    	   ItemSlotRenderer.showMessage((byte) 118, IdleNotice.packet);
           ArrayUtil.idleNoticeCount++;
       }

       // A dirty ItemSlotRenderer is flushed once, then the flag is cleared.
       if(ItemSlotRenderer.dirty) {
    	   ActorLink.flush(1);
           ItemSlotRenderer.dirty = false;
       }

       // Sends everything appended this tick in one write, adds it to TrafficStats.bytesSent and
       // rewinds the stream. An IOException drops the connection instead and leaves position
       // unchanged.
       try {
           if(ConnectionState.connection == null || Output.stream.position <= 0) {
               return;
           }
           TrafficStats.bytesSent += Output.stream.position;
           ConnectionState.connection.write(Output.stream.data, 0, -11679, Output.stream.position);
           Output.stream.position = 0;
           IdleTimer.ticks = 0;
       } catch(IOException e) {
           ObjectPool.dropConnection((byte) 102);
       }

   }

   /**
    * Passes size and source to the superclass upload and reports true in every case; a check of 7
    * or below adds a mapBuffer call first.
    */
   public final boolean uploadData(Source source, int start, int size, int check) {
      if(check <= 7) {
         mapBuffer(true, (byte)106);
      }

      super.upload(size, source, (byte)-117);
      uploadCount++;
      return true;
   }

   static final void resolveEntries(int dev) {
	  boolean normalFlow = client.controlFlag == 0;
      pollCount++;
      // A dev above -98 or a disabled JobQueue returns at once.
      if(dev > -98) {
         return;
      }
      if(!JobQueue.enabled) {
         return;
      }
      // ~a < ~b holds exactly when b < a, so the loop runs while nextJob is below the array
      // length.
      while(~JobQueue.pendingJobs.length < ~AbstractWidget2.nextJob) {
         RouteState job = JobQueue.pendingJobs[AbstractWidget2.nextJob];
         // Null jobs and jobs that already hold an index are skipped; in the other path they fall
         // through to the request code.
         if(job == null || job.index != -1) {
            ++AbstractWidget2.nextJob;
            if(normalFlow) {
               continue;
            }
         }
         // A single request is kept in Cursor.request across calls, and its ping stays -1 until it
         // is answered. Then the ping becomes the job's index and the next job gets a fresh
         // request.
         if(Cursor.request == null) {
            Cursor.request = KeyTable.resolver.createPingRequest(job.title, (byte) -127);
         }

         int p = Cursor.request.ping;
         // ~p == 0 means p == -1, so the loop stops and resumes at the same job on a later call.
         if(~p == 0) {
            break;
         }

         job.index = p;
         Cursor.request = null;
         ++AbstractWidget2.nextJob;
      }
   }

   public final boolean bindLocation(int index, int size, int check) {
      // Resizes the superclass buffer to size whatever the check; only check -26802 reports true,
      // and index is not passed on.
      drawCount++;
      super.resize(size, 30419);
      if(check != -26802) {
         return false;
      }

      return true;
   }

   public final int getSize(byte check) {
      // Check 54 delegates and counts; any other check returns 30 without counting.
      if(check != 54) {
         return 30;
      }

      sizeCount++;
      return super.getSize((byte)54);
   }
}
