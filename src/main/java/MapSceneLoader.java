/**
 * Combines an instance bitmask with tests for bits 1, 2, 4 and 8, a static scene builder that
 * walks a three-level chunk grid and passes matching region data to a TileDrawer, and a bit-stream
 * decoder for one actor's movement. Most methods take a token argument, and a value other than the
 * expected one either triggers a side call or changes the result. Each method bumps its own static
 * call counter.
 */
abstract class MapSceneLoader {
	static final boolean isEnabled(boolean arg0) {
		return isEnabledOrPending(arg0);
	}
	int flags;
	static boolean[][] flagGrid;
	static byte pendingMode;
	int tileX;
	int tileY;
	static int byteCheckCount;
	static int bitCheckCount;
	static int tickCount;
	/**
	 * Returns bit 1 of flags. An argument of 57 or below first runs clearCaches(-40), which drops
	 * indexTable and flagGrid.
	 */
	final boolean hasFlagOne(byte arg0) {
		byteCheckCount++;
		if(arg0 <= 57) {
			clearCaches(-40);
		}
		if((1 & this.flags) == 0) {
			return false;
		}
		return true;
	}

	static int decodeCount;
	public static void clearCaches(int arg0) {
		indexTable = null;
		// With any argument but 4, buildScene gets token -54, so it only counts the call.
		if(arg0 != 4) {
			buildScene(null, -54, null);
		}
		flagGrid = null;
	}

	static int[] indexTable;
	static int flagCheckCount;
	/**
	 * Only argument -26022 tests bit 8. Any other argument gives false without reading flags.
	 */
	final boolean hasFlagEight(int arg0) {
		bitCheckCount++;
		if(arg0 != -26022) {
			return false;
		}
		// ~v equals -1 only when v is 0, so this returns false when bit 8 is clear.
		if(~(8 & this.flags) == -1) {
			return false;
		}
		return true;
	}

	final boolean hasFlagTwo(int arg0) {
		flagCheckCount++;
		// Any argument but 3 gives true whatever flags holds. Only 3 tests bit 2.
		if(arg0 != 3) {
			return true;
		}
		if((2 & this.flags) == 0) {
			return false;
		}
		return true;
	}

