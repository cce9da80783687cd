/**
 * Fills triangles into a byte buffer that holds one entry per pixel, and holds a static routine
 * that refreshes an actor's animation slots. setBounds derives rowStride, the buffer distance from
 * one row to the next, and drawTriangle relies on it to turn row numbers into buffer offsets.
 * drawTriangle picks one of six cases from the y order of its three vertices, walks two edges at a
 * time in 16.16 fixed point, and hands each row's span to RasterUtil.fillPadding. clearBuffer
 * zeroes the whole buffer and fitsBuffer checks its size. updateSlots reads sequence definitions
 * from ClientGlobals.musicPlayer, and both it and clearCache can null the static sharedInstance
 * cache, while static counters record how often each method runs.
 */
final class TriangleRaster extends RenderNode {

	/**
	 * Counts calls to drawTriangle; it is bumped before the guard check, so calls that return
	 * early are counted too.
	 */
	static int triangleCount;
	/**
	 * Counts calls to clearBuffer.
	 */
	static int clearCount;
	/**
	 * Start x given to setBounds; deltaX is measured from it.
	 */
	int startX;
	/**
	 * Shared static cache; clearCache sets it to null, and so does updateSlots when it finishes
	 * with an offset of -28 or more, so readers must cope with null after either call.
	 */
	static IntCache sharedInstance = new IntCache(94, 17);
	/**
	 * One byte per pixel, width * height long and laid out row by row; clearBuffer zeroes it and
	 * drawTriangle writes spans into it through RasterUtil.fillPadding.
	 */
	byte[] pixels;
	/**
	 * Horizontal extent from setBounds, endX minus startX; startX 4 and endX 20 give 16.
	 */
	int deltaX;
	/**
	 * Counts fitsBuffer calls that pass its minimum test; calls with minimum 96 or less return
	 * before it is incremented.
	 */
	static int fitCount;
	/**
	 * Buffer offset between consecutive rows; drawTriangle multiplies a row number by it and adds
	 * it once per filled row. It is zero until setBounds or clearBuffer assigns it.
	 */
	int rowStride;
	/**
	 * Counts calls to updateSlots.
	 */
	static int fillCount;
	/**
	 * Counts calls to setBounds.
	 */
	static int spanCount;
	/**
	 * First row given to setBounds, kept as passed.
	 */
	int rowHeight;

	/**
	 * Records a horizontal range and a row range. rowStride becomes rowEnd minus rowStart, so
	 * rowStart 10 and rowEnd 74 make each row step advance the buffer offset by 64. Run this
	 * before drawTriangle, which reads rowStride.
	 */
	final void setBounds(int startX, int rowEnd, int guard, int rowStart, int endX) {
		this.startX = startX;
		spanCount++;
		if (guard <= 68) {
			fitsBuffer(-71, -68, -51);
		}
		rowStride = -rowStart + rowEnd;
		deltaX = -startX + endX;
		rowHeight = rowStart;
	}

	/**
	 * Only the static field is cleared, so later reads of sharedInstance see null; when flush is
	 * true, updateSlots runs first with offset 37, which is at least -28.
	 */
	public static void clearCache(boolean flush) {
		if (flush) {
			updateSlots(null, null,
					null,
					null, 37);
		}
		sharedInstance = null;
	}

