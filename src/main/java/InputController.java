/*
 * Walks a circular list whose sentinel is the handler's head, and edits the chat input line from
 * queued key events, alongside static helpers for tile sampling, state switching, buffer uploads
 * and renderer creation. Iteration needs a handler from the constructor or setHandler, then
 * nextEntry to start and popNext to continue; both keep the cursor in currentNode and return null
 * at the sentinel. handleTextInput consumes the key events in SpriteCache.objectPool and edits
 * PendingName.text, with the cursor kept in SceneSource.lastMode. Its copy and paste use the
 * clipboard that SoundState.initClipboard fetches. Where client.flowGuard is nonzero, the continue
 * and break shortcuts are skipped and control falls on into later branches.
 */
import java.awt.Canvas;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

final class InputController {

   static int opCountA = 0;
   static ResourceCache4 activeView;
   private ActorUpdater handler;
   static int opCountE = 0;
   static int opCountF = 0;
   static int opCountG = 0;
   static int opCountH = 0;
   static int opCountI = 0;
   private CacheNode2 currentNode;
   static int opCountC = 0;
   static int opCountK = 0;
   static int opCountL = 0;

   /**
    * Returns the node saved by the previous call and saves its successor; once the saved node is
    * the sentinel head, it clears the cursor and returns null. nextEntry must run first, because a
    * null cursor that differs from head throws NullPointerException here.
    */
   final CacheNode2 popNext(int check) {
      ++opCountL;
      CacheNode2 node = this.currentNode;
      if(check < 50) {
         resolveTileTarget(-42, -110, -19, 2, -125, 7);
      }

      if(this.handler.head == node) {
         this.currentNode = null;
         return null;
      } else {
         this.currentNode = node.next;
         return node;
      }
   }

   /**
    * Samples the layer in WidgetUtil.widgets chosen by level at fine coordinates, and returns 0
    * when no layers exist or the tile lies outside the map. Every shift amount here reduces to 9
    * under Java's low-five-bit rule, so a tile spans 512 fine units: fineX 1300 gives column 2.
    * For levels below 3, a set bit 2 in tileData[1] at the fine position lifts the lookup one
    * level.
    */
   static final int resolveTileTarget(int fineZ, int level, int check, int tileX, int tileY, int fineX) {
      if(check != -31023) {
         activeView = null;
      }

      ++opCountG;
      if(WidgetUtil.widgets == null) {
         return 0;
      } else {
         if(~level > -4) {
            int tileCol = fineX >> 1565477865;
            int tileRow = fineZ >> -1033184887;
            // tileX must lie in 0..areaWidth-1 and tileY in 0..areaLength-1.
            if(tileX < 0 || ~tileY > -1 || MapSize.areaWidth - 1 < tileX || tileY > -1 + SpriteData.areaLength) {
               return 0;
            }

            // Column and row must be at least 1 because the edge checks below also read the tile
            // before them.
            if(tileCol < 1 || tileRow < 1 || tileCol > -1 + MapSize.areaWidth || ~tileRow < ~(SpriteData.areaLength - 1)) {
               return 0;
            }

            boolean bridged = (2 & NodeList2.tileData[1][fineX >> -1044389879][fineZ >> 2143730217]) != 0;
            // (fineX & 511) == 0 puts the point on the boundary between columns tileCol-1 and
            // tileCol, so fineX 1024 compares columns 1 and 2. Where those two disagree, the flag
            // is taken from tileX, tileY instead; the row check below works the same way.
            if(~(511 & fineX) == -1) {
               boolean west = (NodeList2.tileData[1][-1 + tileCol][fineZ >> 352805641] & 2) != 0;
               if(((2 & NodeList2.tileData[1][tileCol][fineZ >> -1609670711]) != 0) != west) {
                  bridged = (2 & NodeList2.tileData[1][tileX][tileY]) != 0;
               }
            }

            if(~(fineZ & 511) == -1) {
               boolean south = (2 & NodeList2.tileData[1][fineX >> -530095127][tileRow - 1]) != 0;
               if(((2 & NodeList2.tileData[1][fineX >> 1910802857][tileRow]) != 0) != south) {
                  bridged = (2 & NodeList2.tileData[1][tileX][tileY]) != 0;
               }
            }

            if(bridged) {
               ++level;
            }
         }

         return WidgetUtil.widgets[level].sampleAt(fineX, fineZ);
      }
   }

