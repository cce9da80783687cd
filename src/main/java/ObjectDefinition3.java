/**
 * Holds one NPC definition decoded from an opcode byte stream and builds its scene models from it.
 * decode reads opcodes until a zero byte and hands each one to decodeOpcode, which fills the
 * fields; finishLoad then settles availabilityMode and gives mapModelIds a non-null value. A
 * definition with modelIds acts as a switch: resolveImpostor picks a variant through a varbit or
 * varp read from VarProvider and fetches it from entityRegistry, and buildModel and buildLocModel
 * hand their whole call to that variant, while hasAreaSound and hasInteractiveParts look at the
 * variants. buildModel builds a base from the mapModelIds parts, caches it in
 * entityRegistry.modelCache and animates a copy, using static per-slot scratch arrays that belong
 * to other classes; buildLocModel does the same for altModelIds with headModelCache. Static
 * helpers reset TileGrid.cells, update selection state and test whether a tile's four corners pass
 * CollisionTester.
 */
final class ObjectDefinition3 {
   // Sprite ids of the icons shown after the NPC's name in the menu (RenderPipeline.drawPanel); the decoder here reads none, so it stays null.
   int[] iconIds;

   /**
    * Signed byte from opcode 100, added to 64 to form the first value passed to createModel in
    * buildModel.
    */
   private int shadowStrength;
   /**
    * Counts hasInteractiveParts calls; the static int counters declared after it each count calls
    * of one other method in the same way.
    */
   static int interactiveCheckCount;
   /**
    * Unsigned short from opcode 139; -1 when the opcode is absent.
    */
   int extraId = -1;
   /**
    * First of the three light bytes from opcode 155; drawTile receives lightX, lightZ, lightY in
    * that order.
    */
   private byte lightX;
   /**
    * Opcode 40 values, paired by index with texturePosB; used as the setOffset value when
    * textureIndices has no entry at that index.
    */
   private short[] texturePosA;
   int textureId;
   /**
    * Opcode 249 parameter table, keyed by int and holding IntEntry or StringEntry values; null
    * until the first 249 opcode creates it.
    */
   private NodeCache frameSet;
   /**
    * Cleared by opcode 109.
    */
   boolean hasShadow;
   static int instanceCount;
   /**
    * Varbit that selects a variant from modelIds, or -1 for none; when set it takes priority over
    * varpAltIndex.
    */
   private int varbitIndex;
   /**
    * Cleared by opcode 111.
    */
   boolean interactable;
   /**
    * First of the four opcode-134 shorts; 65535 in the stream is stored as -1, meaning absent.
    */
   int seqId;
   private byte lightY;
   private byte lightZ;
   /**
    * Static array that resetCollisionMaps(true) and clearModelCache set to null.
    */
   static int[] cachedModelIds = new int[1];
   static int loadCount;
   int cursorId = -1;
   /**
    * Fourth opcode-134 short, -1 when absent; hasInteractiveParts and hasAreaSound both test it.
    */
   int blockCount;
   /**
    * Five slots filled by opcodes 30 to 34, and by 150 to 154 only when
    * entityRegistry.extraActionsEnabled is set.
    */
   String[] actions;
   int secondaryCursorOption;
   int barSpriteId;
   /**
    * Opcode 41 values, passed pairwise with textureScaleB to setScale; non-null adds a
    * texture-scale bit to createFlags.
    */
   private short[] textureScaleA;
   int soundDistance;
   /**
    * Opcode 101 signed byte times 5, added to 850 for the second createModel value in buildModel.
    */
   private int sizeOffset;
   static int decodeCount;
   boolean ignoreClipping;
   static int opcodeCount;
   /**
    * Opcode 98 value; the default 128 leaves modelFlags bit 2 and the setTranslation step of
    * buildModel untouched.
    */
   private int contrast;
   boolean smoothWalk;
   boolean showOnMap;
   /**
    * Opcode 60 model ids, the parts buildLocModel loads; null makes buildLocModel return null.
    */
   private int[] altModelIds;
   byte fadeLevel;
   /**
    * Opcode 155 signed byte; a non-zero value adds flag 524288 and enables drawTile, which
    * receives it masked with 255 so -1 becomes 255.
    */
   private byte textureOpacity;
   /**
    * Supplies variant definitions, both model caches, the model archive, the texture provider, the
    * mode finishLoad compares and the extraActionsEnabled flag.
    */
   SpotTypeLoader entityRegistry;
   boolean flipped;
   static int clearCount;
   static int buildCallCount;
   static int lightCallCount;
   int mapIconId;
   /**
    * Opcode 40 targets given to setOffset; non-null adds 16384 to createFlags.
    */
   private short[] texturePosB;
   /**
    * Opcode 106 or 118 variant ids: count + 1 selectable entries followed by the default in the
    * last slot; null for a plain definition.
    */
   int[] modelIds;
   int mapSpriteId;
   private short[] textureScaleB;
   /**
    * Opcode 42 palette indices, masked with 255 into ColorPalette.colors and matched to
    * texturePosB by index.
    */
   private byte[] textureIndices;
   /**
    * Opcode 127 id passed to zoneResolver for the per-part transform rows; -1 means none.
    */
   int transformSetId;
   byte rotationAxis;
   /**
    * Varp consulted for the variant choice only when varbitIndex is -1.
    */
   private int varpAltIndex;
   /**
    * Combined with scene.id to form the key in both model caches.
    */
   int id;
   boolean shadowed;
   /**
    * Opcode 121 per-part offset triples, indexed like mapModelIds; a null row leaves that part
    * unmoved.
    */
   private int[][] recolorTable;
   int secondaryFrame;
   /**
    * First opcode-113 short, narrowed from an unsigned short so values above 32767 become
    * negative.
    */
   short mapLayer;
   int cursorOption;
   /**
    * First opcode-114 signed byte; default -96.
    */
   byte shadeLevel;
   int lightIntensity;
   String displayName;
   int contourLevel;
   /**
    * Opcode 160 list of unsigned shorts.
    */
   int[] linkedIds;
   /**
    * Lazily filled rows of 15 ints, one per part: the rotation matrix in slots 0 to 8, the raw
    * offsets in 9 to 11 and the inverse translation in 12 to 14.
    */
   private int[][] cachedTransforms;
   boolean isInteractive;
   int headIconId;
   int targetCursorId;
   static int resetCount;
   /**
    * Opcode 125 signed byte; default 4.
    */
   byte facingDirection;
   int movementSeqId;
   int secondaryCursorId;
   /**
    * Opcode 97 value; like contrast, only a value other than 128 changes buildModel's flags and
    * setTranslation call.
    */
   private int contourAlpha;
   static int buildCount;
   /**
    * Opcode 1 part model ids, with -1 for entries buildModel skips; finishLoad replaces a null
    * array with an empty one.
    */
   private int[] mapModelIds;
   static int getCallCount;
   static int resolveCount;
   /**
    * -1 until finishLoad decides, 1 after opcode 158, 0 after opcode 159.
    */
   byte availabilityMode;
   static int isCheckCount;
   int brightness;
   /**
    * Opcode 12 unsigned byte; buildModel overwrites it with -59 whenever its timeOfDay argument is
    * not 229963619.
    */
   int modelSelector;
   short sizeScale;
   // ActorEntity reads it for a transformed player; no opcode clears it.
   boolean castsShadow = true;