	/**
	 * Applies per-entry sequence requests to an actor's animation slots. ids, flags and masks are
	 * parallel arrays read at the same index, and ids drives the loop, so the other two must be at
	 * least as long. Bit n of masks[i] selects slot n: a mask of 0b101 touches slots 0 and 2, and
	 * the scan for that entry stops once the remaining mask is zero or the slot index reaches
	 * actor.slots.length.
	 */
	static final void updateSlots(MobileEntity actor, int[] ids, int[] flags, int[] masks, int offset) {
		// When flowFlag is zero, each loop below checks its condition before its first pass; when
		// it is nonzero, the first pass runs without the check.
		int flowFlag = client.flowFlag;
		fillCount++;
		int index = 0;
		int outerRun; 
		if (flowFlag != 0) {
			outerRun = 0;
		} else {
			outerRun = 1;
		}

		while (true) {
			if (outerRun != 0) {
				// Every entry has been handled; this is the method's only return.
				if (index >= ids.length) {
					if (offset >= -28) {
						sharedInstance = null;
					}
					return;
				}
				outerRun = 0;
				continue;
			}
			// The value from ids is the requested sequence id, with -1 meaning clear the selected
			// slots; flags[index] becomes the delay of any slot started or rewound.
			int depth = ids[index];
			int mask = masks[index];
			int flag = flags[index];

			int slot = 0;
			int innerRun; 
			if (flowFlag != 0) {
				innerRun = 0;
			} else {
				innerRun = 1;
			}

			while (true) {
				if (innerRun != 0) {
					// Keep going while a selected bit remains and the slot exists; otherwise move
					// to the next entry.
					if (mask != 0 && actor.slots.length > slot) {
						innerRun = 0;
						continue;
					}
					index++;
					outerRun = 1;
					// advance outer/inner loops
					break;
				}

				slotUpdate:
				if ((mask & 1) != 0) {
					// ~depth == 0 holds only for depth -1; the slot is emptied, and with flowFlag
					// zero nothing else happens for this bit.
					if (~depth == 0) {
						actor.slots[slot] = null;
						if (flowFlag == 0) {
							break slotUpdate;
						}
					}

					// The definition's sizeX is the rule for re-requesting a sequence that is
					// already playing, and its layer is the priority against a different one.
					TileDefinition def = ClientGlobals.musicPlayer.getSequence(depth, (byte) 89);
					int opKind = def.sizeX;
					AnimationSlot entry = actor.slots[slot];

					entryCheck:
					if (entry != null) {
						// A different sequence is replaced only when the new layer is at least the
						// playing one's layer; otherwise the old entry stays and nothing new is
						// queued.
						if (entry.sequenceId != depth) {
							if (def.layer >= ClientGlobals.musicPlayer.getSequence(entry.sequenceId, (byte) -107).layer) {
								actor.slots[slot] = null;
								entry = null;
							}
						} else if (~opKind == -1) {
							actor.slots[slot] = null;
							entry = null;
						} else {
							// Mode 1 rewinds the existing entry in place, takes the new delay and
							// queues the sprite without allocating a new slot.
							if (opKind == 1) {
								entry.frame = 0;
								entry.cycle = 0;
								entry.delay = flag;
								entry.nextFrame = 1;
								entry.loops = 0;
								// The boolean argument tells queueSprite whether this actor is
								// MipmapGenerator.lastTexture.
								SpriteQueue.queueSprite(0, actor.frameIndex, (byte) 1, MipmapGenerator.lastTexture == actor, actor.colorValue, def,
										actor.layerType);
								if (flowFlag == 0) {
									break entryCheck;
								}
							}
							// Mode 2 only resets the loop count and keeps frame and delay; any
							// mode other than 0, 1 and 2 leaves the entry untouched.
							if (opKind == 2) {
								entry.loops = 0;
							}
						}
					}

					// A null entry here means the slot was empty, lost to an equal or higher
					// layer, or was dropped by mode 0; the new slot starts at frame 0 with
					// nextFrame 1 and the given delay.
					if (entry == null) {
						AnimationSlot created = actor.slots[slot] = new AnimationSlot();
						created.loops = 0;
						created.frame = 0;
						created.cycle = 0;
						created.delay = flag;
						created.sequenceId = depth;
						created.nextFrame = 1;
						SpriteQueue.queueSprite(0, actor.frameIndex, (byte) 1, actor == MipmapGenerator.lastTexture, actor.colorValue, def,
								actor.layerType);
					}
				}

				// The unsigned shift feeds in zeros, so the mask reaches zero after at most 32
				// shifts even when bit 31 is set; slot n always pairs with bit n.
				mask >>>= 1;
				slot++;
				innerRun = 1;
			
			}
		}
	}
	/**
	 * Fills a flat triangle into pixels. Arguments arrive as x1, x3, y1, guard, y3, x2, y2, so
	 * vertex n is (xn, yn), and guard must be -18765 or nothing is drawn. slopeA runs along edge 1
	 * to 2, slopeB along 2 to 3 and slopeC along 3 to 1, each as x change per row in 16.16 fixed
	 * point. Every fill loop leaves only through return, so once a case starts filling, no later
	 * case runs.
	 */
	final void drawTriangle(int x1, int x3, int y1, int guard, int y3, int x2, int y2) {
	    // With flowFlag zero, every fill loop decrements its row counter before each row, which
	    // the row counts in these comments assume.
	    int flowFlag = client.flowFlag;
	triangleCount++;
	int slopeA = 0;
	if (y1 != y2) {
	    // Shift binds looser than + in Java, so this is (x2 - x1) << n, and only the low five bits
	    // of the count are used, which for 181965168 is 16. Example: (10, 0) to (30, 20) gives (20
	    // << 16) / 20 = 65536, one pixel per row. A horizontal edge keeps slope 0 so no division
	    // by zero happens.
	    slopeA = (-x1 + x2 << 181965168) / (-y1 + y2);
	}
	
	if (guard != -18765)
	    return;
	
	// bail if guard check fails
	int slopeB = 0;
	if (y2 != y3) {
	    // Edge from vertex 2 to vertex 3 in the same fixed-point form; zero when horizontal.
	    slopeB = (-x2 + x3 << -1420487888) / (-y2 + y3);
	}
	
	int slopeC = 0;
	if (y3 != y1) {
	    // Edge from vertex 3 back to vertex 1 in the same form.
	    slopeC = (-x3 + x1 << -2087136368) / (-y3 + y1);
	}
	
	// ~a >= ~b is a <= b, so this case has vertex 1 on top: y1 <= y2 and y1 <= y3.
	if (~y1 >= ~y2 && y3 >= y1) {
	    if (y3 <= y2) {
	        // Triangle fill branch:
	        // The shape of the triangle is such that y1 ≤ y3 ≤ y2.
	        x2 = x1 <<= -1272378128;
	        x3 <<= 1490735248;
	        // Top clipping: a negative row means that many rows lie above row 0, so each walker is
	        // advanced that many steps. Example: y1 = -5 with slopeA 65536 adds 327680, five
	        // pixels, to x1 before y1 becomes 0.
	        if (y1 < 0) {
	            x1 -= y1 * slopeA;
	            x2 -= slopeC * y1;
	            y1 = 0;
	        }
	        // Vertex 3 above row 0 moves its walker down edge 3 to 2 to row 0 in the same way.
	        if (y3 < 0) {
	            x3 -= y3 * slopeB;
	            y3 = 0;
	        }
	        // Decides the order in which the two edge positions reach fillPadding; this path and
	        // the one after it walk the same edges and differ in that order. With a flat top, y1
	        // equal to y3, slopeA is compared with slopeB instead.
	        if (~y1 != ~y3 && slopeC < slopeA || y1 == y3 && slopeA < slopeB) {
	            // Bounds become counts: y2 holds the lower-part rows, y3 the upper-part rows and
	            // y1 the first row's offset. Rows 0, 4 and 10 give 4 upper and 6 lower rows,
	            // filling rows 0 to 9; the bottom vertex's own row is not filled.
	            y2 -= y3;
	            y3 -= y1;
	            y1 = rowStride * y1;
	
	            int rowLoop;
	            if (flowFlag != 0) {
	                rowLoop = 0;
	            } else {
	                rowLoop = 1;
	            }
	            while (true) {
	                if (rowLoop != 0) {
	                    y3--;
	                    // ~y3 > -1 is y3 < 0: the upper part is done and filling moves to the
	                    // lower part, where x3 takes the place of x2.
	                    if (~y3 > -1) {
	                        // Inner fill loop for the lower part.
	                        int colLoop;
	                        if (flowFlag != 0) {
	                            colLoop = 0;
	                        } else {
	                            colLoop = 1;
	                        }
	                        while (true) {
	                            if (colLoop != 0) {
	                                // The lower part ends the whole method once its row count runs
	                                // out.
	                                if (--y2 < 0) {
	                                    return;
	                                }
	                                colLoop = 0;
	                            } else {
	                                // Shifting right by 16, the low five bits of the count, turns
	                                // the fixed-point ends back into whole pixels; the order here
	                                // is x1 then x3.
	                                RasterUtil.fillPadding(pixels, (byte) -82, 0, y1, x1 >> -2023157712,
	                                        x3 >> -830803984
	                                );
	                                x1 += slopeA;
	                                x3 += slopeB;
	                                y1 += rowStride;
	                                colLoop = 1;
	                            }
	                        }
	                    }
	                    rowLoop = 0;
	                } else {
	                    // Upper-part row between edge 1 to 2 and edge 1 to 3; afterwards each
	                    // walker moves down one row and the offset moves by rowStride.
	                    RasterUtil.fillPadding(pixels, (byte) -109, 0, y1, x1 >> -324920496,
	                            x2 >> 37244432
	                    );
	                    x1 += slopeA;
	                    y1 += rowStride;
	                    x2 += slopeC;
	                    rowLoop = 1;
	                }
	            }
	        }
	        // Reached only when the slope test failed, because the path above leaves through
	        // return; walkers and counts match it, but the span ends are passed in the other
	        // order.
	        y2 -= y3;
	        y3 -= y1;
	        y1 = rowStride * y1;
	
	        int rowLoop;
	        if (flowFlag != 0) {
	            rowLoop = 0;
	        } else {
	            rowLoop = 1;
	        }
	        while (true) {
	            if (rowLoop != 0) {
	                y3--;
	                if (~y3 > -1) {
	                    // Inner fill loop for the lower part.
	                    int colLoop;
	                    if (flowFlag != 0) {
	                        colLoop = 0;
	                    } else {
	                        colLoop = 1;
	                    }
	                    while (true) {
	                        if (colLoop != 0) {
	                            y2--;
	                            // ~y2 > -1 is again y2 < 0.
	                            if (~y2 > -1) {
	                                return;
	                            }
	                            colLoop = 0;
	                        } else {
	                            RasterUtil.fillPadding(pixels, (byte) -124, 0, y1, x3 >> 1037822640,
	                                    x1 >> -971854352
	                            );
	                            y1 += rowStride;
	                            x3 += slopeB;
	                            x1 += slopeA;
	                            colLoop = 1;
	                        }
	                    }
	                }
	                rowLoop = 0;
	            } else {
	                RasterUtil.fillPadding(pixels, (byte) -44, 0, y1, x2 >> -247843088,
	                        x1 >> -66406192
	                );
	                y1 += rowStride;
	                x1 += slopeA;
	                x2 += slopeC;
	                rowLoop = 1;
	            }
	        }
	    } else {
	        // Triangle fill branch:
	        // The shape of the triangle is such that y1 ≤ y2 < y3.
	        x3 = x1 <<= 210338480;
	        // ~y1 > -1 is y1 < 0; both walkers skip the rows above the buffer.
	        if (~y1 > -1) {
	            x3 -= slopeC * y1;
	            x1 -= y1 * slopeA;
	            y1 = 0;
	        }
	
	        x2 <<= -707946384;
	        if (y2 < 0) {
	            x2 -= slopeB * y2;
	            y2 = 0;
	        }
	        // ~slopeA < ~slopeC is slopeA > slopeC; with a flat top, y1 equal to y2, slopeB is
	        // compared with slopeC instead.
	        if (y1 != y2 && ~slopeA < ~slopeC || y1 == y2 && slopeB < slopeC) {
	            // y3 becomes the lower-part rows, y2 the upper-part rows and y1 the first row's
	            // offset.
	            y3 -= y2;
	            y2 -= y1;
	            y1 = rowStride * y1;
	
	            int rowLoop;
	            if (flowFlag != 0) {
	                rowLoop = 0;
	            } else {
	                rowLoop = 1;
	            }
	            while (true) {
	                if (rowLoop != 0) {
	                    y2--;
	                    // After y2 upper rows, the lower part walks x2 along edge 2 to 3 in place
	                    // of x1.
	                    if (~y2 > -1) {
	                        // Inner fill loop for the lower part.
	                        int colLoop;
	                        if (flowFlag != 0) {
	                            colLoop = 0;
	                        } else {
	                            colLoop = 1;
	                        }
	                        while (true) {
	                            if (colLoop != 0) {
	                                y3--;
	                                if (~y3 > -1) {
	                                    return;
	                                }
	                                colLoop = 0;
	                            } else {
	                                RasterUtil.fillPadding(pixels, (byte) -87, 0, y1, x2 >> -718314384,
	                                        x3 >> -741069072
	                                );
	                                y1 += rowStride;
	                                x2 += slopeB;
	                                x3 += slopeC;
	                                colLoop = 1;
	                            }
	                        }
	                    }
	                    rowLoop = 0;
	                } else {
	                    RasterUtil.fillPadding(pixels, (byte) -124, 0, y1, x1 >> -1025016624,
	                            x3 >> 1776099824
	                    );
	                    x3 += slopeC;
	                    y1 += rowStride;
	                    x1 += slopeA;
	                    rowLoop = 1;
	                }
	            }
	        }
	        // Reached only when the slope test failed; same walkers with the span ends passed in
	        // the other order.
	        y3 -= y2;
	        y2 -= y1;
	        y1 *= rowStride;
	
	        int rowLoop;
	        if (flowFlag != 0) {
	            rowLoop = 0;
	        } else {
	            rowLoop = 1;
	        }
	        while (true) {
	            if (rowLoop != 0) {
	                y2--;
	                if (~y2 > -1) {
	                    // Inner fill loop for the lower part.
	                    int colLoop;
	                    if (flowFlag != 0) {
	                        colLoop = 0;
	                    } else {
	                        colLoop = 1;
	                    }
	                    while (true) {
	                        if (colLoop != 0) {
	                            y3--;
	                            if (~y3 > -1) {
	                                return;
	                            }
	                            colLoop = 0;
	                        } else {
	                            RasterUtil.fillPadding(pixels, (byte) -85, 0, y1, x3 >> 1434458736,
	                                    x2 >> 1743025616
	                            );
	                            y1 += rowStride;
	                            x2 += slopeB;
	                            x3 += slopeC;
	                            colLoop = 1;
	                        }
	                    }
	                }
	                rowLoop = 0;
	            } else {
	                RasterUtil.fillPadding(pixels, (byte) -122, 0, y1, x3 >> -870477680,
	                        x1 >> -1480640880
	                );
	                x3 += slopeC;
	                y1 += rowStride;
	                x1 += slopeA;
	                rowLoop = 1;
	            }
	        }
	    }
	}
	
	// Vertex 1 is not on top here. ~y3 <= ~y2 is y3 >= y2, and because the first case failed, y1 >
	// y2 follows, so vertex 2 is on top.
	if (~y3 <= ~y2) {
	    // ~y1 >= ~y3 is y1 <= y3, making vertex 1 the middle vertex.
	    if (~y1 >= ~y3) {
	        // Triangle fill branch:
	        // The shape of the triangle is such that y2 < y1 ≤ y3.
	        x3 = x2 <<= -270940656;
	        x1 <<= -982788144;
	        if (y2 < 0) {
	            x2 -= slopeB * y2;
	            x3 -= y2 * slopeA;
	            y2 = 0;
	        }
	        if (y1 < 0) {
	            x1 -= y1 * slopeC;
	            y1 = 0;
	        }
	        // ~slopeA <= ~slopeB is slopeA >= slopeB.
	        if (~slopeA <= ~slopeB) {
	            // y3 becomes the lower rows, y1 the upper rows and y2 the first row's offset; rows
	            // 2, 5 and 9 give 3 upper and 4 lower rows.
	            y3 -= y1;
	            y1 -= y2;
	            y2 *= rowStride;
	
	            int rowLoop;
	            if (flowFlag != 0) {
	                rowLoop = 0;
	            } else {
	                rowLoop = 1;
	            }
	            while (true) {
	                if (rowLoop != 0) {
	                    y1--;
	                    // After the upper rows, x1 replaces x3 on the side that followed edge 2 to
	                    // 1.
	                    if (~y1 > -1) {
	                        // Inner loop for the lower part.
	                        int colLoop;
	                        if (flowFlag != 0) {
	                            colLoop = 0;
	                        } else {
	                            colLoop = 1;
	                        }
	                        while (true) {
	                            if (colLoop != 0) {
	                                y3--;
	                                if (~y3 > -1) {
	                                    return;
	                                }
	                                colLoop = 0;
	                            } else {
	                                RasterUtil.fillPadding(pixels, (byte) -103, 0, y2, x1 >> -341285072,
	                                        x2 >> -20366768
	                                );
	                                x2 += slopeB;
	                                y2 += rowStride;
	                                x1 += slopeC;
	                                colLoop = 1;
	                            }
	                        }
	                    }
	                    rowLoop = 0;
	                } else {
	                    RasterUtil.fillPadding(pixels, (byte) -110, 0, y2, x3 >> -1667164016,
	                            x2 >> -1185850352
	                    );
	                    y2 += rowStride;
	                    x2 += slopeB;
	                    x3 += slopeA;
	                    rowLoop = 1;
	                }
	            }
	        }
	        // Opposite span order for vertex 2 on top with vertex 1 in the middle.
	        y3 -= y1;
	        y1 -= y2;
	        y2 = rowStride * y2;
	
	        int rowLoop;
	        if (flowFlag != 0) {
	            rowLoop = 0;
	        } else {
	            rowLoop = 1;
	        }
	        while (true) {
	            if (rowLoop != 0) {
	                y1--;
	                if (~y1 > -1) {
	                    // Inner loop for the lower part.
	                    int colLoop;
	                    if (flowFlag != 0) {
	                        colLoop = 0;
	                    } else {
	                        colLoop = 1;
	                    }
	                    while (true) {
	                        if (colLoop != 0) {
	                            y3--;
	                            if (~y3 > -1) {
	                                return;
	                            }
	                            colLoop = 0;
	                        } else {
	                            RasterUtil.fillPadding(pixels, (byte) -118, 0, y2, x2 >> -451887088,
	                                    x1 >> -985695920
	                            );
	                            x1 += slopeC;
	                            x2 += slopeB;
	                            y2 += rowStride;
	                            colLoop = 1;
	                        }
	                    }
	                }
	                rowLoop = 0;
	            } else {
	                RasterUtil.fillPadding(pixels, (byte) -62, 0, y2, x2 >> 275281200,
	                        x3 >> -233808464
	                );
	                x2 += slopeB;
	                x3 += slopeA;
	                y2 += rowStride;
	                rowLoop = 1;
	            }
	        }
	    } else {
	        // Triangle fill branch:
	        // The shape of the triangle is such that y2 ≤ y3 < y1.
	        x1 = x2 <<= -1791354544;
	        if (~y2 > -1) {
	            x2 -= y2 * slopeB;
	            x1 -= y2 * slopeA;
	            y2 = 0;
	        }
	
	        x3 <<= -1553969392;
	        if (y3 < 0) {
	            x3 -= y3 * slopeC;
	            y3 = 0;
	        }
	        // The ~ pairs cancel: y2 != y3 with slopeB > slopeA, or a flat top with slopeA >
	        // slopeC.
	        if (~y2 != ~y3 && ~slopeB < ~slopeA || ~y2 == ~y3 && ~slopeA < ~slopeC) {
	            // y1 becomes the lower rows, y3 the upper rows and y2 the first row's offset.
	            y1 -= y3;
	            y3 -= y2;
	            y2 *= rowStride;
	
	            int rowLoop;
	            if (flowFlag != 0) {
	                rowLoop = 0;
	            } else {
	                rowLoop = 1;
	            }
	            while (true) {
	                if (rowLoop != 0) {
	                    y3--;
	                    if (~y3 > -1) {
	                        // Inner loop.
	                        int colLoop;
	                        if (flowFlag != 0) {
	                            colLoop = 0;
	                        } else {
	                            colLoop = 1;
	                        }
	                        while (true) {
	                            if (colLoop != 0) {
	                                // The lower part ends the method once y1 rows are drawn.
	                                if (--y1 < 0) {
	                                    return;
	                                }
	                                colLoop = 0;
	                            } else {
	                                RasterUtil.fillPadding(pixels, (byte) -55, 0, y2, x3 >> 705110736,
	                                        x1 >> 358756464
	                                );
	                                y2 += rowStride;
	                                x3 += slopeC;
	                                x1 += slopeA;
	                                colLoop = 1;
	                            }
	                        }
	                    }
	                    rowLoop = 0;
	                } else {
	                    RasterUtil.fillPadding(pixels, (byte) -32, 0, y2, x2 >> 467673328,
	                            x1 >> 156871344
	                    );
	                    y2 += rowStride;
	                    x1 += slopeA;
	                    x2 += slopeB;
	                    rowLoop = 1;
	                }
	            }
	        }
	        // Opposite span order; --y3 < 0 tests the same thing as a decrement followed by ~y3 >
	        // -1.
	        y1 -= y3;
	        y3 -= y2;
	        y2 *= rowStride;
	
	        int rowLoop;
	        if (flowFlag != 0) {
	            rowLoop = 0;
	        } else {
	            rowLoop = 1;
	        }
	        while (true) {
	            if (rowLoop != 0) {
	                if (--y3 < 0) {
	                    // Inner loop final rows.
	                    int colLoop;
	                    if (flowFlag != 0) {
	                        colLoop = 0;
	                    } else {
	                        colLoop = 1;
	                    }
	                    while (true) {
	                        if (colLoop != 0) {
	                            if (--y1 < 0) {
	                                return;
	                            }
	                            colLoop = 0;
	                        } else {
	                            RasterUtil.fillPadding(pixels, (byte) -111, 0, y2, x1 >> -925907024,
	                                    x3 >> 1247043472
	                            );
	                            x1 += slopeA;
	                            y2 += rowStride;
	                            x3 += slopeC;
	                            colLoop = 1;
	                        }
	                    }
	                }
	                rowLoop = 0;
	            } else {
	                RasterUtil.fillPadding(pixels, (byte) -71, 0, y2, x1 >> 1660351056,
	                        x2 >> -1023214992
	                );
	                x2 += slopeB;
	                x1 += slopeA;
	                y2 += rowStride;
	                rowLoop = 1;
	            }
	        }
	    }
	}
	
	// Triangle fill branch:
	// The shape of the triangle is such that y3 < y2 ≤ y1.
	if (y2 <= y1) {
	    // From vertex 3, x1 follows edge 3 to 2 with slopeB and x3 follows edge 3 to 1 with
	    // slopeC, while x2 starts at vertex 2 and follows edge 2 to 1 with slopeA in the lower
	    // part.
	    x1 = x3 <<= 553960080;
	    if (y3 < 0) {
	        x1 -= slopeB * y3;
	        x3 -= y3 * slopeC;
	        y3 = 0;
	    }
	
	    x2 <<= 1823041776;
	    // ~y2 > -1 is y2 < 0.
	    if (~y2 > -1) {
	        x2 -= slopeA * y2;
	        y2 = 0;
	    }
	
	    // ~slopeC < ~slopeB is slopeC > slopeB.
	    if (~slopeC < ~slopeB) {
	        // y1 becomes the lower rows, y2 the upper rows and y3 the first row's offset.
	        y1 -= y2;
	        y2 -= y3;
	        y3 = rowStride * y3;
	
	        int rowLoop;
	        if (flowFlag != 0) {
	            rowLoop = 0;
	        } else {
	            rowLoop = 1;
	        }
	        while (true) {
	            if (rowLoop != 0) {
	                y2--;
	                // Upper part done: x2 takes the place of x1.
	                if (~y2 > -1) {
	                    // Inner loop for the lower part.
	                    int colLoop;
	                    if (flowFlag != 0) {
	                        colLoop = 0;
	                    } else {
	                        colLoop = 1;
	                    }
	                    while (true) {
	                        if (colLoop != 0) {
	                            y1--;
	                            if (~y1 > -1) {
	                                return;
	                            }
	                            colLoop = 0;
	                        } else {
	                            RasterUtil.fillPadding(pixels, (byte) -112, 0, y3, x3 >> -989802768,
	                                    x2 >> -1986191344
	                            );
	                            y3 += rowStride;
	                            x2 += slopeA;
	                            x3 += slopeC;
	                            colLoop = 1;
	                        }
	                    }
	                }
	                rowLoop = 0;
	            } else {
	                RasterUtil.fillPadding(pixels, (byte) -33, 0, y3, x3 >> 915821264,
	                        x1 >> -173856848
	                );
	                x1 += slopeB;
	                x3 += slopeC;
	                y3 += rowStride;
	                rowLoop = 1;
	            }
	        }
	    }
	    // Opposite span order for vertex 3 on top with vertex 2 in the middle.
	    y1 -= y2;
	    y2 -= y3;
	    y3 *= rowStride;
	
	    int rowLoop;
	    if (flowFlag != 0) {
	        rowLoop = 0;
	    } else {
	        rowLoop = 1;
	    }
	    while (true) {
	        if (rowLoop != 0) {
	            if (--y2 < 0) {
	                // Inner loop final rows (second section)
	                int colLoop;
	                if (flowFlag != 0) {
	                    colLoop = 0;
	                } else {
	                    colLoop = 1;
	                }
	                while (true) {
	                    if (colLoop != 0) {
	                        if (--y1 < 0) {
	                            return;
	                        }
	                        colLoop = 0;
	                    } else {
	                        RasterUtil.fillPadding(pixels, (byte) -117, 0, y3, x2 >> 836563344,
	                                x3 >> -480273968
	                        );
	                        y3 += rowStride;
	                        x2 += slopeA;
	                        x3 += slopeC;
	                        colLoop = 1;
	                    }
	                }
	            }
	            rowLoop = 0;
	        } else {
	            RasterUtil.fillPadding(pixels, (byte) -78, 0, y3, x1 >> 537226832,
	                    x3 >> 557190000
	            );
	            x3 += slopeC;
	            y3 += rowStride;
	            x1 += slopeB;
	            rowLoop = 1;
	        }
	    }
	} else {
	    // Final case: y3 < y1 < y2.
	    x2 = x3 <<= 828328816;
	    x1 <<= 551645808;
	    // Top clipping as in the other cases; ~y3 > -1 is y3 < 0.
	    if (~y3 > -1) {
	        x3 -= y3 * slopeC;
	        x2 -= y3 * slopeB;
	        y3 = 0;
	    }
	    if (~y1 > -1) {
	        x1 -= slopeA * y1;
	        y1 = 0;
	    }
	    // Picks the span order by comparing the two edges that leave vertex 3.
	    if (slopeC > slopeB) {
	        // y2 becomes the lower rows, y1 the upper rows and y3 the first row's offset.
	        y2 -= y1;
	        y1 -= y3;
	        y3 *= rowStride;
	
	        int rowLoop;
	        if (flowFlag != 0) {
	            rowLoop = 0;
	        } else {
	            rowLoop = 1;
	        }
	        while (true) {
	            if (rowLoop != 0) {
	                // After the upper rows, x1 replaces x3.
	                if (--y1 < 0) {
	                    // Final inner loop iterations.
	                    int colLoop;
	                    if (flowFlag != 0) {
	                        colLoop = 0;
	                    } else {
	                        colLoop = 1;
	                    }
	                    while (true) {
	                        if (colLoop != 0) {
	                            if (--y2 < 0) {
	                                return;
	                            }
	                            colLoop = 0;
	                        } else {
	                            RasterUtil.fillPadding(pixels, (byte) -90, 0, y3, x1 >> 1313727792,
	                                    x2 >> -174993488
	                            );
	                            y3 += rowStride;
	                            x2 += slopeB;
	                            x1 += slopeA;
	                            colLoop = 1;
	                        }
	                    }
	                }
	                rowLoop = 0;
	            } else {
	                RasterUtil.fillPadding(pixels, (byte) -69, 0, y3, x3 >> 383855376,
	                        x2 >> 2026712048
	                );
	                x2 += slopeB;
	                x3 += slopeC;
	                y3 += rowStride;
	                rowLoop = 1;
	            }
	        }
	    } else {
	        // Opposite span order with the same counts and walkers.
	        y2 -= y1;
	        y1 -= y3;
	        y3 *= rowStride;
	
	        int rowLoop;
	        if (flowFlag != 0) {
	            rowLoop = 0;
	        } else {
	            rowLoop = 1;
	        }
	        while (true) {
	            if (rowLoop != 0) {
	                if (--y1 < 0) {
	                    // Final inner loop iterations.
	                    int colLoop;
	                    if (flowFlag != 0) {
	                        colLoop = 0;
	                    } else {
	                        colLoop = 1;
	                    }
	                    while (true) {
	                        if (colLoop != 0) {
	                            if (--y2 < 0) {
	                                return;
	                            }
	                            colLoop = 0;
	                        } else {
	                            RasterUtil.fillPadding(pixels, (byte) -126, 0, y3, x2 >> -260094032,
	                                    x1 >> 841555760
	                            );
	                            y3 += rowStride;
	                            x1 += slopeA;
	                            x2 += slopeB;
	                            colLoop = 1;
	                        }
	                    }
	                }
	                rowLoop = 0;
	            } else {
	                RasterUtil.fillPadding(pixels, (byte) -50, 0, y3, x2 >> 913263280,
	                        x3 >> -741272240
	                );
	                x2 += slopeB;
	                x3 += slopeC;
	                y3 += rowStride;
	                rowLoop = 1;
	            }
	        }
	    }
	}
}