   /**
    * Maps SphereMapEffect.pendingState to a new state: 3 gives 4, 7 gives 8 and 10 gives 11. When
    * client.flowGuard is nonzero, a 3 also runs the later checks, and a 10 is followed at once by
    * a switch to 8.
    */
   static final void advanceMode(int check) {
      boolean guarded = client.flowGuard != 0;
      ++opCountA;
      modes: {
         if(~SphereMapEffect.pendingState == -4) {
            StateSwitch.setState(-22149, 4);
            if(!guarded) {
               break modes;
            }
         }

         if(~SphereMapEffect.pendingState != -8) {
            if(SphereMapEffect.pendingState == 10) {
               StateSwitch.setState(-22149, 11);
               if(guarded) {
                  StateSwitch.setState(-22149, 8);
               }
            }
         } else {
            StateSwitch.setState(-22149, 8);
         }
      }

      if(check != 11) {
         activeView = null;
      }
   }

   /**
    * Starts at the first node after the sentinel and saves that node's successor for popNext. An
    * empty list, whose head links to itself, gives null.
    */
   final CacheNode2 nextEntry(byte check) {
      ++opCountC;
      if(check != -30) {
         clearCurrent(false);
      }

      CacheNode2 node = this.handler.head.next;
      if(this.handler.head == node) {
         this.currentNode = null;
         return null;
      } else {
         this.currentNode = node.next;
         return node;
      }
   }