   /**
    * Applies one opcode's payload to the fields. The nested conditions test opcodes in ascending
    * order, and each failed test falls to the end of its block where that opcode's handler sits,
    * so the handlers appear after the chain in descending order, ending with opcode 1 at the
    * bottom. Opcodes 2, 40, 93 and the others handled inline sit in the chain itself. An opcode no
    * handler matches reaches the final break and reads no bytes.
    */
   private final void decodeOpcode(int opcode, int check, ByteStream stream) {
      // While client.flowFlag is zero every handler ends with a break out of decode; a non-zero
      // flag lets control fall through into the handlers that follow.
      int clientFlag = client.flowFlag;
      // A check of 17 or less returns before reading anything, leaving the stream position
      // unchanged; decode passes check ^ -56 here.
      if(check <= 17) {
         return;
      }

      decode: {
         if(opcode != 1) {
            if(opcode == 2) {
               displayName = stream.readString(false);
               if(clientFlag == 0) {
                  break decode;
               }
            }

            if(opcode != 12) {
               // Opcodes 30 to 34 skip everything below and land on the handler that stores
               // actions[opcode - 30].
               if(opcode < 30 || opcode >= 35) {
                  if(opcode == 40) {
                     // count pairs follow, each read into texturePosB first and texturePosA
                     // second.
                     int count = stream.readUnsignedByte((byte)-70);
                     texturePosA = new short[count];
                     texturePosB = new short[count];

                     // with the flow flag set, the body runs once before the bound is checked
                     for(int index = 0; clientFlag != 0 && index == 0 || index < count; ++index) {
                        texturePosB[index] = (short)stream.readUnsignedShort((byte)-128);
                        texturePosA[index] = (short)stream.readUnsignedShort((byte)-117);
                     }

                     if(clientFlag == 0) {
                        break decode;
                     }
                  }

                  if(opcode != 41) {
                     if(opcode != 42) {
                        if(opcode != 60) {
                           if(opcode == 93) {
                              showOnMap = false;
                              if(clientFlag == 0) {
                                 break decode;
                              }
                           }

                           if(opcode == 95) {
                              contourLevel = stream.readUnsignedShort((byte)-126);
                              if(clientFlag == 0) {
                                 break decode;
                              }
                           }

                           if(opcode != 97) {
                              if(opcode != 98) {
                                 if(opcode == 99) {
                                    shadowed = true;
                                    if(clientFlag == 0) {
                                       break decode;
                                    }
                                 }

                                 if(opcode == 100) {
                                    shadowStrength = stream.readByte(false);
                                    if(clientFlag == 0) {
                                       break decode;
                                    }
                                 }

                                 if(opcode == 101) {
                                    // The signed byte is multiplied by 5 here; a byte of -2 gives
                                    // -10, and buildModel then passes 850 - 10 = 840 to
                                    // createModel.
                                    sizeOffset = stream.readByte(false) * 5;
                                    if(clientFlag == 0) {
                                       break decode;
                                    }
                                 }

                                 if(opcode == 102) {
                                    headIconId = stream.readUnsignedShort((byte)-124);
                                    if(clientFlag == 0) {
                                       break decode;
                                    }
                                 }

                                 if(opcode == 103) {
                                    brightness = stream.readUnsignedShort((byte)-128);
                                    if(clientFlag == 0) {
                                       break decode;
                                    }
                                 }

                                 // 106 and 118 share the variant-table handler below; only 118
                                 // reads an extra default variant id before the count.
                                 if(opcode != 106 && opcode != 118) {
                                    if(opcode != 107) {
                                       if(opcode == 109) {
                                          hasShadow = false;
                                          if(clientFlag == 0) {
                                             break decode;
                                          }
                                       }

                                       if(opcode != 111) {
                                          if(opcode == 113) {
                                             // Both shorts go through unsigned reads and a
                                             // narrowing cast, so 40000 in the stream is stored as
                                             // -25536.
                                             mapLayer = (short)stream.readUnsignedShort((byte)-114);
                                             sizeScale = (short)stream.readUnsignedShort((byte)-126);
                                             if(clientFlag == 0) {
                                                break decode;
                                             }
                                          }

                                          if(opcode == 114) {
                                             shadeLevel = stream.readByte(false);
                                             fadeLevel = stream.readByte(false);
                                             if(clientFlag == 0) {
                                                break decode;
                                             }
                                          }

                                          if(opcode != 119) {
                                             if(opcode != 121) {
                                                if(opcode != 122) {
                                                   if(opcode == 123) {
                                                      mapSpriteId = stream.readUnsignedShort((byte)-119);
                                                      if(clientFlag == 0) {
                                                         break decode;
                                                      }
                                                   }

                                                   if(opcode != 125) {
                                                      if(opcode == 127) {
                                                         transformSetId = stream.readUnsignedShort((byte)-124);
                                                         if(clientFlag == 0) {
                                                            break decode;
                                                         }
                                                      }

                                                      if(opcode != 128) {
                                                         if(opcode == 134) {
                                                            seqId = stream.readUnsignedShort((byte)-125);
                                                            // In each of the four shorts 65535 means absent and
                                                            // becomes -1, the value hasAreaSound and
                                                            // hasInteractiveParts test for.
                                                            if(seqId == '\uffff') {
                                                               seqId = -1;
                                                            }

                                                            secondaryFrame = stream.readUnsignedShort((byte)-126);
                                                            if(secondaryFrame == '\uffff') {
                                                               secondaryFrame = -1;
                                                            }

                                                            movementSeqId = stream.readUnsignedShort((byte)-116);
                                                            if(movementSeqId == '\uffff') {
                                                               movementSeqId = -1;
                                                            }

                                                            blockCount = stream.readUnsignedShort((byte)-115);
                                                            if(blockCount == '\uffff') {
                                                               blockCount = -1;
                                                            }

                                                            soundDistance = stream.readUnsignedByte((byte)-107);
                                                            if(clientFlag == 0) {
                                                               break decode;
                                                            }
                                                         }

                                                         if(opcode == 135) {
                                                            cursorOption = stream.readUnsignedByte((byte)-68);
                                                            cursorId = stream.readUnsignedShort((byte)-126);
                                                            if(clientFlag == 0) {
                                                               break decode;
                                                            }
                                                         }

                                                         if(opcode != 136) {
                                                            if(opcode == 137) {
                                                               targetCursorId = stream.readUnsignedShort((byte)-118);
                                                               if(clientFlag == 0) {
                                                                  break decode;
                                                               }
                                                            }

                                                            if(opcode == 138) {
                                                               textureId = stream.readUnsignedShort((byte)-126);
                                                               if(clientFlag == 0) {
                                                                  break decode;
                                                               }
                                                            }

                                                            if(opcode != 139) {
                                                               if(opcode == 140) {
                                                                  lightIntensity = stream.readUnsignedByte((byte)-100);
                                                                  if(clientFlag == 0) {
                                                                     break decode;
                                                                  }
                                                               }

                                                               if(opcode == 141) {
                                                                  ignoreClipping = true;
                                                                  if(clientFlag == 0) {
                                                                     break decode;
                                                                  }
                                                               }

                                                               if(opcode == 142) {
                                                                  mapIconId = stream.readUnsignedShort((byte)-113);
                                                                  if(clientFlag == 0) {
                                                                     break decode;
                                                                  }
                                                               }

                                                               if(opcode != 143) {
                                                                  // Opcodes 150 to 154 reach the handler that writes
                                                                  // actions[opcode - 150], the same five slots that 30
                                                                  // to 34 fill.
                                                                  if(opcode < 150 || opcode >= 155) {
                                                                     if(opcode == 155) {
                                                                        lightX = stream.readByte(false);
                                                                        lightZ = stream.readByte(false);
                                                                        lightY = stream.readByte(false);
                                                                        textureOpacity = stream.readByte(false);
                                                                        if(clientFlag == 0) {
                                                                           break decode;
                                                                        }
                                                                     }

                                                                     if(opcode != 158) {
                                                                        if(opcode == 159) {
                                                                           availabilityMode = 0;
                                                                           if(clientFlag == 0) {
                                                                              break decode;
                                                                           }
                                                                        }

                                                                        if(opcode != 160) {
                                                                           extras: {
                                                                              if(opcode != 161) {
                                                                                 // Opcode 249: a count byte, then that many typed
                                                                                 // key-value entries added to frameSet.
                                                                                 if(opcode == 249) {
                                                                                    int count = stream.readUnsignedByte((byte)-127);
                                                                                    // The table is created only on the first 249 opcode,
                                                                                    // with capacity from PingWorker.nextPowerOfTwo of
                                                                                    // that opcode's count; a later 249 adds to the
                                                                                    // existing table.
                                                                                    if(frameSet == null) {
                                                                                       int capacity = PingWorker.nextPowerOfTwo((byte)-122, count);
                                                                                       frameSet = new NodeCache(capacity);
                                                                                    }

                                                                                    for(int index = 0; clientFlag != 0 && index == 0 || index < count; ++index) {
                                                                                       // Each entry is a type byte (1 means string,
                                                                                       // anything else int), a key from readMedium, then
                                                                                       // the value. getOverrideName and getOverrideValue
                                                                                       // cast to StringEntry or IntEntry, so a key must be
                                                                                       // looked up with the getter that matches what is
                                                                                       // stored under it.
                                                                                       boolean isString = stream.readUnsignedByte((byte)-83) == 1;
                                                                                       int key = stream.readMedium(127);
                                                                                       CacheNode2 value;
                                                                                       readValue: {
                                                                                          if(!isString) {
                                                                                             value = new IntEntry(stream.readInt(-83));
                                                                                             if(clientFlag == 0) {
                                                                                                break readValue;
                                                                                             }
                                                                                          }

                                                                                          value = new StringEntry(stream.readString(false));
                                                                                       }

                                                                                       frameSet.put(key, -53, value);
                                                                                    }

                                                                                    if(clientFlag != 0) {
                                                                                       break extras;
                                                                                    }
                                                                                 }

                                                                                 // A finished 249 and any opcode that matched no
                                                                                 // handler both leave decodeOpcode here.
                                                                                 break decode;
                                                                              }
                                                                           }

                                                                           smoothWalk = true;
                                                                           if(clientFlag == 0) {
                                                                              break decode;
                                                                           }
                                                                        }

                                                                        int count = stream.readUnsignedByte((byte)-84);
                                                                        linkedIds = new int[count];

                                                                        for(int index = 0; clientFlag != 0 && index == 0 || index < count; ++index) {
                                                                           linkedIds[index] = stream.readUnsignedShort((byte)-117);
                                                                        }

                                                                        if(clientFlag == 0) {
                                                                           break decode;
                                                                        }
                                                                     }

                                                                     availabilityMode = 1;
                                                                     if(clientFlag == 0) {
                                                                        break decode;
                                                                     }
                                                                  }

                                                                  // The string is always read so the stream stays
                                                                  // aligned, but it is kept only when
                                                                  // entityRegistry.extraActionsEnabled is set;
                                                                  // otherwise the slot is set to null, which also
                                                                  // erases a string opcodes 30 to 34 put there. Opcode
                                                                  // 152, for example, writes slot 2.
                                                                  actions[opcode - 150] = stream.readString(false);
                                                                  if(entityRegistry.extraActionsEnabled) {
                                                                     break decode;
                                                                  }

                                                                  actions[opcode - 150] = null;
                                                                  if(clientFlag == 0) {
                                                                     break decode;
                                                                  }
                                                               }

                                                               flipped = true;
                                                               if(clientFlag == 0) {
                                                                  break decode;
                                                               }
                                                            }

                                                            extraId = stream.readUnsignedShort((byte)-128);
                                                            if(clientFlag == 0) {
                                                               break decode;
                                                            }
                                                         }

                                                         secondaryCursorOption = stream.readUnsignedByte((byte)-103);
                                                         secondaryCursorId = stream.readUnsignedShort((byte)-114);
                                                         if(clientFlag == 0) {
                                                            break decode;
                                                         }
                                                      }

                                                      // Opcode 128 carries one byte that is read and
                                                      // discarded.
                                                      stream.readUnsignedByte((byte)-66);
                                                      if(clientFlag == 0) {
                                                         break decode;
                                                      }
                                                   }

                                                   facingDirection = stream.readByte(false);
                                                   if(clientFlag == 0) {
                                                      break decode;
                                                   }
                                                }

                                                barSpriteId = stream.readUnsignedShort((byte)-116);
                                                if(clientFlag == 0) {
                                                   break decode;
                                                }
                                             }

                                             // Sized by mapModelIds, so opcode 1 must come before
                                             // 121 in the stream. Each entry names a part index
                                             // below that length, then three signed bytes that
                                             // buildModel later passes to translateVertices for
                                             // that part; parts without an entry keep a null row.
                                             recolorTable = new int[mapModelIds.length][];
                                             int count = stream.readUnsignedByte((byte)-126);

                                             for(int index = 0; clientFlag != 0 && index == 0 || index < count; ++index) {
                                                int part = stream.readUnsignedByte((byte)-97);
                                                int[] offsets = recolorTable[part] = new int[3];
                                                offsets[0] = stream.readByte(false);
                                                offsets[1] = stream.readByte(false);
                                                offsets[2] = stream.readByte(false);
                                             }

                                             if(clientFlag == 0) {
                                                break decode;
                                             }
                                          }

                                          rotationAxis = stream.readByte(false);
                                          if(clientFlag == 0) {
                                             break decode;
                                          }
                                       }

                                       interactable = false;
                                       if(clientFlag == 0) {
                                          break decode;
                                       }
                                    }

                                    isInteractive = false;
                                    if(clientFlag == 0) {
                                       break decode;
                                    }
                                 }

                                 // Both the varbit and varp ids map 65535 to -1, and
                                 // resolveImpostor only consults an id that is not -1.
                                 varbitIndex = stream.readUnsignedShort((byte)-115);
                                 if(varbitIndex == '\uffff') {
                                    varbitIndex = -1;
                                 }

                                 varpAltIndex = stream.readUnsignedShort((byte)-113);
                                 if(varpAltIndex == '\uffff') {
                                    varpAltIndex = -1;
                                 }

                                 int defaultId = -1;
                                 if(opcode == 118) {
                                    defaultId = stream.readUnsignedShort((byte)-125);
                                    if(defaultId == '\uffff') {
                                       defaultId = -1;
                                    }
                                 }

                                 int count = stream.readUnsignedByte((byte)-109);
                                 // Holds count + 1 read ids plus a final default slot. With count
                                 // 2 the array has length 4: indices 0 to 2 are read, because the
                                 // loop runs while index <= count, and index 3 receives defaultId,
                                 // which stays -1 for opcode 106.
                                 modelIds = new int[2 + count];

                                 for(int index = 0; clientFlag != 0 && index == 0 || index <= count; ++index) {
                                    modelIds[index] = stream.readUnsignedShort((byte)-120);
                                    if(modelIds[index] == '\uffff') {
                                       modelIds[index] = -1;
                                    }
                                 }

                                 modelIds[1 + count] = defaultId;
                                 if(clientFlag == 0) {
                                    break decode;
                                 }
                              }

                              contrast = stream.readUnsignedShort((byte)-121);
                              if(clientFlag == 0) {
                                 break decode;
                              }
                           }

                           contourAlpha = stream.readUnsignedShort((byte)-125);
                           if(clientFlag == 0) {
                              break decode;
                           }
                        }

                        int count = stream.readUnsignedByte((byte)-103);
                        altModelIds = new int[count];

                        for(int index = 0; clientFlag != 0 && index == 0 || index < count; ++index) {
                           altModelIds[index] = stream.readUnsignedShort((byte)-123);
                        }

                        if(clientFlag == 0) {
                           break decode;
                        }
                     }

                     int count = stream.readUnsignedByte((byte)-65);
                     textureIndices = new byte[count];

                     for(int index = 0; clientFlag != 0 && index == 0 || index < count; ++index) {
                        textureIndices[index] = stream.readByte(false);
                     }

                     if(clientFlag == 0) {
                        break decode;
                     }
                  }

                  int count = stream.readUnsignedByte((byte)-112);
                  textureScaleA = new short[count];
                  textureScaleB = new short[count];

                  for(int index = 0; clientFlag != 0 && index == 0 || index < count; ++index) {
                     textureScaleA[index] = (short)stream.readUnsignedShort((byte)-124);
                     textureScaleB[index] = (short)stream.readUnsignedShort((byte)-125);
                  }

                  if(clientFlag == 0) {
                     break decode;
                  }
               }

               // Slots 0 to 4 of actions for opcodes 30 to 34; a later opcode 150 to 154 may
               // overwrite or clear the same slot.
               actions[opcode - 30] = stream.readString(false);
               if(clientFlag == 0) {
                  break decode;
               }
            }

            modelSelector = stream.readUnsignedByte((byte)-73);
            if(clientFlag == 0) {
               break decode;
            }
         }

         // Opcode 1: the part model ids, with 65535 stored as -1 so buildModel skips that entry.
         int count = stream.readUnsignedByte((byte)-72);
         mapModelIds = new int[count];

         for(int index = 0; clientFlag != 0 && index == 0 || index < count; ++index) {
            mapModelIds[index] = stream.readUnsignedShort((byte)-125);
            if(mapModelIds[index] == '\uffff') {
               mapModelIds[index] = -1;
            }
         }
      }

      ++opcodeCount;
   }