	static int sceneCount;
	/**
	 * Only token 26821 builds; other tokens just count the call. Java uses only the low five bits
	 * of an int shift count, so the large constants are small shifts: areaWidth and areaLength
	 * are divided by 8.
	 */
	static final void buildScene(byte[][] tiles, int token, TileDrawer drawer) {
		int flag = client.flowFlag;
		sceneCount++;
		if(token != 26821) {
			return;
		}
		// rect[0] stays -1 until decodeTileOverlay fills it. While it is -1 the array is passed to
		// each overlay call; after that null is passed. The final block builds WidgetUtil.config
		// from rect, and copies rect[4] into NodeList.spareCount, only if it was filled.
		int[] rect = new int[] {-1, 0, 0, 0, 0};
		int i = 0;
		// while the flow flag is set, the first pass of each loop skips its bound check
		boolean checkLevel = flag == 0;
		while(true) {
			if(!checkLevel || i < drawer.planeCount) {
				checkLevel = true;
				SceneHelper.flushPending(-101);
				int plane = 0;
				boolean checkPlane = flag == 0;
				while(true) {
					if(!checkPlane || plane < (MapSize.areaWidth >> -88347133)) {
						checkPlane = true;
						int x = 0;
						boolean checkX = flag == 0;
						while(true) {
							if(!checkX || x < SpriteData.areaLength >> -714068957) {
								checkX = true;
								int level;
								int flags = ClipShape.chunkData[i][plane][x];
								// A chunk value of -1 is skipped.
								if(~flags != 0) {
									// The shift counts reduce to 24, 1, 14 and 3: level is the
									// masked value shifted right by 24, and shape is flags shifted
									// right by 3 and cut to 11 bits.
									level = (flags & 0x36421de) >> -516249576;
									if(!(drawer.lowMemory) || level == 0) {
										int z = (flags & 7) >> -410370495;
										int y = (flags & 0xfff850) >> 176441454;
										int shape = flags >> 339200835 & 0x7ff;
										// This is the region key: shape / 8 plus (y / 8) shifted
										// left by 8. For example, shape 400 and y 3200 give 50 +
										// (400 << 8) = 102450.
										int tileX = shape / 8 + (y / 8 << 145579144);
										int index = 0;
										boolean checkIndex = flag == 0;
										while(true) {
											// Searches RegionCoordinates.packed for that key.
											// tiles shares its indices, and a null tiles entry
											// skips the region.
											if(!checkIndex || index < RegionCoordinates.packed.length) {
												checkIndex = true;
												if(~RegionCoordinates.packed[index] == ~tileX && tiles[index] != null) {
													PacketBuffer stream = new PacketBuffer(tiles[index]);
													drawer.renderSubTile(plane * 8, y, stream, shape, i, z, token ^ 0xffffc5b9, SceneData.collisionMaps, level, x * 8);
													drawer.decodeTileOverlay(y, i, ~rect[0] == 0 ? rect : null, x * 8, LocationSpawn.activeRenderer, plane * 8, true, stream, level, z, shape);
													if(flag == 0) {
														break;
													}
												}
												index++;
												continue;
											}
											break;
										}
									}
								}
								x++;
								continue;
							}
							break;
						}
						plane++;
						continue;
					}
					break;
				}
				i++;
				continue;
			}
			break;
		}
		if(rect[0] != -1) {
			WidgetUtil.config = CacheEntry.current.build(-27611, rect[2], rect[0], ServerConnection.sharedBuffer, rect[1], rect[3]);
			NodeList.spareCount = rect[4];
		}
	}

	/**
	 * Gives true when arg0 is set, otherwise only while MenuCounters.seedCount (the menu entries) is positive.
	 * gateCount counts only the second case.
	 */
	static final boolean isEnabledOrPending(boolean arg0) {
		if(arg0) {
			return true;
		}
		gateCount++;
		if(MenuCounters.seedCount <= 0) {
			return false;
		}
		return true;
	}

	final boolean hasFlagFour(byte arg0) {
		tickCount++;
		// The divisor (11 - arg0) / 44 is zero for arg0 from -32 to 54, so those arguments throw
		// ArithmeticException before flags is read.
		int check = 25 % ((11 - arg0) / 44);
		if((this.flags & 4) == 0) {
			return false;
		}
		return true;
	}