   /**
    * Raises ChatRecord.activeCount by 6 while it is below 102, so 100 becomes 106, and applies
    * pending scroll. Only when check is 352805641 does it replay every queued key event through a
    * chain of key code tests. The first test that matches edits the text or the cursor and moves
    * on to the next event.
    */
   static final void handleTextInput(int check) {
      boolean guarded = client.flowGuard != 0;
      ++opCountF;
      if(ChatRecord.activeCount < 102) {
         ChatRecord.activeCount += 6;
      }

      if(~ResourceKind.pendingScroll != -1) {
         // A pendingScroll of 2 lowers the offset by 10 before the clamps below.
         ConsoleView.scrollOffset -= ResourceKind.pendingScroll * 5;
         if(ConsoleView.scrollOffset >= ConsoleBuffer.sentinel) {
            ConsoleView.scrollOffset = ConsoleBuffer.sentinel - 1;
         }

         // The lower clamp runs last, so when ConsoleBuffer.sentinel is 0 or less the offset ends at 0.
         if(~ConsoleView.scrollOffset > -1) {
            ConsoleView.scrollOffset = 0;
         }

         ResourceKind.pendingScroll = 0;
      }

      int index = 0;
      if(check != 352805641) {
         return;
      }

      inputLoop:
      for(; ViewCell.eventCount > index; index++) {
         KeyPress event = SpriteCache.objectPool[index];
         int keyCode = event.getKeyCode(false);
         char keyChar = event.getKeyChar(17220);
         int modifiers = event.getModifiers(4424);
         // Code 84 sends the text with false and still lets the same event run the remaining
         // tests. Code 80 sends with true and ends the event.
         if(keyCode == 84) {
            ChatHandler.sendChatMessage(false, (byte) -4);
         }

         if(keyCode == 80) {
            ChatHandler.sendChatMessage(true, (byte) -126);
            if(!guarded) {
               continue;
            }
         }

         // Code 66 with modifier bit 4 jumps to the paste handling below, and 67 with bit 4 jumps
         // to the copy handling. Every other event is treated as an edit.
         if(~keyCode != -67 || ~(4 & modifiers) == -1) {
            if(keyCode != 67 || (4 & modifiers) == 0) {
               // Code 85 with the cursor past 0 removes the character before the cursor, and 101
               // removes the one at it. Codes 96 and 97 move the cursor one place within the text,
               // and 102 and 103 put it at the start or the end.
               if(~keyCode != -86 || SceneSource.lastMode <= 0) {
                  if(keyCode == 101 && SceneSource.lastMode < PendingName.text.length()) {
                     PendingName.text = new StringBuffer(String.valueOf(PendingName.text.substring(0, SceneSource.lastMode))).append(PendingName.text.substring(1 + SceneSource.lastMode)).toString();
                     if(!guarded) {
                        continue;
                     }
                  }

                  if(keyCode != 96 || ~SceneSource.lastMode >= -1) {
                     if(~keyCode == -98 && SceneSource.lastMode < PendingName.text.length()) {
                        ++SceneSource.lastMode;
                        if(!guarded) {
                           continue;
                        }
                     }

                     if(keyCode == 102) {
                        SceneSource.lastMode = 0;
                        if(!guarded) {
                           continue;
                        }
                     }

                     if(keyCode != 103) {
                        // Codes 104 and 105 move TextureBuffer2.flag up while it is below the
                        // number of stored lines, or down while it is above 0. They then call
                        // XorCipher.loadHistory and put the cursor at the end of the text.
                        if(~keyCode == -105 && ~TextureBuffer2.flag > ~CacheEntry.lines.length) {
                           ++TextureBuffer2.flag;
                           XorCipher.loadHistory(check ^ 0xeaf89cad);
                           SceneSource.lastMode = PendingName.text.length();
                           if(!guarded) {
                              continue;
                           }
                        }

                        if(keyCode != 105 || TextureBuffer2.flag <= 0) {
                           // Any other event inserts its character only if FrameHolder.isTextChar
                           // accepts it or it is one of : , space _ - + [ ]. Typing x into "ab"
                           // with the cursor at 1 gives "axb" with the cursor at 2.
                           if(!FrameHolder.isTextChar(-91, keyChar) && ~keyChar != -59 && keyChar != 44 && keyChar != 32 && ~keyChar != -96 && keyChar != 45 && keyChar != 43 && ~keyChar != -92 && keyChar != 93) {
                              continue;
                           }

                           PendingName.text = new StringBuffer(String.valueOf(PendingName.text.substring(0, SceneSource.lastMode))).append(SpriteCache.objectPool[index].getKeyChar(17220)).append(PendingName.text.substring(SceneSource.lastMode)).toString();
                           ++SceneSource.lastMode;
                           if(!guarded) {
                              continue;
                           }
                        }

                        --TextureBuffer2.flag;
                        XorCipher.loadHistory(check ^ 0xeaf89ca2);
                        SceneSource.lastMode = PendingName.text.length();
                        if(!guarded) {
                           continue;
                        }
                     }

                     SceneSource.lastMode = PendingName.text.length();
                     if(!guarded) {
                        continue;
                     }
                  }

                  --SceneSource.lastMode;
                  if(!guarded) {
                     continue;
                  }
               }

               PendingName.text = new StringBuffer(String.valueOf(PendingName.text.substring(0, -1 + SceneSource.lastMode))).append(PendingName.text.substring(SceneSource.lastMode)).toString();
               --SceneSource.lastMode;
               if(!guarded) {
                  continue;
               }
            }

            // paste from the system clipboard, sending every complete line
            if(ParticleEmitter2.clipboard == null) {
               continue;
            }

            // A failed transfer or a non-String result lands in the catch below, which drops the
            // event.
            Transferable contents = ParticleEmitter2.clipboard.getContents((Object)null);
            if(contents == null) {
               continue;
            }

            try {
               String pasted = (String)contents.getTransferData(DataFlavor.stringFlavor);
               if(pasted != null) {
                  String[] lines = TextUtil.split(pasted, '\n', true);
                  // With more than one piece, each piece in turn becomes the text and is sent as
                  // its own message. A single piece is appended to the text instead.
                  if(~lines.length < -2) {
                     int line = 0;
                     boolean checkEnd = !guarded;

                     while(true) {
                        if(checkEnd) {
                           if(lines.length <= line) {
                              if(guarded) {
                                 break;
                              }

                              continue inputLoop;
                           }

                           checkEnd = false;
                        } else {
                           PendingName.text = lines[line];
                           ChatHandler.sendChatMessage(false, (byte) 39);
                           ++line;
                           checkEnd = true;
                        }
                     }
                  }

                  PendingName.text = new StringBuffer(String.valueOf(PendingName.text)).append(pasted).toString();
               }

               continue;
            } catch (Exception ex) {
               if(!guarded) {
                  continue;
               }
            }
         }

         // copy the stored lines to the system clipboard
         if(ParticleEmitter2.clipboard != null) {
            String copied = "";

            // Lines are visited from the last index down to 0, and each non-null, non-empty one is
            // appended with a newline, so {"a", "", "b"} gives "b\na\n".
            int line = CacheEntry.lines.length - 1;
            boolean checkEnd = !guarded;

            while(true) {
               if(checkEnd) {
                  if(~line > -1) {
                     ParticleEmitter2.clipboard.setContents(new StringSelection(copied), null);
                     break;
                  }

                  checkEnd = false;
               } else {
                  if(CacheEntry.lines[line] != null && ~CacheEntry.lines[line].length() < -1) {
                     copied = new StringBuffer(String.valueOf(copied)).append(CacheEntry.lines[line]).append('\n').toString();
                  }

                  --line;
                  checkEnd = true;
               }
            }
         }
      }

      // Zeroing both counts marks the events as used. The early return above skips this and leaves
      // them queued.
      ViewCell.eventCount = 0;
      FlagCheckB.entryCount = 0;
      DefinitionLoader.flush((byte)73);
   }