   /**
    * Counts the call and applies gameState to the object ClipBoundsY.create returns for key.
    */
   static final void notifyUpdate(int gameState, int key) {
      ++buildCount;
      ClipBoundsY.create(1248116640, key, 10).apply(gameState);
   }

   /**
    * Runs after decoding. When expected equals ~availabilityMode the registry settles the mode:
    * the default -1 gives ~(-1) = 0, so finishLoad(0) on a definition that saw neither opcode 158
    * nor 159 sets 1 when GameState.mode equals entityRegistry.mode and 0 otherwise. A definition
    * without opcode 1 gets an empty mapModelIds, so buildModel's part loops have no entries.
    */
   final void finishLoad(int expected) {
      ++clearCount;
      if(expected == ~this.availabilityMode) {
         if(GameState.mode == this.entityRegistry.mode) {
            this.availabilityMode = 1;
            if(client.flowFlag != 0) {
               this.availabilityMode = 0;
            }
         } else {
            this.availabilityMode = 0;
         }
      }

      if(this.mapModelIds == null) {
         this.mapModelIds = new int[0];
      }
   }

   /**
    * Gives the same result as resolveImpostor, so a variant is returned only for check -32.
    */
   final ObjectDefinition3 setPlacementFlag(VarProvider varpMgr, byte check) {
      return resolveImpostor(varpMgr, check);
   }