	static int gateCount;
	// Reads one actor's movement update from the bit stream.
	static final void decodeTile(int arg0, PacketBuffer arg1, int slot) {
		int flag = client.flowFlag;
		decodeCount++;
		// A leading 1 bit queues the slot in CacheEntry2.buffer. It also makes each moving branch
		// store the target in cooldown and delayTicks with animating set, instead of calling
		// validateTarget.
		boolean hasFlag = arg1.getBits(0, 1) == 1;
		if(hasFlag) {
			CacheEntry2.buffer[ClientConfig.pendingCount++] = slot;
		}
		// arg0 is the width of the opcode field. ~op == -1 tests op == 0, and ~op == -2 tests op
		// == 1.
		int op = arg1.getBits(0, arg0);
		ActorEntity actor = PlayerList.players[slot];
		if(~op == -1) {
			if(hasFlag) {
				actor.animating = false;
			} else {
				// The active local actor can't be removed this way; trying throws.
				if(~slot == ~ResourceCache.activeIndex) {
					throw new RuntimeException("s:lr");
				}
				ActorRecord clone = ObjectEntry.records[slot] = new ActorRecord();
				// The shift counts reduce to 28, 6, 14 and 6. The result is layerType << 28, plus
				// world x / 64 << 14, plus world z / 64. For example, layer 1, x 3200 and z 3456
				// give 268435456 + 819200 + 54 = 269254710.
				clone.packedPosition = (actor.layerType << -415229092) - -(actor.pathX[0] + WorldOrigin.baseX >> 274530886 << 54687438) + (ModelDecoder.releaseCount - -actor.pathZ[0] >> -1338588922);
				if(~actor.lastDirection == 0) {
					clone.direction = actor.walker.getPosition(3 ^ arg0);
					if(flag != 0) {
						clone.direction = actor.lastDirection;
					}
				} else {
					clone.direction = actor.lastDirection;
				}
				clone.hidden = actor.hidden;
				clone.targetId = actor.targetId;
				// ~lastState < -1 holds when lastState is above 0.
				if(~actor.lastState < -1) {
					SceneHelper2.removeEntity(actor, 0);
				}
				PlayerList.players[slot] = null;
				if(arg1.getBits(0, 1) != 0) {
					TransformDecoder.decodeTransform(slot, arg1, arg0);
				}
			}
		} else {
			int destX;
			int destY;
			if(~op == -2) {
				// Opcode 1 moves one tile. With the flow flag clear, directions 0 to 7 give (dx,
				// dy) of (-1,-1), (0,-1), (1,-1), (-1,0), (1,0), (-1,1), (0,1) and (1,1).
				int dir = arg1.getBits(0, 3);
				destX = actor.pathX[0];
				destY = actor.pathZ[0];
				step: {
					if(dir != 0) {
						if(dir != 1) {
							if(dir == 2) {
								destX++;
								destY--;
								if(flag == 0) {
									break step;
								}
							}
							if(dir != 3) {
								if(dir == 4) {
									destX++;
									if(flag == 0) {
										break step;
									}
								}
								if(dir != 5) {
									if(dir != 6) {
										if(dir != 7) {
											break step;
										}
										destY++;
										destX++;
										if(flag == 0) {
											break step;
										}
									}
									destY++;
									if(flag == 0) {
										break step;
									}
								}
								destY++;
								destX--;
								if(flag == 0) {
									break step;
								}
							}
							destX--;
							if(flag == 0) {
								break step;
							}
						}
						destY--;
						if(flag != 0) {
							destX--;
							destY--;
						}
					} else {
						destX--;
						destY--;
					}
				}
				if(hasFlag) {
					actor.cooldown = destX;
					actor.delayTicks = destY;
					actor.animating = true;
				} else {
					actor.validateTarget(ChatPlayerFlags.moveTypes[slot], destX, (byte) -93, destY);
				}
			} else if(op == 2) {
				// Opcode 2 moves two tiles. Directions 0 to 15 trace the ring of radius 2 starting
				// at (-2,-2): for example, 5 gives (-2,-1), 10 gives (2,1) and 15 gives (2,2).
				int dir = arg1.getBits(0, 4);
				destX = actor.pathX[0];
				destY = actor.pathZ[0];
				step: {
					if(dir != 0) {
						if(dir == 1) {
							destX--;
							destY -= 2;
							if(flag == 0) {
								break step;
							}
						}
						if(dir != 2) {
							if(dir == 3) {
								destX++;
								destY -= 2;
								if(flag == 0) {
									break step;
								}
							}
							if(dir == 4) {
								destY -= 2;
								destX += 2;
								if(flag == 0) {
									break step;
								}
							}
							if(dir != 5) {
								if(dir != 6) {
									if(dir != 7) {
										if(dir == 8) {
											destX += 2;
											if(flag == 0) {
												break step;
											}
										}
										if(dir == 9) {
											destX -= 2;
											destY++;
											if(flag == 0) {
												break step;
											}
										}
										if(dir != 10) {
											if(dir == 11) {
												destX -= 2;
												destY += 2;
												if(flag == 0) {
													break step;
												}
											}
											if(dir == 12) {
												destX--;
												destY += 2;
												if(flag == 0) {
													break step;
												}
											}
											if(dir == 13) {
												destY += 2;
												if(flag == 0) {
													break step;
												}
											}
											if(dir != 14) {
												if(dir != 15) {
													break step;
												}
												destY += 2;
												destX += 2;
												if(flag == 0) {
													break step;
												}
											}
											destY += 2;
											destX++;
											if(flag == 0) {
												break step;
											}
										}
										destY++;
										destX += 2;
										if(flag == 0) {
											break step;
										}
									}
									destX -= 2;
									if(flag == 0) {
										break step;
									}
								}
								destY--;
								destX += 2;
								if(flag == 0) {
									break step;
								}
							}
							destY--;
							destX -= 2;
							if(flag == 0) {
								break step;
							}
						}
						destY -= 2;
						if(flag != 0) {
							destX -= 2;
							destY -= 2;
						}
					} else {
						destX -= 2;
						destY -= 2;
					}
				}
				if(hasFlag) {
					actor.animating = true;
					actor.delayTicks = destY;
					actor.cooldown = destX;
				} else {
					actor.validateTarget(ChatPlayerFlags.moveTypes[slot], destX, (byte) -62, destY);
				}
			} else if(arg1.getBits(0, 1) == 0) {
				int value = arg1.getBits(0, 12);
				// The shift counts reduce to 10 and 5. The top two bits are a level delta,
				// followed by 5-bit x and z fields. Each field is read as signed, so 16 to 31
				// become -16 to -1; for example, 20 becomes -12.
				int level = value >> 1912916554;
				int x = 31 & value >> -1179235291;
				if(~x < -16) {
					x -= 32;
				}
				int z = value & 31;
				if(~z < -16) {
					z -= 32;
				}
				destX = x + actor.pathX[0];
				destY = actor.pathZ[0] - -z;
				if(hasFlag) {
					actor.cooldown = destX;
					actor.animating = true;
					actor.delayTicks = destY;
				} else {
					actor.validateTarget(ChatPlayerFlags.moveTypes[slot], destX, (byte) -107, destY);
					if(flag != 0) {
						actor.cooldown = destX;
						actor.animating = true;
						actor.delayTicks = destY;
					}
				}
				// Adding the level delta and masking with 3 keeps layerType in 0 to 3.
				actor.layerType = (byte) (level + actor.layerType & 3);
				if(~slot == ~ResourceCache.activeIndex) {
					ConfigEntry.createCount = actor.layerType;
					WorldState.plane = actor.layerType;
				}
			} else {
				int value = arg1.getBits(0, 30);
				// The shift counts reduce to 28 and 14: a level delta sits above two 14-bit fields
				// for x and z.
				int level = value >> -2034135396;
				int x = 16383 & value >> -2119033394;
				int z = 16383 & value;
				// The offset is added in world coordinates and wrapped to 0 to 16383, then made
				// local again by subtracting WorldOrigin.baseX. z does the same with
				// ModelDecoder.releaseCount.
				destX = (x + (actor.pathX[0] - -WorldOrigin.baseX)
						& 16383) + -WorldOrigin.baseX;
				destY = -ModelDecoder.releaseCount
						+ (16383 & z
								+ ModelDecoder.releaseCount
								+ actor.pathZ[0]);
				if(hasFlag) {
					actor.animating = true;
					actor.delayTicks = destY;
					actor.cooldown = destX;
					if(flag != 0) {
						actor.validateTarget(ChatPlayerFlags.moveTypes[slot], destX, (byte) 111, destY);
					}
				} else {
					actor.validateTarget(ChatPlayerFlags.moveTypes[slot], destX, (byte) 111, destY);
				}
				actor.layerType = (byte) (level + actor.layerType & 3);
				if(~ResourceCache.activeIndex == ~slot) {
					ConfigEntry.createCount = actor.layerType;
					WorldState.plane = actor.layerType;
				}
			}
		}
	}
}
