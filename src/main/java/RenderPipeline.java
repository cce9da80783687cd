/**
 * Keeps one effect object per render mode and switches between them, so only the handler at
 * activeIndex is live and its parameters and target texture are pushed only when they change.
 * setMode picks a handler, falling back to mode 2 when the context lacks extended features. It
 * then disables the old handler and enables, refreshes and configures the new one. setTarget
 * forwards texture changes to the active handler. The constructor fills the table and points
 * unsupported program shaders at simpler ones. The static drawPanel paints a menu from lazily
 * built sprites, with a hover highlight under each row and a label per entry.
 */
final class RenderPipeline {
      /**
       * Shared by all instances; setMode sets it to null unless keepCache is true, and reset
       * always does.
       */
      static PipelineCache cache;
      static int tableCalls;
      static int tableMarker = 0;
      static int flagCalls;
      static int enabledCalls;
      /**
       * Indexed by mode with the sign bit masked off; slot 0 stays null because mode 0 means no
       * active handler.
       */
      private BaseEffect[] handlers;
      static int setCalls;
      static int targetCalls;
      private RenderContext loader;
      /**
       * The modeArg last passed to setParameters, so an unchanged call can skip it.
       */
      private int currentMode = 0;
      private TextureAtlas helper;
      /**
       * Last texture handed to applyTarget; it is compared by reference and cleared on every
       * handler switch.
       */
      private BaseTexture lastTarget = null;
      /**
       * Mode of the live handler, with Integer.MIN_VALUE set when it was enabled; 0 means none.
       */
      private int activeIndex = 0;
      PrimaryShader primary;
      /**
       * The primaryArg last passed to setParameters.
       */
      private int lastArg = 0;
      static int panelCalls;

      /**
       * Modes 1 and 3 read ClipRegion.offsets and every other mode reads BufferPool.sizes.
       * rotation & 3 always gives 0 to 3, even for negative input; for example, -87 & 3 is 1.
       */
      static final int pickTable(int mode, int check, int rotation) {
            ++tableCalls;
            if(mode != 1 && mode != 3) {
                  if(check != 11330) {
                        tableMarker = -109;
                  }

                  return BufferPool.sizes[rotation & 3];
            }

            return ClipRegion.offsets[3 & rotation];
      }

      public static void reset(byte check) {
            cache = null;
            int ignored = -126 % ((check + 46) / 52);
      }

      final void setMode(boolean extended, int primaryArg, boolean keepCache, int modeArg, int mode, boolean enabled) {
            // Dropping the shared cache happens before any handler work, so the handlers see it
            // already cleared.
            if(!keepCache) {
                  cache = null;
            }

            extended &= this.loader.hasExtendedFeatures();
            ++setCalls;
            // Extended modes fall back to mode 2 when the context lacks extended features.
            if(!extended && (mode == 4 || mode == 8 || mode == 9)) {
                  if(mode == 4) {
                        // Only mode 4 hands its primaryArg on as modeArg to the mode 2 fallback;
                        // modes 8 and 9 keep the caller's modeArg.
                        modeArg = primaryArg;
                  }

                  mode = 2;
            }

            // The enabled state is folded into the sign bit, so the same mode with a different
            // enabled flag fails the equality test below and gets a full disable and enable. For
            // example, mode 2 with enabled true becomes 0x80000002.
            if(mode != 0 && enabled) {
                  mode |= Integer.MIN_VALUE;
            }

            // Same mode as before: just refresh it, and call setParameters only if either argument
            // differs from the last call.
            if(mode == this.activeIndex) {
                  if(this.activeIndex != 0) {
                        this.handlers[this.activeIndex & Integer.MAX_VALUE].refresh(enabled, 84);
                        if(this.lastArg != primaryArg || this.currentMode != modeArg) {
                              this.handlers[this.activeIndex & Integer.MAX_VALUE].setParameters(primaryArg, false, modeArg);
                              this.lastArg = primaryArg;
                              this.currentMode = modeArg;
                        }
                  }

            } else {
                  if(this.activeIndex != 0) {
                        // The old handler is disabled before the new one is enabled, so two
                        // handlers are never enabled at once.
                        this.handlers[this.activeIndex & Integer.MAX_VALUE].disable(6);
                  }

                  if(mode != 0) {
                        this.handlers[Integer.MAX_VALUE & mode].enable(enabled, (byte)127);
                        this.handlers[Integer.MAX_VALUE & mode].refresh(enabled, 126);
                        this.handlers[Integer.MAX_VALUE & mode].setParameters(primaryArg, false, modeArg);
                  }

                  this.activeIndex = mode;
                  this.lastArg = primaryArg;
                  // A new handler has no target yet, so clearing this makes the next setTarget
                  // call applyTarget even with the same texture.
                  this.lastTarget = null;
                  this.currentMode = modeArg;
            }
      }