   /**
    * Picks the variant for the current varbit or varp value, and any check other than -32 returns
    * null. A value from 0 to modelIds.length - 2 whose entry is not -1 selects that entry; any
    * other value, including -1 when neither id is set, falls back to the last entry, with null
    * when that is -1. Example: modelIds {10, -1, 12, 40} with value 2 gives definition 12, while
    * value 1 or 7 gives 40. modelIds must not be null.
    */
   final ObjectDefinition3 resolveImpostor(VarProvider varpMgr, byte check) {
      ++resolveCount;
      if(check != -32) {
         return null;
      }

      int impostorIndex = -1;
      lookup: {
         // The varbit wins when set, and with client.flowFlag zero the varp is then not read.
         if(this.varbitIndex != -1) {
            impostorIndex = varpMgr.getVarbit(this.varbitIndex, -71);
            if(client.flowFlag == 0) {
               break lookup;
            }
         }

         if(this.varpAltIndex != -1) {
            impostorIndex = varpMgr.getVarp(0, this.varpAltIndex);
         }
      }

      if(impostorIndex >= 0 && impostorIndex < this.modelIds.length - 1 && this.modelIds[impostorIndex] != -1) {
         return this.entityRegistry.getDefinition((byte)96, this.modelIds[impostorIndex]);
      }

      int lastModel = this.modelIds[this.modelIds.length - 1];
      return lastModel == -1 ? null : this.entityRegistry.getDefinition((byte)84, lastModel);
   }

   /** Whether the NPC, or one of its variants, has any of the sounds of opcode 134 (an area sound). */
   final boolean hasAreaSound(byte check) {
      if (this.modelIds == null) {
         // Without variants, any of the four opcode-134 values other than -1 counts as an area
         // sound.
         return this.seqId != -1 || this.secondaryFrame != -1 || this.movementSeqId != -1 || this.blockCount != -1;
      }
      // Each entry other than -1, the trailing default included, is fetched and tested by the same
      // method, so nested switches are followed down to plain definitions.
      for (int id : this.modelIds) {
         if (id != -1 && this.entityRegistry.getDefinition((byte) 96, id).hasAreaSound(check)) {
            return true;
         }
      }
      return false;
   }

   /** The NPC type update's name for hasAreaSound: its footprint is unlinked and spawned with it. */
   final boolean isSolid(byte check) {
      return hasAreaSound(check);
   }