   static final void openRefreshPage(int check) {
      ++opCountK;
      if(check > -76) {
         flushPending((byte)9, (Canvas3)null);
      }

      // The browser is only called when the client does not run in the live mode; any failure of
      // the call is ignored.
      if(WindowLocator.frameState != HostMode.current) {
         try {
            BrowserLauncher.invoke(GameShell.applet, 10049, "tbrefresh");
         } catch (Throwable ex) {
            ;
         }

      }
   }

   /**
    * Returns null for any check above -39; otherwise it builds a RenderContext over the canvas
    * with the callback and mode.
    */
   static final Canvas3 createRenderer(int mode, byte check, Canvas canvas, Callback2 callback) {
      ++opCountI;
      return check > -39?null:new RenderContext(canvas, callback, mode);
   }

   /**
    * Walks GlTexture2.pendingBuffer from peekFirst through peekNext until null, and uploads each
    * buffer whose active flag is set to the given canvas.
    */
   static final void flushPending(byte check, Canvas3 canvas) {
      boolean guarded = client.flowGuard != 0;
      ++opCountE;

      int guard = -65 / ((check - -7) / 50);
      Buffer2 buffer = (Buffer2)GlTexture2.pendingBuffer.peekFirst((byte) -112);
      boolean checkEnd = !guarded;

      while(true) {
         if(checkEnd) {
            if(buffer == null) {
               return;
            }

            checkEnd = false;
            continue;
         }

         if(buffer.active) {
            buffer.upload(canvas);
         }

         buffer = (Buffer2)GlTexture2.pendingBuffer.peekNext((byte) -53);
         checkEnd = true;
      }
   }

   public static void clearCurrent(boolean keep) {
      activeView = null;
      if(!keep) {
         clearCurrent(false);
      }

   }

   /**
    * Swaps the list being walked but leaves currentNode as it was, so a walk must restart with
    * nextEntry after a swap.
    */
   final void setHandler(ActorUpdater handler, boolean flush) {
      ++opCountH;
      this.handler = handler;
      if(flush) {
         flushPending((byte)19, null);
      }

   }

   public InputController() {}

   InputController(ActorUpdater handler) {
      this.handler = handler;
   }
}