      final boolean isEnabled(int index, int check) {
            if(check != 8) {
                  pickTable(101, -82, -87);
            }

            ++enabledCalls;
            // The slot may hold a fallback object set up in the constructor, so this reports the
            // support of whatever shader the index maps to.
            return this.handlers[index].isSupported(false);
      }

      final boolean setTarget(int value, BaseTexture target, int check) {
            ++targetCalls;
            // Returns false with no active handler. Otherwise it returns true after sending the
            // target to the handler, but only if the target changed.
            if(this.activeIndex == 0) {
                  return false;
            } else {
                  if(target != this.lastTarget) {
                        this.handlers[Integer.MAX_VALUE & this.activeIndex].applyTarget((byte)75, target, value);
                        this.lastTarget = target;
                  }

                  if(check != 20) {
                        pickTable(63, -104, -70);
                  }

                  return true;
            }
      }

      // Draws the menu frame, the hovered row highlight and the entry labels.
      static final void drawPanel(Canvas3 toolkit, int alpha) {
            // When this is nonzero, each loop below runs its body once before testing its bound.
            int flowFlag = client.controlFlag;
            ++panelCalls;
            int left = MenuFlags.menuX;
            int top = MenuFlags.menuY;
            int width = MenuFlags.menuWidth;
            // The drawn height is 3 pixels less than menuHeight; the 20 pixel header is carved
            // from its top.
            int height = MenuFlags.menuHeight - 3;
            int headerHeight = 20;
            // Header sprites are built once both archive files are ready; until then a blended
            // rectangle stands in for the header.
            if(MenuHeaderSprites.fill == null || MenuHeaderCaps.left == null) {
                  if(Archives.spriteArchive.isFileReady((byte)113, Canvas3.headerFillSpriteId) && Archives.spriteArchive.isFileReady((byte)113, IndexTracker.lastIndex)) {
                        MenuHeaderSprites.fill = toolkit.createSprite(IndexedSprite.loadFrameFromGroup(Archives.spriteArchive, Canvas3.headerFillSpriteId, 0), true);
                        IndexedSprite capFrame = IndexedSprite.loadFrameFromGroup(Archives.spriteArchive, IndexTracker.lastIndex, 0);
                        MenuHeaderCaps.left = toolkit.createSprite(capFrame, true);
                        // The left cap sprite is created before the frame is flipped, so the same
                        // frame yields both the left cap and the mirrored right cap.
                        capFrame.flipHorizontally();
                        MirroredHeaderCaps.right = toolkit.createSprite(capFrame, true);
                        if(flowFlag != 0) {
                              // The colour packs (255 - formatCount) into the top byte as alpha
                              // and ORs instanceCount into the low bits, because subtraction binds
                              // tighter than the shift.
                              toolkit.fillRectBlend(left, top, width, headerHeight, 255 - FormatStats.formatCount << 24 | InstanceStats.instanceCount, 1);
                        }
                  } else {
                        toolkit.fillRectBlend(left, top, width, headerHeight, 255 - FormatStats.formatCount << 24 | InstanceStats.instanceCount, 1);
                  }
            }

            if(MenuHeaderSprites.fill != null && MenuHeaderCaps.left != null) {
                  // Fill tiles span the width between the two caps. For example, width 200, cap
                  // width 10 and fill width 20 give (200 - 20) / 20 = 9 tiles at left+10 to
                  // left+190.
                  int fillCount = (width - 2 * MenuHeaderCaps.left.getWidth()) / MenuHeaderSprites.fill.getWidth();
                  boolean skipHeaderCheck = flowFlag != 0;

                  for(int column = 0; ; ++column) {
                        if(!skipHeaderCheck && fillCount <= column) {
                              MenuHeaderCaps.left.draw(left, top);
                              MirroredHeaderCaps.right.draw(left - MirroredHeaderCaps.right.getWidth() + width, top);
                              break;
                        }

                        skipHeaderCheck = false;
                        MenuHeaderSprites.fill.draw(left + MenuHeaderCaps.left.getWidth() + column * MenuHeaderSprites.fill.getWidth(), top);
                  }
            }

            SpriteHolder.spriteCache.drawString(ComponentFactory.strings.getText(DialogManager.dialogId, (byte)126), -90, left + 3, MenuColorSettings.textColor | 0xff000000, top + 14, -1);
            // The body below the header uses the caller's alpha: (alpha - formatCount) << 24, ORed
            // with instanceCount.
            toolkit.fillRectBlend(left, top + headerHeight, width, height - headerHeight, InstanceStats.instanceCount | alpha - FormatStats.formatCount << 24, 1);
            int mouseX = SceneLoc.resetState.getSavedFlags((byte)-117);
            int mouseY = SceneLoc.resetState.getFlags((byte)-25);
            int row = 0;
            // The first walk over the entries only paints hover highlights, so they sit beneath
            // the labels drawn in the second walk.
            ChatRecord entry = (ChatRecord)MenuEntries.pool.first((byte)66);
            boolean skipRowCheck = flowFlag != 0;

            while(true) {
                  if(!skipRowCheck && entry == null) {
                        // Footer, side and corner sprites load lazily like the header, and only
                        // once all three archive files are ready.
                        if(MenuFooterSprites.fill == null || MenuSideSprites.left == null || MenuCorners.clipShape == null) {
                              if(Archives.spriteArchive.isFileReady((byte)119, ColorShader.footerSpriteId) && Archives.spriteArchive.isFileReady((byte)123, SpriteIds.pixelCount) && Archives.spriteArchive.isFileReady((byte)127, CornerSpriteIds.cornerSpriteId)) {
                                    IndexedSprite sideFrame = IndexedSprite.loadFrameFromGroup(Archives.spriteArchive, SpriteIds.pixelCount, 0);
                                    MenuSideSprites.left = toolkit.createSprite(sideFrame, true);
                                    sideFrame.flipHorizontally();
                                    UnlitShader.rightSide = toolkit.createSprite(sideFrame, true);
                                    MenuFooterSprites.fill = toolkit.createSprite(IndexedSprite.loadFrameFromGroup(Archives.spriteArchive, ColorShader.footerSpriteId, 0), true);
                                    IndexedSprite cornerFrame = IndexedSprite.loadFrameFromGroup(Archives.spriteArchive, CornerSpriteIds.cornerSpriteId, 0);
                                    MenuCorners.clipShape = toolkit.createSprite(cornerFrame, true);
                                    cornerFrame.flipHorizontally();
                                    MirroredCorners.sprites = toolkit.createSprite(cornerFrame, true);
                              }
                        }

                        if(MenuFooterSprites.fill != null && MenuSideSprites.left != null && MenuCorners.clipShape != null) {
                              int footerCount = (width - MenuCorners.clipShape.getWidth() * 2) / MenuFooterSprites.fill.getWidth();
                              boolean skipFooterCheck = flowFlag != 0;

                              for(int column = 0; ; ++column) {
                                    if(!skipFooterCheck && footerCount <= column) {
                                          // Side tiles fill the height between the header and the
                                          // bottom corners, stacked down from top + 20.
                                          int sideCount = (height - (headerHeight + MenuCorners.clipShape.getHeight())) / MenuSideSprites.left.getHeight();
                                          boolean skipSideCheck = flowFlag != 0;

                                          for(int sideRow = 0; ; ++sideRow) {
                                                if(!skipSideCheck && sideCount <= sideRow) {
                                                      MenuCorners.clipShape.draw(left, top + (height - MenuCorners.clipShape.getHeight()));
                                                      MirroredCorners.sprites.draw(left + width - MenuCorners.clipShape.getWidth(), top + height - MenuCorners.clipShape.getHeight());
                                                      break;
                                                }

                                                skipSideCheck = false;
                                                MenuSideSprites.left.draw(left, top + headerHeight + MenuSideSprites.left.getHeight() * sideRow);
                                                UnlitShader.rightSide.draw(left - UnlitShader.rightSide.getWidth() + width, top + headerHeight + MenuSideSprites.left.getHeight() * sideRow);
                                          }
                                          break;
                                    }

                                    skipFooterCheck = false;
                                    MenuFooterSprites.fill.draw(left + MenuCorners.clipShape.getWidth() + MenuFooterSprites.fill.getWidth() * column, top - MenuFooterSprites.fill.getHeight() + height);
                              }
                        }

                        int index = 0;
                        // Second walk over the entries restarts from first(), since the earlier
                        // walk left the pool at its end.
                        ChatRecord current = (ChatRecord)MenuEntries.pool.first((byte)109);
                        boolean skipEntryCheck = flowFlag != 0;

                        while(true) {
                              if(!skipEntryCheck && current == null) {
                                    MenuFrame.drawBorder(MenuFlags.menuY, MenuFlags.menuHeight, (byte)62, MenuFlags.menuWidth, MenuFlags.menuX);
                                    return;
                              }

                              skipEntryCheck = false;
                              // Rows stack upward from the bottom. With seedCount 3, index 0 is
                              // drawn at top + 65 and index 2 at top + 33.
                              int rowY = top + headerHeight + 13 + 16 * (MenuCounters.seedCount - index - 1);
                              int textColor = MenuColorSettings.textColor | 0xff000000;
                              // A row is hovered when mouseX is strictly inside the menu, mouseY
                              // lies between rowY - 13 and rowY + 4, and the entry is tradeable.
                              if(left < mouseX && left + width > mouseX && mouseY > rowY - 13 && mouseY < rowY + 4 && current.tradeable) {
                                    textColor = 0xff000000 | HoverColors.instanceCount;
                              }

                              int[] icons = null;
                              if(!TierTwoCheck.matches(current.level, 21284)) {
                                    if(current.price == -1) {
                                          if(MenuWidget.isConfirmKey(current.level, false)) {
                                                ActorLink node = (ActorLink)SoundState.bufferPool.get(alpha - 214, (int)current.timeStamp);
                                                if(node != null) {
                                                      ObjectDefinition3 definition = node.npc.definition;
                                                      if(definition.modelIds != null) {
                                                            definition = definition.resolveImpostor(VarState.instance, (byte)-32);
                                                      }

                                                      if(definition != null) {
                                                            icons = definition.iconIds;
                                                      }
                                                }
                                          } else if(TierThreeCheck.matches(current.level, -17)) {
                                                ObjectDefinition4 character;
                                                // ~level == -1007 holds exactly when level is 1006,
                                                // which uses timeStamp directly as the id.
                                                if(~current.level == -1007) {
                                                      character = NpcRefs.npcTypes.get((int)current.timeStamp, (byte)116);
                                                } else {
                                                      // Java masks a long shift count to its low six bits,
                                                      // so this shifts by 32. The id is then the high half
                                                      // of timeStamp, with its sign bit cleared.
                                                      character = NpcRefs.npcTypes.get((int)(current.timeStamp >>> 1553045920 & 2147483647L), (byte)108);
                                                }

                                                if(character.modelIds != null) {
                                                      character = character.resolveVariant(-1, VarState.instance);
                                                }

                                                if(character != null) {
                                                      icons = character.iconIds;
                                                }
                                          }
                                    } else {
                                          icons = KeyTable.keyOwner.getSprite(-1, current.price).tags;
                                    }
                              } else {
                                    icons = KeyTable.keyOwner.getSprite(-1, (int)current.timeStamp).tags;
                              }

                              String label = RsaKeyHolder.formatDisplayName(alpha ^ 163, current);
                              if(icons != null) {
                                    // Icon ids, when found, are appended to the label as image
                                    // tags, so drawFormatted renders them inline.
                                    label = label + NodeCache.buildImageTags(0, icons);
                              }

                              SpriteHolder.spriteCache.drawFormatted(left + 3, rowY, label, GlyphSet.current, MenuTextClip.iconOffsets, textColor, (byte)118, 0);
                              if(current.members) {
                                    // The arrow is placed 5 pixels right of the label's measured
                                    // width, tags included.
                                    MenuIcons.arrow.draw(left + 5 + SizedHolder.sharedHandle.stringWidth(-23728, label), rowY - 12);
                              }

                              ++index;
                              current = (ChatRecord)MenuEntries.pool.next(-20740);
                        }
                  }

                  skipRowCheck = false;
                  int rowY = 16 * (MenuCounters.seedCount - 1 - row) + top + headerHeight + 13;
                  ++row;
                  if(mouseX > left && left + width > mouseX && mouseY > rowY - 13 && rowY + 4 > mouseY && entry.tradeable) {
                        toolkit.fillRectBlend(left, rowY - 12, width, 16, 255 - HighlightStyle.sequence << 24 | HighlightColors.tickCount, 1);
                  }

                  entry = (ChatRecord)MenuEntries.pool.next(-20740);
            }
      }