   /**
    * Builds the scene model, animated by the lightConfigs slots plus an optional primary (aframe)
    * and secondary (aframe1) sequence. A switch hands the whole call to its resolved variant.
    * Otherwise the flags the animations need are gathered, a base model is taken from
    * entityRegistry.modelCache or built from the mapModelIds parts and cached, and an animated
    * copy is returned. Null comes back when no variant applies or any part's model file is not yet
    * in the archive.
    */
   final SceneRenderer buildModel(int frameIndex, AnimationSlot[] lightConfigs, int frameId, int secondFrameId, int timeOfDay, TransformLoader zoneResolver, TileDefinition aframe, AnimationLoader animationManager, VarProvider varpManager, int alpha, TileDefinition aframe1, int secondaryFrameId, int flags, Canvas3 scene, int secondaryNextFrameId) {
      int clientFlag = client.flowFlag;
      ++instanceCount;
      if(this.modelIds != null) {
         ObjectDefinition3 impostor = this.resolveImpostor(varpManager, (byte)-32);
         if(impostor == null) {
            return null;
         }

         // The variant receives 229963619 as timeOfDay, the value for which the modelSelector
         // overwrite below is skipped and each timeOfDay - 229963619 argument becomes 0.
         return impostor.buildModel(frameIndex, lightConfigs, frameId, secondFrameId, 229963619, zoneResolver, aframe, animationManager, varpManager, alpha, aframe1, secondaryFrameId, flags, scene, secondaryNextFrameId);
      }

      int modelFlags = flags;
      // 128 is the constructor default for contrast and contourAlpha; only values changed by
      // opcode 98 or 97 add these bits and trigger the setTranslation call near the end.
      if(this.contrast != 128) {
         modelFlags |= 2;
      }

      if(this.contourAlpha != 128) {
         modelFlags |= 5;
      }

      boolean animated = aframe != null || aframe1 != null;
      boolean needsAlpha = false;
      boolean needsVertices = false;
      boolean needsSkeleton = false;
      boolean needsColors = false;
      // With no lightConfigs there are zero slots; a slot whose config is null keeps a null
      // charPredicates entry, which the render loop later skips.
      int slotCount = lightConfigs != null ? lightConfigs.length : 0;

      for(int slot = 0; clientFlag != 0 && slot == 0 || slot < slotCount; ++slot) {
         // These static arrays belong to other classes and every call shares them: each slot is
         // written here, read by the render loop below, and its object entries are nulled again at
         // the end of the call.
         ObjectDefinition4.charPredicates[slot] = null;
         if(lightConfigs[slot] != null) {
            TileDefinition sequence = animationManager.getSequence(lightConfigs[slot].sequenceId, (byte)-107);
            if(sequence.tileSprites != null) {
               animated = true;
               PoolKey.pool[slot] = sequence;
               int frame = lightConfigs[slot].frame;
               int nextFrame = lightConfigs[slot].nextFrame;
               // A sequence entry packs a frame-set id in its high bits and a frame number in its
               // low 16 bits; an entry whose low 16 bits are 5 gives baseFrame 5 within the frame
               // set fetched for the high part.
               int packed = sequence.tileSprites[frame];
               ObjectDefinition4.charPredicates[slot] = animationManager.getFrameSet(packed >>> -1119404528, ArgMath.offset(timeOfDay, -229963545));
               int baseFrame = packed & 0xffff;
               AnimationFrame.stepTable[slot] = baseFrame;
               if(ObjectDefinition4.charPredicates[slot] != null) {
                  // Each needsFlag test is OR-ed into a need that later sets bit 0x80, 0x100 or
                  // 0x400 of modelFlags; a mirrored sequence adds 0x200.
                  needsVertices |= ObjectDefinition4.charPredicates[slot].needsFlag128(0, baseFrame);
                  needsAlpha |= ObjectDefinition4.charPredicates[slot].needsFlag256(9675, baseFrame);
                  needsColors |= ObjectDefinition4.charPredicates[slot].needsFlag1024(baseFrame, (byte)38);
                  needsSkeleton |= sequence.mirrored;
               }

               // Blending toward nextFrame happens only when the sequence has enabled2 or
               // ActionEvent2.alwaysBlend is set, and nextFrame is a valid index; otherwise the
               // slot gets no next frame set, 0 in both value arrays and -1 as next frame.
               if(!sequence.enabled2 && !ActionEvent2.alwaysBlend || nextFrame == -1 || sequence.tileSprites.length <= nextFrame) {
                  EnvMapper.indexTable[slot] = 0;
                  MouseHandler.cachedIntArray[slot] = 0;
                  SoundFilter.channels[slot] = null;
                  CacheFile.scratch[slot] = -1;
                  if(clientFlag == 0) {
                     continue;
                  }
               }

               // The tileKinds entry for the current frame and the slot's cycle are stored for
               // renderModelPart, which receives the cycle minus 1.
               EnvMapper.indexTable[slot] = sequence.tileKinds[frame];
               MouseHandler.cachedIntArray[slot] = lightConfigs[slot].cycle;
               int nextPacked = sequence.tileSprites[nextFrame];
               SoundFilter.channels[slot] = animationManager.getFrameSet(nextPacked >>> -1175865904, -124);
               int nextBaseFrame = nextPacked & 0xffff;
               CacheFile.scratch[slot] = nextBaseFrame;
               if(SoundFilter.channels[slot] != null) {
                  needsVertices |= SoundFilter.channels[slot].needsFlag128(timeOfDay - 229963619, nextBaseFrame);
                  needsAlpha |= SoundFilter.channels[slot].needsFlag256(timeOfDay - 229953944, nextBaseFrame);
                  needsColors |= SoundFilter.channels[slot].needsFlag1024(nextBaseFrame, (byte)38);
               }
            }
         }
      }

      // Any other timeOfDay overwrites modelSelector with -59.
      if(timeOfDay != 229963619) {
         this.modelSelector = -59;
      }

      int primaryBaseFrame = -1;
      int primaryNextBaseFrame = -1;
      int primaryDelay = 0;
      CharPredicate primaryBase = null;
      CharPredicate primaryNextBase = null;
      int secondaryBaseFrame = -1;
      int secondaryNextBaseFrame = -1;
      int secondaryDelay = 0;
      CharPredicate secondaryBase = null;
      CharPredicate secondaryNextBase = null;
      if(animated) {
         if(aframe != null) {
            int packed = aframe.tileSprites[frameId];
            int baseId = packed >>> 1958067824;
            primaryBaseFrame = packed & 0xffff;
            primaryBase = animationManager.getFrameSet(baseId, -124);
            if(primaryBase != null) {
               needsVertices |= primaryBase.needsFlag128(0, primaryBaseFrame);
               needsAlpha |= primaryBase.needsFlag256(9675, primaryBaseFrame);
               needsColors |= primaryBase.needsFlag1024(primaryBaseFrame, (byte)38);
               needsSkeleton |= aframe.mirrored;
            }

            // The primary sequence follows the same blending rule as the slots; when the next
            // entry names the same frame set as the current one, the set already fetched is reused
            // instead of being requested again.
            if((aframe.enabled2 || ActionEvent2.alwaysBlend) && secondFrameId != -1 && aframe.tileSprites.length > secondFrameId) {
               primaryDelay = aframe.tileKinds[frameId];
               int nextPacked = aframe.tileSprites[secondFrameId];
               int nextBaseId = nextPacked >>> 164797648;
               if(baseId == nextBaseId) {
                  primaryNextBase = primaryBase;
               } else {
                  primaryNextBase = animationManager.getFrameSet(nextBaseId, timeOfDay - 229963738);
               }

               primaryNextBaseFrame = nextPacked & 0xffff;
               if(primaryNextBase != null) {
                  needsVertices |= primaryNextBase.needsFlag128(0, primaryNextBaseFrame);
                  needsAlpha |= primaryNextBase.needsFlag256(timeOfDay - 229953944, primaryNextBaseFrame);
                  needsColors |= primaryNextBase.needsFlag1024(primaryNextBaseFrame, (byte)38);
               }
            }
         }

         // Set whenever animated is true, including animation that comes only from the slots with
         // neither aframe nor aframe1.
         modelFlags |= 0x20;
         if(aframe1 != null) {
            int packed = aframe1.tileSprites[secondaryFrameId];
            int baseId = packed >>> -1582571728;
            secondaryBase = animationManager.getFrameSet(baseId, -127);
            secondaryBaseFrame = packed & 0xffff;
            if(secondaryBase != null) {
               needsVertices |= secondaryBase.needsFlag128(0, secondaryBaseFrame);
               needsAlpha |= secondaryBase.needsFlag256(9675, secondaryBaseFrame);
               needsColors |= secondaryBase.needsFlag1024(secondaryBaseFrame, (byte)38);
               needsSkeleton |= aframe1.mirrored;
            }

            // The secondary sequence uses the same blend test and the same reuse of an already
            // fetched frame set.
            if((aframe1.enabled2 || ActionEvent2.alwaysBlend) && secondaryNextFrameId != -1 && secondaryNextFrameId < aframe1.tileSprites.length) {
               int nextPacked = aframe1.tileSprites[secondaryNextFrameId];
               secondaryDelay = aframe1.tileKinds[secondaryFrameId];
               int nextBaseId = nextPacked >>> -2073259792;
               secondaryNextBaseFrame = nextPacked & 0xffff;
               if(baseId != nextBaseId) {
                  secondaryNextBase = animationManager.getFrameSet(nextBaseId, timeOfDay - 229963736);
               } else {
                  secondaryNextBase = secondaryBase;
               }

               if(secondaryNextBase != null) {
                  needsVertices |= secondaryNextBase.needsFlag128(0, secondaryNextBaseFrame);
                  needsAlpha |= secondaryNextBase.needsFlag256(9675, secondaryNextBaseFrame);
                  needsColors |= secondaryNextBase.needsFlag1024(secondaryNextBaseFrame, (byte)38);
               }
            }
         }

         if(needsVertices) {
            modelFlags |= 0x80;
         }

         if(needsAlpha) {
            modelFlags |= 0x100;
         }

         if(needsSkeleton) {
            modelFlags |= 0x200;
         }

         if(needsColors) {
            modelFlags |= 0x400;
         }
      }

      SceneRenderer lba;
      synchronized(this.entityRegistry.modelCache) {
         // The key combines this definition's id with scene.id, and both the lookup and the later
         // put lock the cache object.
         lba = (SceneRenderer)this.entityRegistry.modelCache.get((long)(this.id | scene.id << 341080624), -70);
      }

      // A cached base is reused only when it already carries every requested flag bit; otherwise
      // it is rebuilt with the union. Example: cached flags 0x20 and requested 0xA0 give 0xA0 &
      // 0x20 = 0x20, which differs from 0xA0, so the model is rebuilt with 0xA0, and that entry
      // then serves both kinds of request.
      if(lba == null || modelFlags != (modelFlags & lba.getFlags())) {
         if(lba != null) {
            modelFlags |= lba.getFlags();
         }

         // createFlags copies modelFlags before the texture flags are added. Those texture flags
         // reach createModel only, while setFogDepth receives modelFlags.
         int createFlags = modelFlags;
         boolean missing = false;
         synchronized(this.entityRegistry.modelArchive) {
            // Every part file is checked before any is loaded, so a build either finds all
            // non-(-1) parts or returns null without loading anything.
            for(int index = 0; clientFlag != 0 && index == 0 || index < this.mapModelIds.length; ++index) {
               if(this.mapModelIds[index] != -1 && !this.entityRegistry.modelArchive.hasFile((byte)25, this.mapModelIds[index], 0)) {
                  missing = true;
               }
            }
         }

         if(missing) {
            return null;
         }

         ModelData2[] lrfs = new ModelData2[this.mapModelIds.length];

         for(int index = 0; clientFlag != 0 && index == 0 || index < this.mapModelIds.length; ++index) {
            if(this.mapModelIds[index] != -1) {
               synchronized(this.entityRegistry.modelArchive) {
                  lrfs[index] = ModelLoader4.load(this.entityRegistry.modelArchive, this.mapModelIds[index], 0, 0);
               }

               if(lrfs[index] != null) {
                  // Parts with modelVersion below 13 are scaled with scaleVertices before the
                  // opcode-121 offsets are applied, so those offsets act on the scaled vertices.
                  if(lrfs[index].modelVersion < 13) {
                     lrfs[index].scaleVertices(2, (byte)93);
                  }

                  if(this.recolorTable != null && this.recolorTable[index] != null) {
                     // The offset row is passed as (row[1], row[0], row[2]) to match
                     // translateVertices' argument order.
                     lrfs[index].translateVertices(this.recolorTable[index][1], (byte)26, this.recolorTable[index][0], this.recolorTable[index][2]);
                  }
               }
            }
         }

         ObjectDefinition2 transforms = null;
         if(this.transformSetId != -1) {
            transforms = zoneResolver.get(15624, this.transformSetId);
         }

         if(transforms != null && transforms.extraTable != null) {
            // Row i of extraTable pairs with part i, and rows past the last part are skipped. Each
            // row holds offsets in 0 to 2 and rotations in 3 to 5, the rotations shifted before
            // being used as trig table indices.
            for(int index = 0; clientFlag != 0 && index == 0 || index < transforms.extraTable.length; ++index) {
               if(transforms.extraTable[index] != null && index < lrfs.length && (lrfs[index] != null || clientFlag != 0)) {
                  int offsetX = transforms.extraTable[index][0];
                  int offsetY = transforms.extraTable[index][1];
                  int offsetZ = transforms.extraTable[index][2];
                  int rotX = transforms.extraTable[index][3] << 229963619;
                  int rotY = transforms.extraTable[index][4] << -318465021;
                  int rotZ = transforms.extraTable[index][5] << -284475581;
                  // The rows are created lazily and each one is computed only the first time;
                  // later builds reuse it, and the render loop passes row slot to renderModelPart.
                  if(this.cachedTransforms == null) {
                     this.cachedTransforms = new int[transforms.extraTable.length][];
                  }

                  if(this.cachedTransforms[index] == null) {
                     int[] matrix = this.cachedTransforms[index] = new int[15];
                     // fixed-point rotation matrix, followed by the inverse translation in slots 12-14
                     rotation: {
                        // With all three rotations zero, the matrix is the identity with 16384 on
                        // the diagonal, the inverse translation is just the negated offsets, and
                        // slots 1 to 3 and 5 to 7 stay 0.
                        if(rotX != 0 || rotY != 0 || rotZ != 0) {
                           int cosX = TrigTables.cosTable[rotX];
                           int sinX = TrigTables.sinTable[rotX];
                           int cosY = TrigTables.cosTable[rotY];
                           int sinY = TrigTables.sinTable[rotY];
                           int cosZ = TrigTables.cosTable[rotZ];
                           int sinZ = TrigTables.sinTable[rotZ];
                           // 8192 is added before each right shift of a product of two table
                           // values as a rounding term.
                           int sinXcosZ = sinX * cosZ - -8192 >> -2079560050;
                           int sinXsinZ = 8192 + sinZ * sinX >> 1286491566;
                           matrix[0] = cosY * cosZ + (sinXsinZ * sinY - -8192) >> -1866411826;
                           matrix[7] = sinXcosZ * cosY + (-sinZ * -sinY + 8192) >> -481392498;
                           // Only a single table value is involved here, so no rounding or shift
                           // is applied.
                           matrix[5] = -sinX;
                           matrix[3] = 8192 + cosX * sinZ >> -699038450;
                           matrix[6] = -sinY * cosZ - -(sinXsinZ * cosY) - -8192 >> -1535380178;
                           matrix[4] = cosZ * cosX + 8192 >> 2042749038;
                           matrix[1] = cosY * -sinZ - -(sinXcosZ * sinY) - -8192 >> 183328558;
                           matrix[2] = 8192 + sinY * cosX >> -260435154;
                           matrix[8] = cosX * cosY - -8192 >> -504485906;
                           matrix[12] = 8192 + -offsetY * matrix[3] + matrix[0] * -offsetX + matrix[6] * -offsetZ >> 68814542;
                           matrix[13] = 8192 + matrix[1] * -offsetX + matrix[4] * -offsetY + -offsetZ * matrix[7] >> 1963935022;
                           matrix[14] = -offsetZ * matrix[8] + (matrix[5] * -offsetY + matrix[2] * -offsetX) + 8192 >> -517433330;
                           if(clientFlag == 0) {
                              break rotation;
                           }
                        }

                        matrix[14] = -offsetZ;
                        matrix[13] = -offsetY;
                        matrix[8] = 16384;
                        matrix[4] = 16384;
                        matrix[0] = 16384;
                        matrix[12] = -offsetX;
                     }

                     // Slots 9 to 11 keep the raw offsets whichever branch built the matrix.
                     matrix[9] = offsetX;
                     matrix[10] = offsetY;
                     matrix[11] = offsetZ;
                  }

                  // The part's vertices are rotated and then translated on every rebuild, whether
                  // or not its matrix row was already cached.
                  if(rotX != 0 || rotY != 0 || rotZ != 0) {
                     lrfs[index].rotateAll(rotZ, rotY, 256, rotX);
                  }

                  if(offsetX != 0 || offsetY != 0 || offsetZ != 0) {
                     lrfs[index].translateVertices(offsetY, (byte)50, offsetX, offsetZ);
                  }
               }
            }
         }

         ModelData2 merged;
         // Several parts are combined into one ModelData2; a single part is used as it is.
         if(lrfs.length != 1) {
            merged = new ModelData2(lrfs, lrfs.length);
         } else {
            merged = lrfs[0];
         }

         if(this.texturePosB != null) {
            createFlags |= 16384;
         }

         if(this.textureScaleA != null) {
            createFlags |= '耀';
         }

         if(this.textureOpacity != 0) {
            createFlags |= 524288;
         }

         // The definition's opcode 100 and 101 values shift the two createModel values from 64 and
         // 850, while buildLocModel passes a fixed 64 and 768.
         lba = scene.createModel(merged, createFlags, this.entityRegistry.textureProvider, 64 + this.shadowStrength, 850 + this.sizeOffset);
         if(this.texturePosB != null) {
            // Each texturePosB entry gets the palette color for textureIndices[index] when opcode
            // 42 supplied one at that index, and texturePosA[index] otherwise.
            for(int index = 0; clientFlag != 0 && index == 0 || index < this.texturePosB.length; ++index) {
               if(this.textureIndices != null && index < this.textureIndices.length) {
                  lba.setOffset(this.texturePosB[index], ColorPalette.colors[this.textureIndices[index] & 255]);
                  if(clientFlag != 0) {
                     lba.setOffset(this.texturePosB[index], this.texturePosA[index]);
                  }
               } else {
                  lba.setOffset(this.texturePosB[index], this.texturePosA[index]);
               }
            }
         }

         if(this.textureScaleA != null) {
            for(int index = 0; clientFlag != 0 && index == 0 || index < this.textureScaleA.length; ++index) {
               // textureScaleA and textureScaleB are created together from one opcode-41 count, so
               // both have the same length.
               lba.setScale(this.textureScaleA[index], this.textureScaleB[index]);
            }
         }

         if(this.textureOpacity != 0) {
            // The light bytes are passed in the X, Z, Y order opcode 155 reads them, and the
            // opacity as a value from 0 to 255.
            lba.drawTile(this.lightX, this.lightZ, this.lightY, this.textureOpacity & 255);
         }

         // The cached base keeps the full modelFlags; the returned copy is set back to the
         // caller's flags at the end.
         lba.setFogDepth(modelFlags);
         synchronized(this.entityRegistry.modelCache) {
            this.entityRegistry.modelCache.put(scene.id << -465172272 | this.id, true, lba);
         }
      }

      // Animation works on this copy, so the cached base stays unchanged for later calls.
      SceneRenderer animatedModel = lba.createCopy((byte)4, modelFlags, true);
      if(!animated) {
         return animatedModel;
      }

      int slot = 0;
      int mask = 1;
      // mask doubles per slot, so each slot passes its own bit: slot 0 gets 1, slot 3 gets 8.
      for(; clientFlag != 0 && slot == 0 || slot < slotCount; ++slot) {
         if(ObjectDefinition4.charPredicates[slot] != null) {
            animatedModel.renderModelPart(0, CacheFile.scratch[slot], AnimationFrame.stepTable[slot], this.cachedTransforms[slot], SoundFilter.channels[slot], PoolKey.pool[slot].mirrored, MouseHandler.cachedIntArray[slot] - 1, EnvMapper.indexTable[slot], mask, ObjectDefinition4.charPredicates[slot], (byte)9);
         }

         mask <<= 1;
      }

      dual: {
         // With both sequences present a single applyAnimation call combines them; with only one,
         // renderAnimatedModelPart applies it alone. frameIndex and alpha are each passed minus 1.
         if(primaryBase != null && secondaryBase != null) {
            animatedModel.applyAnimation(secondaryBase, -1 + alpha, aframe.enabledOps, timeOfDay ^ 0xf24b08a7, primaryBaseFrame, secondaryNextBase, secondaryNextBaseFrame, primaryBase, secondaryBaseFrame, primaryNextBaseFrame, primaryDelay, secondaryDelay, frameIndex - 1, primaryNextBase, aframe1.mirrored | aframe.mirrored);
            if(clientFlag == 0) {
               break dual;
            }
         }

         if(primaryBase != null) {
            animatedModel.renderAnimatedModelPart(0, primaryNextBaseFrame, false, primaryDelay, -1 + frameIndex, primaryBase, primaryNextBase, aframe.mirrored, primaryBaseFrame);
            if(clientFlag == 0) {
               break dual;
            }
         }

         if(secondaryBase != null) {
            animatedModel.renderAnimatedModelPart(0, secondaryNextBaseFrame, false, secondaryDelay, -1 + alpha, secondaryBase, secondaryNextBase, aframe1.mirrored, secondaryBaseFrame);
         }
      }

      // The object entries of the shared slot arrays are cleared so no frame sets or sequences
      // stay referenced after the call.
      for(int index = 0; clientFlag != 0 && index == 0 || index < slotCount; ++index) {
         ObjectDefinition4.charPredicates[index] = null;
         SoundFilter.channels[index] = null;
         PoolKey.pool[index] = null;
      }

      if(this.contourAlpha != 128 || this.contrast != 128) {
         animatedModel.setTranslation(this.contourAlpha, this.contrast, this.contourAlpha);
      }

      // The copy is returned with the caller's own flags, not the enlarged modelFlags.
      animatedModel.setFogDepth(flags);
      return animatedModel;
   }