	/**
	 * Zeroes every byte of pixels, eight at a time while more than seven remain and then one at a
	 * time. With 20 bytes, two unrolled passes clear 0 to 15 and the tail clears 16 to 19; an
	 * empty buffer returns at once when flowFlag is zero.
	 */
	final void clearBuffer(int tag) {
		int flowFlag = client.flowFlag;
		clearCount++;
		// Any tag other than -830803984 also sets rowStride to 76, replacing the value from
		// setBounds.
		if (tag != -830803984) {
			rowStride = 76;
		}
		// index is the last cleared position, so each write pre-increments it.
		int index = -1;
		// Once index reaches length - 8, at most seven bytes remain, too few for another unrolled
		// pass.
		int last = pixels.length - 8;

		int outerRun; 
		if (flowFlag != 0) {
			outerRun = 0;
		} else {
			outerRun = 1;
		}

		while (true) {
			if (outerRun != 0) {
				// ~a <= ~b is a >= b: switch to the byte-by-byte tail when index is at or past
				// last.
				if (~index <= ~last) {
					int innerRun; 
					if (flowFlag != 0) {
						innerRun = 0;
					} else {
						innerRun = 1;
					}
					while (true) {
						if (innerRun != 0) {
							// ~(length - 1) >= ~index is index >= length - 1, meaning the final
							// byte has been cleared.
							if (~(pixels.length - 1) >= ~index) {
								return;
							}
							innerRun = 0;
						} else {
							byte[] buf = pixels;
							index++;
							buf[index] = 0;
							innerRun = 1;
						}
					}
				}
				outerRun = 0;
				continue;
			}

			// Eight consecutive bytes after index; these stay in bounds because index < length - 8
			// here.
			byte[] buf = pixels;
			index++;
			buf[index] = 0;

			byte[] buf1 = pixels;
			index++;
			buf1[index] = 0;

			byte[] buf2 = pixels;
			index++;
			buf2[index] = 0;

			byte[] buf3 = pixels;
			index++;
			buf3[index] = 0;

			byte[] buf4 = pixels;
			index++;
			buf4[index] = 0;

			byte[] buf5 = pixels;
			index++;
			buf5[index] = 0;

			byte[] buf6 = pixels;
			index++;
			buf6[index] = 0;

			byte[] buf7 = pixels;
			index++;
			buf7[index] = 0;

			outerRun = 1;
		}
	}

	/**
	 * Returns true only when minimum exceeds 96 and pixels holds at least width * height bytes; a
	 * 10 by 10 request needs 100. The product uses int arithmetic, so very large width and height
	 * can wrap.
	 */
	final boolean fitsBuffer(int width, int minimum, int height) {
		if (minimum <= 96) {
			return false;
		}
		fitCount++;
		// ~a > ~b is a < b: the buffer is too short for width * height.
		if (~pixels.length > ~(height * width)) {
			return false;
		}
		return true;
	}

	/**
	 * Allocates width * height bytes, one per pixel; rowStride stays zero until setBounds or
	 * clearBuffer sets it. A negative product throws NegativeArraySizeException.
	 */
	TriangleRaster(RenderContext context, int width, int height) {
		pixels = new byte[width * height];
	}
}