      static final boolean isFlagSet(int flags, int check, int extra) {
            if(check != -25442) {
                  isFlagSet(101, -115, 22);
            }

            ++flagCalls;
            // ~x != -1 is the same as x != 0, so this tests bit 16 (65536) of flags.
            return ~(flags & 65536) != -1;
      }

      RenderPipeline(RenderContext context) {
            this.loader = context;
            this.helper = new TextureAtlas(context);
            this.handlers = new BaseEffect[10];
            this.handlers[1] = new BasicShader(context);
            this.handlers[2] = new DiffuseShader(context, this.helper);
            this.handlers[4] = new SpecularShader(context, this.helper);
            this.handlers[5] = new EnvironmentMapEffect(context, this.helper);
            this.handlers[6] = new UnlitShader(context);
            this.handlers[7] = new ColorShader(context);
            // The same object sits in slot 3 and in the primary field.
            this.handlers[3] = this.primary = new PrimaryShader(context);
            this.handlers[8] = new ProgramShader(context, this.helper);
            this.handlers[9] = new ExtendedProgramShader(context, this.helper);
            // The fallbacks run in order: slot 8 falls back to slot 4's shader, and slot 9 then
            // copies slot 8, so it may end up on the slot 4 shader too.
            if(!this.handlers[8].isSupported(false)) {
                  this.handlers[8] = this.handlers[4];
            }

            if(!this.handlers[9].isSupported(false)) {
                  this.handlers[9] = this.handlers[8];
            }

      }
}