   /**
    * Sets every cell of every row in TileGrid.cells to TileDefaults.empty, each row bounded by its
    * own length; with clearCache it also drops cachedModelIds.
    */
   static final void resetCollisionMaps(boolean clearCache) {
      int clientFlag = client.flowFlag;
      if(clearCache) {
         cachedModelIds = null;
      }

      for(int row = 0; clientFlag != 0 && row == 0 || row < TileGrid.cells.length; ++row) {
         for(int column = 0; clientFlag != 0 && column == 0 || column < TileGrid.cells[row].length; ++column) {
            TileGrid.cells[row][column] = TileDefaults.empty;
         }
      }

      ++resetCount;
   }

   /**
    * Stores index + 1 masked to 16 bits in SelectionState.index, so 65535 wraps to 0, and marks
    * RedrawState.dirty. The guard divides by (check - 47) / 32, which truncates to 0 for any check
    * from 16 to 78, and the modulo then throws ArithmeticException; every other check returns
    * true.
    */
   static final boolean setPlacementFlag(int index, byte check) {
      SelectionState.index = index - -1 & '\uffff';
      RedrawState.dirty = true;
      ++lightCallCount;
      int guard = 75 % ((check - 47) / 32);
      return true;
   }

   /**
    * Looks up a string parameter in the opcode-249 table and returns defaultValue when there is no
    * table or nothing stored under varType. When check is false it first calls buildModel with
    * fixed arguments and no scene or loaders; decode makes such a call whenever its own check is
    * not -1.
    */
   final String getOverrideName(int varType, String defaultValue, boolean check) {
      ++buildCallCount;
      if(this.frameSet == null) {
         return defaultValue;
      }

      // The value stored under varType must be a StringEntry, or the cast throws.
      StringEntry overrideMap = (StringEntry)this.frameSet.get(126, varType);
      if(overrideMap == null) {
         return defaultValue;
      }

      if(!check) {
         this.buildModel(-2, null, 51, 126, -46, null, null, null, null, 103, null, 101, -18, null, -66);
      }

      return overrideMap.value;
   }

   /**
    * True for a plain definition. For a switch it applies the same varbit-or-varp choice as
    * resolveImpostor: a selected non-(-1) entry or a non-(-1) default gives true. clearRecolors
    * first drops texturePosB, so later builds skip the setOffset pass and the 16384 flag.
    */
   final boolean hasRenderableModels(boolean clearRecolors, VarProvider varpManager) {
      ++isCheckCount;
      if(clearRecolors) {
         this.texturePosB = null;
      }

      if(this.modelIds == null) {
         return true;
      }

      int togglableIndex = -1;
      lookup: {
         if(this.varbitIndex != -1) {
            togglableIndex = varpManager.getVarbit(this.varbitIndex, -100);
            if(client.flowFlag == 0) {
               break lookup;
            }
         }

         if(this.varpAltIndex != -1) {
            togglableIndex = varpManager.getVarp(0, this.varpAltIndex);
         }
      }

      if(togglableIndex >= 0 && togglableIndex < -1 + this.modelIds.length && this.modelIds[togglableIndex] != -1) {
         return true;
      }

      return this.modelIds[this.modelIds.length - 1] == -1 ? false : true;
   }

   /**
    * Drops cachedModelIds, and unless skipReset is true also resets every TileGrid cell through
    * resetCollisionMaps.
    */
   public static void clearModelCache(boolean skipReset) {
      cachedModelIds = null;
      if(!skipReset) {
         resetCollisionMaps(true);
      }
   }

   final String getStringParam(int key, String defaultValue, boolean check) {
      return this.getOverrideName(key, defaultValue, check);
   }

   final int getIntParam(int key, int defaultValue, byte check) {
      return this.getOverrideValue(key, defaultValue, check);
   }

   /**
    * The int counterpart of getOverrideName. Any check of 112 or less also calls
    * clearModelCache(false), which resets every TileGrid cell, before the value is returned.
    */
   final int getOverrideValue(int varType, int defaultValue, byte check) {
      ++getCallCount;
      if(this.frameSet == null) {
         return defaultValue;
      }

      // The lookup happens before the check branch, and the value must be an IntEntry.
      IntEntry overrideMap = (IntEntry)this.frameSet.get(101, varType);
      if(check <= 112) {
         clearModelCache(false);
      }

      return overrideMap == null ? defaultValue : overrideMap.value;
   }

   /**
    * Reads opcodes until a zero byte and applies each through decodeOpcode with check ^ -56; check
    * -1 gives 55, which is above the 17 that decodeOpcode requires. With a non-zero
    * client.flowFlag the body runs only once. Any check other than -1 ends with a
    * getOverrideName(-96, null, false) call.
    */
   final void decode(int check, ByteStream stream) {
      int clientFlag = client.flowFlag;
      ++decodeCount;

      do {
         int opcode = stream.readUnsignedByte((byte)-110);
         if(opcode == 0) {
            break;
         }

         this.decodeOpcode(opcode, check ^ -56, stream);
      } while(clientFlag == 0);

      if(check != -1) {
         this.getOverrideName(-96, null, false);
      }
   }

   /**
    * Only check -127 or -128 reaches the test, and every larger byte returns true at once. A plain
    * definition counts when seqId, movementSeqId or blockCount is set, but not secondaryFrame as
    * in hasAreaSound. A switch counts when any non-(-1) entry's definition has one of them set
    * directly, one level deep, without following that definition's own variants.
    */
   final boolean hasInteractiveParts(byte check) {
      int clientFlag = client.flowFlag;
      ++interactiveCheckCount;
      if(check >= -126) {
         return true;
      }

      if(this.modelIds == null) {
         if(this.seqId == -1 && this.movementSeqId == -1 && this.blockCount == -1) {
            return false;
         }

         return true;
      }

      for(int index = 0; clientFlag != 0 && index == 0 || index < this.modelIds.length; ++index) {
         if(this.modelIds[index] != -1) {
            ObjectDefinition3 variant = this.entityRegistry.getDefinition((byte)124, this.modelIds[index]);
            if(variant.seqId != -1 || variant.movementSeqId != -1 || variant.blockCount != -1) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Tests the four points one unit inside the tile's corners: left + 1 and left +
    * SpriteTile.cycleCount - 1 across, with the same offsets from bottom. Each point's height is
    * the heightAt value of the matching tile corner on level z plus byteCaps. The result is true
    * only if the tile passes TileCheck.isValid and all four CollisionTester calls pass, stopping
    * at the first failure.
    */
   static final boolean canPlaceAt(int z, int x, int y, int byteCaps) {
      if(!TileCheck.isValid(z, x, y)) {
         return false;
      } else {
         int left = x << SceneConfig.tileShift;
         int bottom = y << SceneConfig.tileShift;
         return CollisionTester.testPoint(left + 1, WidgetUtil.widgets[z].heightAt(x, y) + byteCaps, bottom + 1) && CollisionTester.testPoint(left + SpriteTile.cycleCount - 1, WidgetUtil.widgets[z].heightAt(x + 1, y) + byteCaps, bottom + 1) && CollisionTester.testPoint(left + SpriteTile.cycleCount - 1, WidgetUtil.widgets[z].heightAt(x + 1, y + 1) + byteCaps, bottom + SpriteTile.cycleCount - 1) && CollisionTester.testPoint(left + 1, WidgetUtil.widgets[z].heightAt(x, y + 1) + byteCaps, bottom + SpriteTile.cycleCount - 1);
      }
   }

   /** The interface model's name for buildLocModel. */
   final SceneRenderer getModel(VarProvider varpMgr, int frameId, AnimationLoader animationManager, int flags, int frame, TileDefinition frameSet, Canvas3 scene, int animStyle, int nextFrameId) {
      return buildLocModel(varpMgr, frameId, animationManager, flags, frame, frameSet, scene, animStyle, nextFrameId);
   }

   /** The interface model's name for buildModel. */
   final SceneRenderer getComposedModel(int frameIndex, AnimationSlot[] lightConfigs, int frameId, int secondFrameId, int timeOfDay, TransformLoader zoneResolver, TileDefinition aframe, AnimationLoader animationManager, VarProvider varpManager, int alpha, TileDefinition aframe1, int secondaryFrameId, int flags, Canvas3 scene, int secondaryNextFrameId) {
      return buildModel(frameIndex, lightConfigs, frameId, secondFrameId, timeOfDay, zoneResolver, aframe, animationManager, varpManager, alpha, aframe1, secondaryFrameId, flags, scene, secondaryNextFrameId);
   }

   /**
    * Builds the model from the opcode-60 altModelIds, cached in entityRegistry.headModelCache, and
    * optionally animates it with frameSet. A switch hands the call to its variant with frame 0,
    * and a definition without altModelIds gives null.
    */
   final SceneRenderer buildLocModel(VarProvider varpMgr, int frameId, AnimationLoader animationManager, int flags, int frame, TileDefinition frameSet, Canvas3 scene, int animStyle, int nextFrameId) {
      int clientFlag = client.flowFlag;
      ++loadCount;
      // A non-zero frame clears actions on this definition; the same frame is also passed to
      // ModelLoader4.load for each part.
      if(frame != 0) {
         this.actions = null;
      }

      if(this.modelIds != null) {
         ObjectDefinition3 impostor = this.resolveImpostor(varpMgr, (byte)-32);
         if(impostor == null) {
            return null;
         } else {
            return impostor.buildLocModel(varpMgr, frameId, animationManager, flags, 0, frameSet, scene, animStyle, nextFrameId);
         }
      } else if(this.altModelIds == null) {
         return null;
      } else {
         int finalFlags = flags;
         // The sequence's flags for frameId to nextFrameId are merged in only when a sequence and
         // a next frame are both given.
         if(frameSet != null && nextFrameId != -1) {
            finalFlags = flags | frameSet.getFlags(67, frameId, true, nextFrameId);
         }

         SceneRenderer lba;
         synchronized(this.entityRegistry.headModelCache) {
            lba = (SceneRenderer)this.entityRegistry.headModelCache.get((long)(this.id | scene.id << -525743728), -112);
         }

         if(lba == null || finalFlags != (finalFlags & lba.getFlags())) {
            if(lba != null) {
               finalFlags |= lba.getFlags();
            }

            int createFlags = finalFlags;
            boolean missing = false;
            synchronized(this.entityRegistry.modelArchive) {
               for(int index = 0; clientFlag != 0 && index == 0 || index < this.altModelIds.length; ++index) {
                  // Unlike buildModel, entries are not filtered for -1; every id is checked and
                  // loaded.
                  if(!this.entityRegistry.modelArchive.hasFile((byte)99, this.altModelIds[index], 0)) {
                     missing = true;
                  }
               }
            }

            if(missing) {
               return null;
            }

            ModelData2[] lrfs = new ModelData2[this.altModelIds.length];
            synchronized(this.entityRegistry.modelArchive) {
               for(int index = 0; clientFlag != 0 && index == 0 || index < this.altModelIds.length; ++index) {
                  lrfs[index] = ModelLoader4.load(this.entityRegistry.modelArchive, this.altModelIds[index], frame, 0);
               }
            }

            for(int index = 0; clientFlag != 0 && index == 0 || index < this.altModelIds.length; ++index) {
               if(lrfs[index] != null && lrfs[index].modelVersion < 13) {
                  lrfs[index].scaleVertices(2, (byte)72);
               }
            }

            ModelData2 lrf;
            if(lrfs.length != 1) {
               lrf = new ModelData2(lrfs, lrfs.length);
            } else {
               lrf = lrfs[0];
            }

            if(this.texturePosB != null) {
               createFlags |= 16384;
            }

            if(this.textureScaleA != null) {
               createFlags |= '耀';
            }

            if(this.textureOpacity != 0) {
               createFlags |= 524288;
            }

            // Fixed values are passed here, so opcodes 100 and 101 do not affect this model.
            lba = scene.createModel(lrf, createFlags, this.entityRegistry.textureProvider, 64, 768);
            if(this.texturePosB != null) {
               for(int index = 0; clientFlag != 0 && index == 0 || index < this.texturePosB.length; ++index) {
                  // Makes the same palette-or-texturePosA choice as buildModel, written with the
                  // test inverted.
                  if(this.textureIndices == null || index >= this.textureIndices.length) {
                     lba.setOffset(this.texturePosB[index], this.texturePosA[index]);
                     if(clientFlag != 0) {
                        lba.setOffset(this.texturePosB[index], ColorPalette.colors[this.textureIndices[index] & 255]);
                     }
                  } else {
                     lba.setOffset(this.texturePosB[index], ColorPalette.colors[this.textureIndices[index] & 255]);
                  }
               }
            }

            if(this.textureScaleA != null) {
               for(int index = 0; clientFlag != 0 && index == 0 || index < this.textureScaleA.length; ++index) {
                  lba.setScale(this.textureScaleA[index], this.textureScaleB[index]);
               }
            }

            if(this.textureOpacity != 0) {
               lba.drawTile(this.lightX, this.lightZ, this.lightY, this.textureOpacity & 255);
            }

            lba.setFogDepth(finalFlags);
            synchronized(this.entityRegistry.headModelCache) {
               this.entityRegistry.headModelCache.put(scene.id << -69466608 | this.id, true, lba);
            }
         }

         SceneRenderer result;
         // With an animation, buildSpriteAt derives a new model from the cached base. Without one,
         // the cached base itself is returned after setFogDepth(flags), so that cache entry keeps
         // the flags of the last such caller.
         if(frameSet != null && nextFrameId != -1) {
            result = frameSet.buildSpriteAt((byte)-120, lba, frameId, animStyle, finalFlags, nextFrameId);
            result.setFogDepth(flags);
            return result;
         } else {
            result = lba;
            lba.setFogDepth(flags);
            return result;
         }
      }
   }

   /**
    * Defaults: -1 marks absent ids and sequences, 128 is the contrast and contourAlpha value
    * buildModel leaves alone, availabilityMode -1 leaves the choice to finishLoad, and actions has
    * the five slots opcodes 30 to 34 and 150 to 154 write.
    */
   public ObjectDefinition3() {
      this.interactable = true;
      this.actions = new String[5];
      this.hasShadow = true;
      this.sizeOffset = 0;
      this.shadowStrength = 0;
      this.flipped = false;
      this.mapIconId = -1;
      this.seqId = -1;
      this.textureId = -1;
      this.blockCount = -1;
      this.transformSetId = -1;
      this.fadeLevel = -16;
      this.soundDistance = 0;
      this.cursorOption = -1;
      this.shadowed = false;
      this.rotationAxis = 0;
      this.shadeLevel = -96;
      this.secondaryCursorOption = -1;
      this.varpAltIndex = -1;
      this.lightIntensity = 255;
      this.showOnMap = true;
      this.secondaryFrame = -1;
      this.movementSeqId = -1;
      this.mapSpriteId = -1;
      this.contourAlpha = 128;
      this.contrast = 128;
      this.ignoreClipping = false;
      this.secondaryCursorId = -1;
      this.targetCursorId = -1;
      this.facingDirection = 4;
      this.varbitIndex = -1;
      this.contourLevel = -1;
      this.textureOpacity = 0;
      this.isInteractive = true;
      this.headIconId = -1;
      this.brightness = 32;
      this.mapLayer = 0;
      this.availabilityMode = -1;
      // The default is the four-letter string "null", not a null reference, so the definition has
      // a text name until opcode 2 replaces it.
      this.displayName = "null";
      this.barSpriteId = -1;
      this.modelSelector = 1;
      this.sizeScale = 0;
   }
}
