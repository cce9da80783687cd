/**
 * Renders terrain cells two ways, plus a text console overlay. The perspective path starts at
 * flagCell: it takes the RenderBuffers that world.submitTask returns for the current thread and
 * sends one cell to drawTexturedFaces (quadShapes/terrainShapes grids) or drawFaceGroup
 * (overlayGrid/faceGrid grids). Each turns the cell's corner heights or shape vertices into view
 * space with the inherited coefficients, divides by depth and hands triangles to the PassState
 * rasteriser. The flat path starts at markVisible: drawTileSpans or drawTileOverlay paints the
 * same grids as a top-down map of equal square cells for the cells flagged in a visibility array.
 * Both entry points reset pass.alpha first; the draw methods rely on that and set it back to 0
 * after each masked texture.
 */
final class ModelRenderer extends TerrainTile {

	/**
	 * Incremented once per drawTileSpans call.
	 */
	static int drawTileCalls = 0;

	/**
	 * Incremented once per markVisible call.
	 */
	static int renderTileCalls = 0;

	/**
	 * Incremented once per drawHud call.
	 */
	static int drawHudCalls = 0;

	/**
	 * Incremented once per drawTexturedFaces call.
	 */
	static int drawFaceGroupCalls = 0;

	/**
	 * Incremented once per drawFaceGroup call.
	 */
	static int drawFaceRowCalls = 0;

	/**
	 * Incremented once per flagCell call.
	 */
	static int renderCalls = 0;

	/**
	 * Incremented once per drawTileOverlay call.
	 */
	static int projectCalls = 0;

	// Draws the console: background, scrollbar, the visible scrollback lines and the input line with its cursor.
	static final void drawHud(Canvas3 mapCanvas, int key) {
		// While controlFlag is nonzero, the loop conditions below of the form "osb != 0 && i ==
		// first || i < limit" always run their first pass, even when the range is empty.
		int osb = client.controlFlag;
		drawHudCalls++;
		// The console covers the full cullMode width and a fixed 350-pixel height; later calls
		// narrow this clip, so it is set again after the text loop.
		mapCanvas.setClip(0, 0, TileRenderer3.cullMode, 350);
		mapCanvas.fillRectBlend(0, 0, TileRenderer3.cullMode, 350, ChatRecord.activeCount << -454691304 | 3351159, 1);
		// Number of text rows that fit, with SceneHelper2.mode as the row height: a height of 14
		// gives 350 / 14 = 25 rows. A height of zero throws ArithmeticException.
		int cellHeight = 350 / SceneHelper2.mode;
		// ConsoleBuffer.sentinel is the count of stored lines; with none, neither the scrollbar
		// nor any scrollback row is drawn.
		if (ConsoleBuffer.sentinel > 0) {
			int trackHeight = -SceneHelper2.mode + 342;
			// Thumb length is the track scaled by visible rows over total rows: track 328, 25
			// rows, 100 lines gives 328 * 25 / 124 = 66 pixels.
			int thumbSize = trackHeight * cellHeight / (ConsoleBuffer.sentinel + -1 + cellHeight);
			int thumbY = 4;
			if (ConsoleBuffer.sentinel > 1) {
				// The thumb moves down as scrollOffset falls. With 100 lines, track 328 and thumb
				// 66: offset 0 gives 4 + 99 * 262 / 99 = 266, the bottom, and offset 99 gives 4,
				// the top. With a single line the division is skipped, which also avoids dividing
				// by zero.
				thumbY += (-ConsoleView.scrollOffset + (-1 + ConsoleBuffer.sentinel)) * (-thumbSize + trackHeight) / (-1 + ConsoleBuffer.sentinel);
			}
			mapCanvas.fillRectBlend(TileRenderer3.cullMode + -16, thumbY, 12, thumbSize, ChatRecord.activeCount << 1210398104 | 3351159, 2);
			int firstRow = ConsoleView.scrollOffset;
			// Draws at most cellHeight rows starting at scrollOffset and stops at the last stored
			// line.
			for (int row = firstRow; osb != 0 && row == firstRow || row < ConsoleView.scrollOffset + cellHeight && row < ConsoleBuffer.sentinel; row++) {
				// Each stored line is split on '\b' into columns that share the width equally:
				// cullMode 800 and three columns give (800 - 24) / 3 = 258 pixels each.
				String[] opts = TextUtil.split(CacheEntry.lines[row], '\b', true);
				int w = (TileRenderer3.cullMode - 24) / opts.length;
				for (int j = 0; osb != 0 && j == 0 || j < opts.length; j++) {
					int ax = 8 + j * w;
					// Clips each column to its own slot so long text cannot run into the next
					// column.
					mapCanvas.setClip(ax, 0, w + ax - 8, 350);
					// Row scrollOffset sits just above the input bar and each later row is one row
					// height higher, so lower indices are drawn nearer the bottom.
					int top = -(SceneHelper2.mode * (row + -ConsoleView.scrollOffset)) + (-2 + (-InputBar.height + 350)) + -StreamBuffer2.sharedHandle.descent;
					IconHolder.sprite.drawString(opts[j], key ^ 16777116, ax, -1, top, -16777216);
				}
			}
		}
		mapCanvas.setClip(0, 0, TileRenderer3.cullMode, 350);
		// Divider drawn at the top edge of the input bar.
		mapCanvas.drawHorizontalLine(16777217 + key, TileRenderer3.cullMode, -InputBar.height + 350, -1, 0);
		// The input line is drawn at x = 10 with its baseline one pixel above the descent; the
		// cursor below uses the same margin.
		IconHolder.sprite.drawString(new StringBuffer().append("--> ").append(PendingName.text).toString(), 16777121 + key, 10, -1, -1 + (-StreamBuffer2.sharedHandle.descent + 350), key);
		if (GameShell.hasFocus) {
			int mask = -1;
			// Since ~v equals -v - 1, this holds when cycle % 30 is 16..29, so the cursor is white
			// for 14 of every 30 cycles and uses mask -1 otherwise.
			if (~(GameClock.cycle % 30) < -16) {
				mask = 16777215;
			}
			// The cursor x is the width of the prompt plus the text up to SceneSource.lastMode,
			// plus the same 10-pixel margin the input string is drawn at. substring throws if
			// lastMode exceeds the text length.
			mapCanvas.drawVerticalLine(StreamBuffer2.sharedHandle.stringWidth(-23728, new StringBuffer().append("--> ").append(PendingName.text.substring(0, SceneSource.lastMode)).toString()) + 10, -108, -(StreamBuffer2.sharedHandle.descent + 11) + 350, mask, 12);
		}
	}

	// Projects one tile into screen space and rasterises its quad, or else its shaped overlay, with fog and textures.
	private final void drawTexturedFaces(int[] shadeB, int[] projX, boolean semi, PassState pass, int arg4, int srcX, int[] projY, int srcY) {
		int osb = client.controlFlag;
		drawFaceGroupCalls++;
		// quadShapes is indexed [srcY][srcX]; when the cell has no quad, the method falls through
		// to the terrainShapes path further down.
		Face txf = quadShapes[srcY][srcX];
		if (txf != null) {
			// Faces with flag bit 2 set are not drawn at all.
			if ((txf.flags & 2) != 0) {
				return;
			}
			// start..end and from..to are the cell's world-unit spans along the two grid axes.
			// Corner 0 is (start, from), 1 is (end, from), 2 is (end, to) and 3 is (start, to).
			int start = srcY * tileSize;
			int end = start + tileSize;
			int from = srcX * tileSize;
			int to = tileSize + from;
			int scb = 0;
			int top = 0;
			int left = 0;
			int right = 0;
			int depth0;
			int depth1;
			int depth2;
			int depth3;
			int viewX0;
			int viewY0;
			int screenX0;
			int screenY0;
			int viewX1;
			int viewY1;
			int screenX1;
			int screenY1;
			int viewX2;
			int viewY2;
			int screenX2;
			int screenY2;
			int viewX3;
			int viewY3;
			int screenX3;
			int screenY3;
			flat: {
				// The flat shortcut only applies when semi is false, because on the semi path each
				// corner can sink by its own amount.
				if ((1 & txf.flags) != 0 && !semi) {
					// flat tile: every corner uses the height of the first one
					int h = vertexHeights[srcY][srcX];
					// lastIndex == -1 means every corner gets its own depth; any other value is
					// used as one fixed depth for all corners, and the near-plane test is skipped.
					if (lastIndex == -1) {
						int hz = h * contrast;
						// Depth is a dot product of the corner with (brightness, contrast,
						// ambient), shifted and offset by ambientMax. Java keeps only the low five
						// bits of an int shift count, so the large constants act as small shifts.
						// If any corner is at or before world.nearPlane, the whole tile is dropped
						// rather than clipped.
						depth0 = (start * brightness + (hz + ambient * from) >> 1327610030) + ambientMax;
						if (depth0 <= world.nearPlane) {
							return;
						}
						depth1 = (ambient * from + end * brightness + hz >> 1335287854) + ambientMax;
						if (depth1 <= world.nearPlane) {
							return;
						}
						depth2 = ambientMax + (brightness * end + hz + ambient * to >> -419134962);
						if (depth2 <= world.nearPlane) {
							return;
						}
						depth3 = ambientMax + (hz + (start * brightness + to * ambient) >> -70371698);
						if (depth3 <= world.nearPlane) {
							return;
						}
					} else {
						depth3 = depth2 = depth1 = depth0 = lastIndex;
					}
					// Fog per corner is the depth beyond world.farClip, clamped to 0..255: with
					// farClip 3000, depth 3100 gives 100 and depth 3400 gives 255. scb, top, left
					// and right hold the fog for corners 0, 1, 2 and 3.
					if (world.translucent) {
						int fogDepth = depth0 - world.farClip;
						if (fogDepth > 0) {
							scb = fogDepth;
							if (scb > 255) {
								scb = 255;
							}
						}
						fogDepth = depth1 - world.farClip;
						if (fogDepth > 0) {
							top = fogDepth;
							if (top > 255) {
								top = 255;
							}
						}
						fogDepth = depth2 - world.farClip;
						if (fogDepth > 0) {
							left = fogDepth;
							if (left > 255) {
								left = 255;
							}
						}
						fogDepth = depth3 - world.farClip;
						if (fogDepth > 0) {
							right = fogDepth;
							if (right > 255) {
								right = 255;
							}
						}
					}
					// hx and hy are computed once because every corner shares the same height.
					// Screen position is centre + focal * view / depth on each axis.
					int hx = h * saturation;
					viewX0 = (start * tone + hx + tilt * from >> -501342034) + shadowLevel;
					int hy = h * sharpness;
					viewY0 = detail + (hy + (start * baseShade + from * gamma) >> -154275282);
					screenX0 = pass.centerX + viewX0 * world.focalX / depth0;
					screenY0 = world.focalY * viewY0 / depth0 + pass.centerY;
					viewX1 = (from * tilt + end * tone + hx >> -1089758642) + shadowLevel;
					viewY1 = (from * gamma + hy + end * baseShade >> 1819242766) + detail;
					screenX1 = pass.centerX + viewX1 * world.focalX / depth1;
					viewX2 = (to * tilt + tone * end + hx >> 244712462) + shadowLevel;
					screenY1 = world.focalY * viewY1 / depth1 + pass.centerY;
					viewY2 = detail + (gamma * to + hy + end * baseShade >> 1329439598);
					screenX2 = pass.centerX + world.focalX * viewX2 / depth2;
					screenY2 = pass.centerY + viewY2 * world.focalY / depth2;
					viewX3 = (start * tone + hx + to * tilt >> 1038283470) + shadowLevel;
					screenX3 = viewX3 * world.focalX / depth3 + pass.centerX;
					viewY3 = (to * gamma + baseShade * start + hy >> 1350861166) + detail;
					screenY3 = pass.centerY + viewY3 * world.focalY / depth3;
					// With controlFlag zero, the flat result is kept and the general per-corner
					// path below is skipped.
					if (osb == 0) {
						break flat;
					}
				}
				// Corner heights follow the same corner order as the spans above, read from the
				// cell and its +1 neighbours, so vertexHeights needs one more row and column than
				// the cells.
				int h0 = vertexHeights[srcY][srcX];
				int h1 = vertexHeights[srcY + 1][srcX];
				int h2 = vertexHeights[1 + srcY][srcX + 1];
				int h3 = vertexHeights[srcY][srcX + 1];
				if (lastIndex == -1) {
					depth0 = ambientMax + (brightness * start + h0 * contrast + from * ambient >> 40961262);
					if (depth0 <= world.nearPlane) {
						return;
					}
					depth1 = (ambient * from + end * brightness + h1 * contrast >> -2010660498) + ambientMax;
					if (depth1 <= world.nearPlane) {
						return;
					}
					depth2 = ambientMax + (ambient * to + h2 * contrast + end * brightness >> 1903701710);
					if (depth2 <= world.nearPlane) {
						return;
					}
					depth3 = (brightness * start + h3 * contrast + to * ambient >> 1169324366) + ambientMax;
					if (depth3 <= world.nearPlane) {
						return;
					}
				} else {
					depth3 = depth2 = depth1 = depth0 = lastIndex;
				}
				fog: {
					// On the semi path each corner sinks in proportion to its fog: fog 128 with
					// sink0 60 lowers h0 by 128 * 60 / 255 = 30. The heights must change before
					// projection below.
					if (semi) {
						// water: fog fades the corners and sinks them by the tile's depth
						int fogDepth = depth0 - world.farClip;
						if (fogDepth > 255) {
							fogDepth = 255;
						}
						if (fogDepth > 0) {
							scb = fogDepth;
							int sink = fogDepth * txf.sink0 / 255;
							if (sink > 0) {
								h0 -= sink;
							}
						}
						fogDepth = depth1 - world.farClip;
						if (fogDepth > 255) {
							fogDepth = 255;
						}
						if (fogDepth > 0) {
							top = fogDepth;
							int sink = fogDepth * txf.sink1 / 255;
							if (sink > 0) {
								h1 -= sink;
							}
						}
						fogDepth = depth2 - world.farClip;
						if (fogDepth > 255) {
							fogDepth = 255;
						}
						if (fogDepth > 0) {
							left = fogDepth;
							int sink = txf.sink2 * fogDepth / 255;
							if (sink > 0) {
								h2 -= sink;
							}
						}
						fogDepth = depth3 - world.farClip;
						if (fogDepth > 255) {
							fogDepth = 255;
						}
						if (fogDepth <= 0) {
							break fog;
						}
						right = fogDepth;
						int sink = fogDepth * txf.sink3 / 255;
						if (sink <= 0) {
							break fog;
						}
						h3 -= sink;
						if (osb == 0) {
							break fog;
						}
					}
					// With controlFlag zero, this plain fog step runs only when semi is false, so
					// semi corners never get both treatments.
					if (world.translucent) {
						int fogDepth = depth0 - world.farClip;
						if (fogDepth > 0) {
							scb = fogDepth;
							if (scb > 255) {
								scb = 255;
							}
						}
						fogDepth = depth1 - world.farClip;
						if (fogDepth > 0) {
							top = fogDepth;
							if (top > 255) {
								top = 255;
							}
						}
						fogDepth = depth2 - world.farClip;
						if (fogDepth > 0) {
							left = fogDepth;
							if (left > 255) {
								left = 255;
							}
						}
						fogDepth = depth3 - world.farClip;
						if (fogDepth > 0) {
							right = fogDepth;
							if (right > 255) {
								right = 255;
							}
						}
					}
				}
				viewX0 = shadowLevel + (from * tilt + tone * start + h0 * saturation >> -571884402);
				viewY0 = detail + (h0 * sharpness + (baseShade * start + from * gamma) >> 1406938830);
				screenX0 = world.focalX * viewX0 / depth0 + pass.centerX;
				viewX1 = shadowLevel + (tilt * from + tone * end + h1 * saturation >> -1029096370);
				screenY0 = viewY0 * world.focalY / depth0 + pass.centerY;
				screenX1 = viewX1 * world.focalX / depth1 + pass.centerX;
				viewY1 = (gamma * from + (h1 * sharpness + end * baseShade) >> -569781842) + detail;
				screenY1 = pass.centerY + world.focalY * viewY1 / depth1;
				viewX2 = shadowLevel + (tone * end + (saturation * h2 + tilt * to) >> -108135762);
				screenX2 = viewX2 * world.focalX / depth2 + pass.centerX;
				viewY2 = (sharpness * h2 + (baseShade * end + to * gamma) >> 319446798) + detail;
				screenY2 = world.focalY * viewY2 / depth2 + pass.centerY;
				viewX3 = (tilt * to + (h3 * saturation + tone * start) >> -309430450) + shadowLevel;
				viewY3 = detail + (to * gamma + (start * baseShade + h3 * sharpness) >> 888280398);
				screenX3 = pass.centerX + world.focalX * viewX3 / depth3;
				screenY3 = viewY3 * world.focalY / depth3 + pass.centerY;
			}
			// A textured face whose definition's blendType passes hasFlag is drawn with pass.alpha
			// 100, which is reset to 0 after each triangle.
			boolean masked = txf.texture != -1 && hasFlag(world.textureSource.getDefinition(arg4 - 9020, txf.texture).blendType);
			// The quad is split along the corner 1–3 diagonal. This sums the fog of the first
			// triangle's corners 2, 3 and 1.
			int shade = left + (top + right);
			// Signed area of triangle 2-3-1 on screen; only one winding passes, so tiles seen from
			// behind are skipped.
			drawUpper: if (-((screenX1 - screenX3) * (screenY2 - screenY3)) + (screenX2 - screenX3) * (screenY1 - screenY3) > 0) {
				// clipEdges tells the rasteriser to clamp x only when some vertex lies outside
				// 0..maxX.
				pass.clipEdges = screenX2 < 0 || screenX3 < 0 || screenX1 < 0 || screenX2 > pass.maxX || screenX3 > pass.maxX || screenX1 > pass.maxX;
				// 765 is 3 * 255, so this holds only when all three corners are fully fogged; the
				// triangle is then filled with the flat fog colour world.colour.
				if (shade >= 765) {
					pass.fillFlat(screenY2, screenY3, screenY1, screenX2, screenX3, screenX1, world.colour);
					if (osb == 0) {
						break drawUpper;
					}
				}
				if (masked) {
					pass.alpha = 100;
				}
				colours: {
					// No fog: untextured faces use plain Gouraud colours and textured ones the
					// unfogged texture fill. With some fog, textured faces get fillTexturedFogged
					// and untextured faces get colours pre-blended toward the fog colour by each
					// corner's fog amount.
					if (shade <= 0) {
						if (txf.texture < 0) {
							pass.fillGouraud(screenY2, screenY3, screenY1, screenX2, screenX3, screenX1, txf.colour2, txf.colour3, txf.colour1);
							if (osb == 0) {
								break colours;
							}
						}
						pass.fillTextured(screenY2, screenY3, screenY1, screenX2, screenX3, screenX1, txf.colour2, txf.colour3, txf.colour1, viewX2, viewX3, viewX1, viewY2, viewY3, viewY1, depth2, depth3, depth1, txf.texture);
						if (osb == 0) {
							break colours;
						}
					}
					if (txf.texture >= 0) {
						pass.fillTexturedFogged(screenY2, screenY3, screenY1, screenX2, screenX3, screenX1, world.colour, left, right, top, txf.colour2, txf.colour3, txf.colour1, viewX2, viewX3, viewX1, viewY2, viewY3, viewY1, depth2, depth3, depth1, txf.texture);
						if (osb == 0) {
							break colours;
						}
					}
					pass.fillGouraud(screenY2, screenY3, screenY1, screenX2, screenX3, screenX1, ElementBuffer.blendColor(left << 1950730584 | world.colour, txf.colour2, (byte) 96), ElementBuffer.blendColor(world.colour | right << -1305322248, txf.colour3, (byte) 96), ElementBuffer.blendColor(world.colour | top << 1537930520, txf.colour1, (byte) 96));
				}
				pass.alpha = 0;
			}
			// Fog sum for the second triangle, corners 0, 1 and 3.
			int shade2 = scb - -top + right;
			if ((screenY3 - screenY1) * (screenX0 - screenX1) - (screenX3 - screenX1) * (screenY0 - screenY1) > 0) {
				pass.clipEdges = screenX0 < 0 || screenX1 < 0 || screenX3 < 0 || screenX0 > pass.maxX || screenX1 > pass.maxX || screenX3 > pass.maxX;
				// Returns at once because the second triangle is the last thing drawn and alpha
				// has not yet been raised.
				if (shade2 >= 765) {
					pass.fillFlat(screenY0, screenY1, screenY3, screenX0, screenX1, screenX3, world.colour);
					return;
				}
				if (masked) {
					pass.alpha = 100;
				}
				colours: {
					if (shade2 > 0) {
						if (txf.texture < 0) {
							pass.fillGouraud(screenY0, screenY1, screenY3, screenX0, screenX1, screenX3, ElementBuffer.blendColor(world.colour | scb << 1259323832, txf.colour0, (byte) 96), ElementBuffer.blendColor(top << -994203656 | world.colour, txf.colour1, (byte) 96), ElementBuffer.blendColor(world.colour | right << 1486815608, txf.colour3, (byte) 96));
							if (osb == 0) {
								break colours;
							}
						}
						pass.fillTexturedFogged(screenY0, screenY1, screenY3, screenX0, screenX1, screenX3, world.colour, scb, top, right, txf.colour0, txf.colour1, txf.colour3, viewX0, viewX1, viewX3, viewY0, viewY1, viewY3, depth0, depth1, depth3, txf.texture);
						if (osb == 0) {
							break colours;
						}
					}
					if (txf.texture < 0) {
						pass.fillGouraud(screenY0, screenY1, screenY3, screenX0, screenX1, screenX3, txf.colour0, txf.colour1, txf.colour3);
						if (osb == 0) {
							break colours;
						}
					}
					pass.fillTextured(screenY0, screenY1, screenY3, screenX0, screenX1, screenX3, txf.colour0, txf.colour1, txf.colour3, viewX0, viewX1, viewX3, viewY0, viewY1, viewY3, depth0, depth1, depth3, txf.texture);
				}
				pass.alpha = 0;
			}
			return;
		}
		// The shaped form of the cell, used only when the cell has no quad.
		OverlayData pwd = terrainShapes[srcY][srcX];
		if (pwd != null) {
			project: {
				if (lastIndex == -1) {
					for (int i = 0; osb != 0 && i == 0 || i < pwd.vertexCount; i++) {
						// Vertex offsets are local to the cell; shifting the cell index by shift
						// moves them to world units. vertexX pairs with srcY and vertexZ with
						// srcX, as start and from do above.
						int col = pwd.vertexX[i] - -(srcY << shift);
						int alt = pwd.vertexY[i];
						int row = pwd.vertexZ[i] - -(srcX << shift);
						int worldZ = (ambient * row + col * brightness - -(alt * contrast) >> -1385409106) + ambientMax;
						// As with quads, one vertex at or before the near plane drops the whole
						// shape.
						if (worldZ <= world.nearPlane) {
							return;
						}
						// shadeB[i] holds each vertex's fog 0..255 and is zeroed first so a
						// previous tile's values never carry over.
						shadeB[i] = 0;
						fog: {
							if (!semi) {
								if (!world.translucent) {
									break fog;
								}
								int fogDepth = -world.farClip + worldZ;
								if (fogDepth <= 0) {
									break fog;
								}
								shadeB[i] = fogDepth;
								if (shadeB[i] <= 255) {
									break fog;
								}
								shadeB[i] = 255;
								if (osb == 0) {
									break fog;
								}
							}
							// Reached for semi shapes: fog is clamped to 255 and the vertex is
							// sunk by fog * vertexSink / 255, the same as quad corners.
							int fogDepth = worldZ + -world.farClip;
							if (fogDepth > 255) {
								fogDepth = 255;
							}
							if (fogDepth > 0) {
								shadeB[i] = fogDepth;
								int fade = fogDepth * pwd.vertexSink[i] / 255;
								if (fade > 0) {
									alt -= fade;
								}
							}
						}
						int worldX = (saturation * alt + col * tone - -(row * tilt) >> 347050350) + shadowLevel;
						int worldY = detail + (alt * sharpness + col * baseShade - -(gamma * row) >> 128378222);
						projX[i] = world.focalX * worldX / worldZ + pass.centerX;
						projY[i] = pass.centerY - -(worldY * world.focalY / worldZ);
					}
					if (osb == 0) {
						break project;
					}
				}
				// Fixed-depth projection: every vertex uses lastIndex as depth, and fog also comes
				// from lastIndex, so all vertices get the same fog.
				for (int i = 0; osb != 0 && i == 0 || i < pwd.vertexCount; i++) {
					int col = pwd.vertexX[i] - -(srcY << shift);
					int alt = pwd.vertexY[i];
					int row = pwd.vertexZ[i] + (srcX << shift);
					shadeB[i] = 0;
					fog: {
						if (semi) {
							int fogDepth = -world.farClip + lastIndex;
							if (fogDepth > 255) {
								fogDepth = 255;
							}
							if (fogDepth <= 0) {
								break fog;
							}
							shadeB[i] = fogDepth;
							int fade = fogDepth * pwd.vertexSink[i] / 255;
							if (fade <= 0) {
								break fog;
							}
							alt -= fade;
							if (osb == 0) {
								break fog;
							}
						}
						if (world.translucent) {
							int fogDepth = -world.farClip + lastIndex;
							if (fogDepth > 0) {
								shadeB[i] = fogDepth;
								if (shadeB[i] > 255) {
									shadeB[i] = 255;
								}
							}
						}
					}
					int worldX = (row * tilt + (col * tone - -(alt * saturation)) >> -310817970) + shadowLevel;
					int worldY = (gamma * row + sharpness * alt + col * baseShade >> -214922610) + detail;
					projX[i] = world.focalX * worldX / lastIndex + pass.centerX;
					projY[i] = pass.centerY - -(world.focalY * worldY / lastIndex);
				}
			}
			if (pwd.faceTextures == null) {
				for (int i = 0; osb != 0 && i == 0 || i < pwd.faceCount; i++) {
					// Shape vertices are stored three per face in order, so projX, projY and
					// shadeB must hold at least 3 * faceCount entries.
					int v0 = i * 3;
					int v1 = v0 + 1;
					int v2 = v1 + 1;
					int x1 = projX[v0];
					int x2 = projX[v1];
					int x3 = projX[v2];
					int y1 = projY[v0];
					int y2 = projY[v1];
					int y3 = projY[v2];
					// Same 765 all-fogged rule as the quad triangles, applied to the three vertex
					// fog values.
					int light = shadeB[v2] + shadeB[v0] - -shadeB[v1];
					faceDraw: if (-((y1 - y2) * (x3 - x2)) + (y3 - y2) * (x1 - x2) > 0) {
						pass.clipEdges = x1 < 0 || x2 < 0 || x3 < 0 || pass.maxX < x1 || x2 > pass.maxX || x3 > pass.maxX;
						if (light >= 765) {
							pass.fillFlat(y1, y2, y3, x1, x2, x3, world.colour);
							if (osb == 0) {
								break faceDraw;
							}
						}
						if (light <= 0) {
							// A face whose first colour has zero in its low 24 bits is not drawn
							// on the unfogged path or the fogged Gouraud path.
							if ((16777215 & pwd.colours[v0]) == 0) {
								break faceDraw;
							}
							pass.fillGouraud(y1, y2, y3, x1, x2, x3, pwd.colours[v0], pwd.colours[v1], pwd.colours[v2]);
							if (osb == 0) {
								break faceDraw;
							}
						}
						if ((16777215 & pwd.colours[v0]) != 0) {
							// With partial fog, each vertex colour is blended toward world.colour
							// by that vertex's fog through ConfigRecord.blendColor.
							pass.fillGouraud(y1, y2, y3, x1, x2, x3, ConfigRecord.blendColor(pwd.colours[v0], -88, world.colour, shadeB[v0]), ConfigRecord.blendColor(pwd.colours[v1], arg4 ^ -8849, world.colour, shadeB[v1]), ConfigRecord.blendColor(pwd.colours[v2], -123, world.colour, shadeB[v2]));
						}
					}
				}
				if (osb == 0) {
					return;
				}
			}
			// Textured shape faces do not map textures from their own vertices but from the tile's
			// corners 0, 1 and 3, at the unsunk grid heights.
			int h0 = vertexHeights[srcY][srcX];
			int h1 = vertexHeights[srcY + 1][srcX];
			int h3 = vertexHeights[srcY][1 + srcX];
			int start = srcY * tileSize;
			int end = tileSize + start;
			int from = srcX * tileSize;
			int to = from + tileSize;
			// texture anchor points at three corners of the tile
			int texX0 = (from * tilt + (start * tone - -(h0 * saturation)) >> -722131186) + shadowLevel;
			int texY0 = detail - -(sharpness * h0 + baseShade * start + from * gamma >> -1957442642);
			int texZ0 = ambientMax + (start * brightness + (h0 * contrast + from * ambient) >> -1179571858);
			int texX1 = (tilt * from + (saturation * h1 + tone * end) >> -577706482) + shadowLevel;
			int texY1 = detail - -(h1 * sharpness + end * baseShade - -(gamma * from) >> 970536366);
			int texZ1 = ambientMax - -(contrast * h1 + (end * brightness - -(from * ambient)) >> 1571786990);
			int texX2 = shadowLevel + (saturation * h3 + (start * tone + to * tilt) >> -404037106);
			int texY2 = (gamma * to + (h3 * sharpness + baseShade * start) >> -2120865778) + detail;
			int texZ2 = ambientMax + (ambient * to + h3 * contrast + start * brightness >> 137025358);
			for (int i = 0; osb != 0 && i == 0 || i < pwd.faceCount; i++) {
				int v0 = 3 * i;
				int v1 = v0 + 1;
				int v2 = 1 + v1;
				int x1 = projX[v0];
				int x2 = projX[v1];
				int x3 = projX[v2];
				int y1 = projY[v0];
				int y2 = projY[v1];
				int y3 = projY[v2];
				int light = shadeB[v2] + (shadeB[v0] + shadeB[v1]);
				faceDraw: if (-((y1 - y2) * (x3 - x2)) + (y3 - y2) * (x1 - x2) > 0) {
					pass.clipEdges = x1 < 0 || x2 < 0 || x3 < 0 || x1 > pass.maxX || pass.maxX < x2 || x3 > pass.maxX;
					short t = pwd.faceTextures[i];
					if (light >= 765) {
						pass.fillFlat(y1, y2, y3, x1, x2, x3, world.colour);
						if (osb == 0) {
							break faceDraw;
						}
					}
					// t == -1 marks an untextured face inside a textured shape; such faces fall
					// back to Gouraud fills below.
					if (t != -1 && hasFlag(world.textureSource.getDefinition(arg4 - 9003, t).blendType)) {
						pass.alpha = 100;
					}
					colours: {
						if (light <= 0) {
							if (t == -1) {
								if ((pwd.colours[v0] & 16777215) == 0) {
									break colours;
								}
								pass.fillGouraud(y1, y2, y3, x1, x2, x3, pwd.colours[v0], pwd.colours[v1], pwd.colours[v2]);
								if (osb == 0) {
									break colours;
								}
							}
							pass.fillTextured(y1, y2, y3, x1, x2, x3, pwd.colours[v0], pwd.colours[v1], pwd.colours[v2], texX0, texX1, texX2, texY0, texY1, texY2, texZ0, texZ1, texZ2, t);
							if (osb == 0) {
								break colours;
							}
						}
						if (t == -1) {
							if ((pwd.colours[v0] & 16777215) == 0) {
								break colours;
							}
							pass.fillGouraud(y1, y2, y3, x1, x2, x3, ElementBuffer.blendColor(world.colour | shadeB[v0] << 1338375640, pwd.colours[v0], (byte) 96), ElementBuffer.blendColor(shadeB[v1] << 923029368 | world.colour, pwd.colours[v1], (byte) 96), ElementBuffer.blendColor(shadeB[v2] << 1926289976 | world.colour, pwd.colours[v2], (byte) 96));
							if (osb == 0) {
								break colours;
							}
						}
						pass.fillTexturedFogged(y1, y2, y3, x1, x2, x3, world.colour, shadeB[v0], shadeB[v1], shadeB[v2], pwd.colours[v0], pwd.colours[v1], pwd.colours[v2], texX0, texX1, texX2, texY0, texY1, texY2, texZ0, texZ1, texZ2, t);
					}
					pass.alpha = 0;
				}
			}
		}
	}

	// Draws the visible tiles of the overlay layer flat on screen, one cell of half-size per tile.
	private final void drawTileOverlay(int depth, int width, PassState target, int zx, int zy, int baseZ,
			int[] py, int[] px, boolean[][] visited, int startX, int endX, int startY) {
		int osb = client.controlFlag;
		projectCalls++;
		// Vertical start offset for the grid: with markVisible's arguments this is (endCol -
		// startCol) * scale / 256, so 10 columns at scale 512 give 20.
		int depthSlope = (-startY + width) * depth / 256;
		// half is the cell size in pixels, derived from scale; each cell is drawn as two triangles
		// half pixels on a side.
		int half = depth >> -69881880;
		// Both flags are cleared for the flat map; only drawAlpha is set true again before the
		// method returns.
		target.drawDepth = false;
		target.drawAlpha = false;
		// From here depth is reused as the horizontal pixel position of the current row, starting
		// at baseZ.
		depth = baseZ;
		// midX is the vertical pixel position (fillHsl takes y values first); it starts at the
		// bottom of the column range and moves up by half per column.
		int midX = startX - -depthSlope;
		int startX2 = endX;
		// Only the value markVisible passes lets the method draw; any other value returns after
		// the pass flags are cleared.
		if (zy != -571884402) {
			return;
		}
		while (startX2 < zx) {
			for (int midY = startY; osb != 0 && midY == startY || midY < width; midY++) {
				// visited is indexed relative to the first row and column drawn, not by absolute
				// grid position.
				tile: if (visited[startX2 + -endX][-startY + midY]) {
					if (overlayGrid[startX2][midY] != null) {
						OverlayFace lwd = overlayGrid[startX2][midY];
						// Untextured cells, cells with flag bit 2 and cells with an overlay colour
						// use plain HSL colours; only other textured cells mix in a texture
						// colour.
						if (lwd.texture == -1 || (lwd.flags & 2) != 0 || lwd.overlayColour != -1) {
							if (lwd.overlayColour != -1) {
								int blend = lwd.overlayColour;
								// An overlay colour paints both triangles in that single colour;
								// otherwise each corner keeps its own colour, masked to the low 16
								// bits.
								target.fillHsl(midX - half, midX + -half, midX, depth - -half, depth, depth + half, blend, blend, blend);
								target.fillHsl(midX, midX, -half + midX, depth, depth + half, depth, blend, blend, blend);
								if (osb == 0) {
									break tile;
								}
							}
							target.fillHsl(midX - half, midX - half, midX, half + depth, depth, half + depth, 65535 & lwd.colour2, 65535 & lwd.colour3, lwd.colour1 & 65535);
							target.fillHsl(midX, midX, midX - half, depth, half + depth, depth, 65535 & lwd.colour0, lwd.colour1 & 65535, lwd.colour3 & 65535);
							if (osb == 0) {
								break tile;
							}
						}
						// getTextureHeight supplies a colour for the texture, which is mixed with
						// each corner colour through MidiSynth.mixVolume.
						int mid = world.getTextureHeight(lwd.texture);
						target.fillHsl(midX - half, midX - half, midX, depth - -half, depth, half + depth, MidiSynth.mixVolume(mid, zy ^ -571884303, lwd.colour2 & 65535), MidiSynth.mixVolume(mid, zy ^ -571884303, lwd.colour3 & 65535), MidiSynth.mixVolume(mid, zy + 571884529, 65535 & lwd.colour1));
						target.fillHsl(midX, midX, -half + midX, depth, half + depth, depth, MidiSynth.mixVolume(mid, 127, 65535 & lwd.colour0), MidiSynth.mixVolume(mid, 127, lwd.colour1 & 65535), MidiSynth.mixVolume(mid, 127, 65535 & lwd.colour3));
						if (osb == 0) {
							break tile;
						}
					}
					// Shaped cells scale their local vertex offsets from tileSize world units down
					// to half pixels inside the cell.
					if (faceGrid[startX2][midY] != null) {
						ShapeData shape = faceGrid[startX2][midY];
						for (int v = 0; osb != 0 && v == 0 || v < shape.vertexCount; v++) {
							px[v] = depth + shape.vertexX[v] * half / tileSize;
							py[v] = -(shape.vertexZ[v] * half / tileSize) + midX;
						}
						for (int f = 0; osb != 0 && f == 0 || f < shape.faceCount; f++) {
							int a = shape.faceA[f];
							int b = shape.faceB[f];
							int c = shape.faceC[f];
							int ax = py[a];
							int bx = py[b];
							int cx = py[c];
							int ay = px[a];
							int by = px[b];
							int cy = px[c];
							shade: {
								// Per face, an overlay colour takes priority, then a plain face
								// colour when there is no texture, then the texture's colour; each
								// is lit per vertex with vertexLight.
								if (shape.faceOverlayColour != null && shape.faceOverlayColour[f] != -1) {
									int c2 = shape.faceOverlayColour[f];
									target.fillHsl(ax, bx, cx, ay, by, cy, MidiSynth.mixVolume(c2, 127, shape.vertexLight[a]), MidiSynth.mixVolume(c2, 127, shape.vertexLight[b]), MidiSynth.mixVolume(c2, zy + 571884529, shape.vertexLight[c]));
									if (osb == 0) {
										break shade;
									}
								}
								if (shape.faceTextures == null || shape.faceTextures[f] == -1) {
									int c2 = shape.faceColours[f];
									target.fillHsl(ax, bx, cx, ay, by, cy, MidiSynth.mixVolume(c2, 127, shape.vertexLight[a]), MidiSynth.mixVolume(c2, 127, shape.vertexLight[b]), MidiSynth.mixVolume(c2, 127, shape.vertexLight[c]));
									if (osb == 0) {
										break shade;
									}
								}
								int blend2 = world.getTextureHeight(shape.faceTextures[f]);
								target.fillHsl(ax, bx, cx, ay, by, cy, MidiSynth.mixVolume(blend2, 127, shape.vertexLight[a]), MidiSynth.mixVolume(blend2, 127, shape.vertexLight[b]), MidiSynth.mixVolume(blend2, zy ^ -571884303, shape.vertexLight[c]));
							}
						}
					}
				}
				// Next column, one cell higher.
				midX -= half;
			}
			// Next row: vertical position back to the bottom start and horizontal position one
			// cell to the right.
			midX = depthSlope + startX;
			depth += half;
			startX2++;
		}
		target.drawAlpha = true;
	}

	final void flagCell(int z, int x) {
		renderCalls++;
		// The buffers come from world.submitTask for the current thread and are cast to
		// RenderBuffers; the shade and screen-coordinate arrays in them are shared scratch space
		// for the draw methods.
		RenderBuffers rr = (RenderBuffers) world.submitTask(Thread.currentThread());
		// Clears any alpha left by an earlier draw, since the draw methods raise alpha only for
		// masked textures.
		rr.sampleStream.alpha = 0;
		if (quadShapes != null) {
			// Passes z as srcY and x as srcX, so z picks the first index of quadShapes.
			// world.dirty is the semi flag that turns on corner sinking.
			drawTexturedFaces(rr.shadeBuffer, rr.screenXBuffer, world.dirty, rr.sampleStream, 8901, x, rr.screenYBuffer, z);
		} else if (overlayGrid != null) {
			// drawFaceGroup takes x as tileZ and z as tileX, so z again picks the first grid
			// index.
			drawFaceGroup(x, rr.screenXBuffer, rr.shadeBuffer, z, rr.sampleStream, 0, rr.screenYBuffer);
		}
	}

	// Draws the visible tiles of the quad and shape layers flat on screen, one cell of half-size per tile.
	private final void drawTileSpans(int baseX, int endCol, int baseY, int[] xs, int startCol, int scale, PassState pass, byte guard, int[] ys, boolean[][] visible, int startRow, int endRow) {
		int osb = client.controlFlag;
		drawTileCalls++;
		// Vertical start offset, like depthSlope in drawTileOverlay: (endCol - startCol) * scale /
		// 256.
		int blend = scale * (-startCol + endCol) / 256;
		// markVisible passes 104, so this return is not taken on that path.
		if (guard <= 48) {
			return;
		}
		// spread is the cell size in pixels; both triangles of a cell span spread pixels.
		int spread = scale >> -424678936;
		pass.drawDepth = false;
		pass.drawAlpha = false;
		// zy is the horizontal pixel position of the current row and zx the vertical one; fill
		// calls take the zx-based values as their first three arguments.
		int zy = baseY;
		int zx = blend + baseX;
		for (int startX = startRow; osb != 0 && startX == startRow || startX < endRow; startX++) {
			for (int midZ = startCol; osb != 0 && midZ == startCol || midZ < endCol; midZ++) {
				// visible is indexed relative to startRow and startCol.
				tile: if (visible[startX + -startRow][-startCol + midZ]) {
					if (quadShapes[startX][midZ] != null) {
						Face txf = quadShapes[startX][midZ];
						// Textured quads with no alpha and no flag bit 2 are tinted with the
						// texture's colour; quads with alpha blend toward the alpha colour; all
						// others use their corner colours.
						if (txf.texture != -1 && (2 & txf.flags) == 0 && txf.alpha == 0) {
							int col = world.getTextureHeight(txf.texture);
							pass.fillHsl(-spread + zx, -spread + zx, zx, zy - -spread, zy, spread + zy, MidiSynth.mixVolume(col, 127, txf.colour2), MidiSynth.mixVolume(col, 127, txf.colour3), MidiSynth.mixVolume(col, 127, txf.colour1));
							pass.fillHsl(zx, zx, zx + -spread, zy, zy + spread, zy, MidiSynth.mixVolume(col, 127, txf.colour0), MidiSynth.mixVolume(col, 127, txf.colour1), MidiSynth.mixVolume(col, 127, txf.colour3));
							if (osb == 0) {
								break tile;
							}
						}
						if (txf.alpha != 0) {
							int col = txf.alpha;
							// -16777216 masks a colour down to its top byte, so only that byte of
							// each corner colour takes part in the blend with the alpha colour.
							pass.fillGouraud(-spread + zx, -spread + zx, zx, zy - -spread, zy, spread + zy, ElementBuffer.blendColor(-16777216 & txf.colour2, col, (byte) 96), ElementBuffer.blendColor(-16777216 & txf.colour3, col, (byte) 96), ElementBuffer.blendColor(txf.colour1 & -16777216, col, (byte) 96));
							pass.fillGouraud(zx, zx, zx + -spread, zy, zy + spread, zy, ElementBuffer.blendColor(txf.colour0 & -16777216, col, (byte) 96), ElementBuffer.blendColor(-16777216 & txf.colour1, col, (byte) 96), ElementBuffer.blendColor(txf.colour3 & -16777216, col, (byte) 96));
							if (osb == 0) {
								break tile;
							}
						}
						// Two triangles per cell, split the same way as the perspective quads:
						// corners 2-3-1 and then 0-1-3.
						pass.fillGouraud(zx + -spread, zx + -spread, zx, zy - -spread, zy, spread + zy, txf.colour2, txf.colour3, txf.colour1);
						pass.fillGouraud(zx, zx, -spread + zx, zy, spread + zy, zy, txf.colour0, txf.colour1, txf.colour3);
						if (osb == 0) {
							break tile;
						}
					}
					if (terrainShapes[startX][midZ] != null) {
						OverlayData pwd = terrainShapes[startX][midZ];
						for (int facet = 0; osb != 0 && facet == 0 || facet < pwd.vertexCount; facet++) {
							// Shape vertices map into the cell: vertexX moves right from zy and
							// vertexZ moves up from zx, both scaled from tileSize to spread.
							xs[facet] = spread * pwd.vertexX[facet] / tileSize + zy;
							ys[facet] = -(pwd.vertexZ[facet] * spread / tileSize) + zx;
						}
						for (int facet = 0; osb != 0 && facet == 0 || facet < pwd.faceCount; facet++) {
							int v0 = 3 * facet;
							int v1 = v0 + 1;
							int v2 = v1 - -1;
							int ax = xs[v0];
							int bx = xs[v1];
							int cx = xs[v2];
							int ay = ys[v0];
							int by = ys[v1];
							int cy = ys[v2];
							face: {
								// Face alpha applies only to untextured faces; a textured face
								// takes the texture branch below.
								if (pwd.faceAlpha != null && pwd.faceAlpha[facet] != 0 && (pwd.faceTextures == null || pwd.faceTextures != null && pwd.faceTextures[facet] == -1)) {
									int c2 = pwd.faceAlpha[facet];
									pass.fillGouraud(ay, by, cy, ax, bx, cx, ElementBuffer.blendColor(-16777216 - (pwd.colours[v0] & -16777216), c2, (byte) 96), ElementBuffer.blendColor(-16777216 - (-16777216 & pwd.colours[v1]), c2, (byte) 96), ElementBuffer.blendColor(-(-16777216 & pwd.colours[v2]) - 16777216, c2, (byte) 96));
									if (osb == 0) {
										break face;
									}
								}
								if (pwd.faceTextures != null && pwd.faceTextures[facet] != -1) {
									int col = world.getTextureHeight(pwd.faceTextures[facet]);
									// With controlFlag zero, a textured face gets only the flat
									// texture colour; the Gouraud fill after it runs only when
									// controlFlag is nonzero.
									pass.fillHsl(ay, by, cy, ax, bx, cx, col, col, col);
									if (osb != 0) {
										pass.fillGouraud(ay, by, cy, ax, bx, cx, pwd.colours[v0], pwd.colours[v1], pwd.colours[v2]);
									}
								} else {
									pass.fillGouraud(ay, by, cy, ax, bx, cx, pwd.colours[v0], pwd.colours[v1], pwd.colours[v2]);
								}
							}
						}
					}
				}
				// Next column, one cell higher.
				zx -= spread;
			}
			// Next row: one cell to the right, with the vertical position back at its start.
			zy += spread;
			zx = blend + baseX;
		}
		pass.drawAlpha = true;
	}

	/**
	 * Draws the flat map for the rows startRow..endRow and columns startCol..endCol flagged in
	 * visible, using whichever grid family this tile has, with quadShapes taking priority.
	 */
	final void markVisible(int baseY, int baseX, int scale, int startRow, int startCol, int endRow, int endCol, boolean[][] visible) {
		renderTileCalls++;
		RenderBuffers mr = (RenderBuffers) world.submitTask(Thread.currentThread());
		PassState clip = mr.sampleStream;
		clip.alpha = 0;
		// Clipping is turned off for the flat map, so the fills draw without x clamping.
		clip.clipEdges = false;
		if (quadShapes != null) {
			drawTileSpans(baseX, endCol, baseY, mr.screenXBuffer, startCol, scale, clip, (byte) 104, mr.screenYBuffer, visible, startRow, endRow);
		} else if (overlayGrid != null) {
			// The arguments are reordered for drawTileOverlay's signature: scale is its depth,
			// baseY its baseZ and baseX its startX, and the fixed value matches that method's
			// guard.
			drawTileOverlay(scale, endCol, clip, endRow, -571884402, baseY, mr.screenYBuffer, mr.screenXBuffer, visible, baseX, startRow, startCol);
		}
	}

	// Projects one overlay tile, or else its shape, into screen space and rasterises it.
	private final void drawFaceGroup(int tileZ, int[] xs, int[] shades, int tileX, PassState pass, int check, int[] ys) {
		int osb = client.controlFlag;
		drawFaceRowCalls++;
		// Read before the guard, so invalid indices throw even when check is nonzero.
		OverlayFace lwd = overlayGrid[tileX][tileZ];
		// flagCell passes 0; any other value draws nothing.
		if (check != 0) {
			return;
		}
		if (lwd != null) {
			// As with quads, flag bit 2 hides the overlay face.
			if ((lwd.flags & 2) != 0) {
				return;
			}
			// start..end spans the first grid index and startZ..endZ the second. Corners A, B, C
			// and D are (start, startZ), (end, startZ), (end, endZ) and (start, endZ).
			int start = tileSize * tileX;
			int end = tileSize + start;
			int startZ = tileZ * tileSize;
			int endZ = tileSize + startZ;
			int depthA;
			int depthB;
			int depthD;
			int viewX0;
			int viewY0;
			int sx0;
			int sy0;
			int viewX1;
			int viewY1;
			int sx1;
			int sy1;
			int sx2;
			int sy2;
			int viewX3;
			int viewY3;
			int sx3;
			int sy3;
			flat: {
				// Flag bit 1 clear means each corner uses its own height; set means the flat
				// branch below gives all four corners height h1.
				if ((lwd.flags & 1) == 0) {
					int h1 = vertexHeights[tileX][tileZ];
					int h2 = vertexHeights[tileX - -1][tileZ];
					int h3 = vertexHeights[tileX - -1][1 + tileZ];
					int h4 = vertexHeights[tileX][1 + tileZ];
					int depthC;
					// Same rules as drawTexturedFaces: per-corner depth with whole-tile rejection
					// at the near plane, or the fixed depth lastIndex when it is not -1.
					if (lastIndex == -1) {
						depthA = ambientMax + (brightness * start + contrast * h1 + ambient * startZ >> 456890158);
						if (depthA <= world.nearPlane) {
							return;
						}
						depthB = (ambient * startZ + brightness * end - -(h2 * contrast) >> -795052594) + ambientMax;
						if (depthB <= world.nearPlane) {
							return;
						}
						depthC = (h3 * contrast + end * brightness + endZ * ambient >> -700017010) + ambientMax;
						if (depthC <= world.nearPlane) {
							return;
						}
						depthD = ambientMax - -(ambient * endZ + h4 * contrast + start * brightness >> 1198559982);
						if (depthD <= world.nearPlane) {
							return;
						}
					} else {
						depthD = depthC = depthB = depthA = lastIndex;
					}
					viewX0 = shadowLevel + (startZ * tilt + saturation * h1 + tone * start >> 709871310);
					viewY0 = (startZ * gamma + baseShade * start + sharpness * h1 >> 441041646) + detail;
					sx0 = world.focalX * viewX0 / depthA + pass.centerX;
					sy0 = viewY0 * world.focalY / depthA + pass.centerY;
					viewX1 = (tilt * startZ + h2 * saturation + tone * end >> 589759566) + shadowLevel;
					sx1 = viewX1 * world.focalX / depthB + pass.centerX;
					viewY1 = (end * baseShade - -(h2 * sharpness) - -(gamma * startZ) >> -718936882) + detail;
					sy1 = pass.centerY - -(world.focalY * viewY1 / depthB);
					int viewX2 = (endZ * tilt + h3 * saturation + tone * end >> -918643122) + shadowLevel;
					int viewY2 = detail - -(gamma * endZ + (h3 * sharpness + end * baseShade) >> -57562578);
					sx2 = world.focalX * viewX2 / depthC + pass.centerX;
					viewX3 = (h4 * saturation + tone * start - -(endZ * tilt) >> 351997742) + shadowLevel;
					sy2 = viewY2 * world.focalY / depthC + pass.centerY;
					viewY3 = detail - -(gamma * endZ + (sharpness * h4 + start * baseShade) >> -605622930);
					sx3 = world.focalX * viewX3 / depthD + pass.centerX;
					sy3 = pass.centerY - -(viewY3 * world.focalY / depthD);
					if (osb == 0) {
						break flat;
					}
				}
				int h1 = vertexHeights[tileX][tileZ];
				int depthC;
				if (lastIndex == -1) {
					int hz = contrast * h1;
					depthA = ambientMax + (ambient * startZ + (brightness * start - -hz) >> -1819576754);
					if (depthA <= world.nearPlane) {
						return;
					}
					depthB = ambientMax + (hz + (end * brightness + startZ * ambient) >> -1610797426);
					if (depthB <= world.nearPlane) {
						return;
					}
					depthC = ambientMax + (endZ * ambient + (hz + end * brightness) >> 5793806);
					if (depthC <= world.nearPlane) {
						return;
					}
					depthD = ambientMax - -(hz + brightness * start - -(endZ * ambient) >> 361777998);
					if (depthD <= world.nearPlane) {
						return;
					}
				} else {
					depthD = depthC = depthB = depthA = lastIndex;
				}
				int hx = h1 * saturation;
				int hy = sharpness * h1;
				viewX0 = (tone * start - -hx - -(startZ * tilt) >> 518434798) + shadowLevel;
				viewY0 = (gamma * startZ + (start * baseShade - -hy) >> 1639006734) + detail;
				sx0 = pass.centerX - -(world.focalX * viewX0 / depthA);
				viewX1 = shadowLevel + (tilt * startZ + (end * tone + hx) >> -1935786450);
				sy0 = pass.centerY - -(world.focalY * viewY0 / depthA);
				viewY1 = (startZ * gamma + hy + end * baseShade >> -476884178) + detail;
				sx1 = pass.centerX - -(world.focalX * viewX1 / depthB);
				sy1 = pass.centerY - -(world.focalY * viewY1 / depthB);
				int viewX2 = shadowLevel - -(tone * end - (-hx + -(endZ * tilt)) >> 1726019694);
				int viewY2 = detail - -(gamma * endZ + (hy + baseShade * end) >> 1109506830);
				sx2 = viewX2 * world.focalX / depthC + pass.centerX;
				viewX3 = (endZ * tilt + (hx + tone * start) >> -654554962) + shadowLevel;
				sy2 = world.focalY * viewY2 / depthC + pass.centerY;
				viewY3 = (endZ * gamma + baseShade * start - -hy >> -43877586) + detail;
				sx3 = pass.centerX + world.focalX * viewX3 / depthD;
				sy3 = world.focalY * viewY3 / depthD + pass.centerY;
			}
			// Back-face test for triangle C-D-B. Unlike drawTexturedFaces, this path applies no
			// fog.
			if ((sx2 - sx3) * (sy1 - sy3) - (sx1 - sx3) * (sy2 - sy3) > 0) {
				pass.clipEdges = sx2 < 0 || sx3 < 0 || sx1 < 0 || pass.maxX < sx2 || sx3 > pass.maxX || pass.maxX < sx1;
				// Textured overlays map the texture with the view coordinates of corners A, B and
				// D as anchors, for both triangles.
				if (lwd.texture >= 0) {
					if (hasFlag(world.textureSource.getDefinition(-126, lwd.texture).blendType)) {
						pass.alpha = 100;
					}
					pass.fillTextured(sy2, sy3, sy1, sx2, sx3, sx1, 65535 & lwd.colour2, 65535 & lwd.colour3, lwd.colour1 & 65535, viewX0, viewX1, viewX3, viewY0, viewY1, viewY3, depthA, depthB, depthD, lwd.texture);
					// Alpha is reset right after each masked fill so the HSL and later fills are
					// not blended.
					pass.alpha = 0;
					if (osb != 0) {
						pass.fillHsl(sy2, sy3, sy1, sx2, sx3, sx1, lwd.colour2 & 65535, lwd.colour3 & 65535, 65535 & lwd.colour1);
					}
				} else {
					pass.fillHsl(sy2, sy3, sy1, sx2, sx3, sx1, lwd.colour2 & 65535, lwd.colour3 & 65535, 65535 & lwd.colour1);
				}
			}
			// Second triangle A-B-D; an untextured face ends here with its HSL fill.
			if (-((sy0 - sy1) * (sx3 - sx1)) + (sx0 - sx1) * (sy3 - sy1) > 0) {
				pass.clipEdges = sx0 < 0 || sx1 < 0 || sx3 < 0 || pass.maxX < sx0 || pass.maxX < sx1 || pass.maxX < sx3;
				if (lwd.texture < 0) {
					pass.fillHsl(sy0, sy1, sy3, sx0, sx1, sx3, 65535 & lwd.colour0, lwd.colour1 & 65535, 65535 & lwd.colour3);
					return;
				}
				if (hasFlag(world.textureSource.getDefinition(check ^ -126, lwd.texture).blendType)) {
					pass.alpha = 100;
				}
				pass.fillTextured(sy0, sy1, sy3, sx0, sx1, sx3, lwd.colour0 & 65535, lwd.colour1 & 65535, lwd.colour3 & 65535, viewX0, viewX1, viewX3, viewY0, viewY1, viewY3, depthA, depthB, depthD, lwd.texture);
				pass.alpha = 0;
			}
			return;
		}
		// Shaped form, used only when the cell has no overlay face.
		ShapeData shape = faceGrid[tileX][tileZ];
		if (shape != null) {
			project: {
				// Fixed-depth projection needs no near-plane test because every vertex shares
				// lastIndex as depth.
				if (lastIndex != -1) {
					for (int v = 0; osb != 0 && v == 0 || v < shape.vertexCount; v++) {
						int vx = shape.vertexX[v] - -(tileX << shift);
						short vy = shape.vertexY[v];
						int vz = shape.vertexZ[v] - -(tileZ << shift);
						int worldY = (vz * gamma + vx * baseShade + vy * sharpness >> -1076217874) + detail;
						int worldX = (vz * tilt + vy * saturation + vx * tone >> -1881059762) + shadowLevel;
						xs[v] = world.focalX * worldX / lastIndex + pass.centerX;
						ys[v] = worldY * world.focalY / lastIndex + pass.centerY;
					}
					if (osb == 0) {
						break project;
					}
				}
				for (int v = 0; osb != 0 && v == 0 || v < shape.vertexCount; v++) {
					int vx = shape.vertexX[v] - -(tileX << shift);
					short vy = shape.vertexY[v];
					int vz = shape.vertexZ[v] - -(tileZ << shift);
					int z = (ambient * vz + (vy * contrast + brightness * vx) >> 946450990) + ambientMax;
					// Per-vertex depth: one vertex at or before the near plane drops the whole
					// shape, leaving the xs and ys entries written so far.
					if (z <= world.nearPlane) {
						return;
					}
					int worldY = (vz * gamma + (vy * sharpness + baseShade * vx) >> 1420123918) + detail;
					int worldX = (tilt * vz + (saturation * vy + tone * vx) >> -1488452402) + shadowLevel;
					xs[v] = pass.centerX + world.focalX * worldX / z;
					ys[v] = world.focalY * worldY / z + pass.centerY;
				}
			}
			// Untextured shapes index their corners through faceA, faceB and faceC, unlike
			// drawTexturedFaces, which packs three vertices per face.
			if (shape.faceTextures == null) {
				for (int f = 0; osb != 0 && f == 0 || f < shape.faceCount; f++) {
					short a = shape.faceA[f];
					short b = shape.faceB[f];
					short c = shape.faceC[f];
					int x1 = xs[a];
					int x2 = xs[b];
					int x3 = xs[c];
					int y1 = ys[a];
					int y2 = ys[b];
					int y3 = ys[c];
					if (-((y1 - y2) * (x3 - x2)) + (x1 - x2) * (y3 - y2) > 0) {
						int color = shape.faceColours[f];
						// A face colour of -1 marks a face that is not drawn.
						if (color != -1) {
							pass.clipEdges = x1 < 0 || x2 < 0 || x3 < 0 || pass.maxX < x1 || x2 > pass.maxX || pass.maxX < x3;
							pass.fillHsl(y1, y2, y3, x1, x2, x3, MidiSynth.mixVolume(color, 127, shape.vertexLight[a]), MidiSynth.mixVolume(color, 127, shape.vertexLight[b]), MidiSynth.mixVolume(color, 127, shape.vertexLight[c]));
						}
					}
				}
				return;
			}
			// Texture anchors come from the tile's corners (start, startZ), (end, startZ) and
			// (start, endZ) at grid heights, not from the shape's own vertices.
			int h1 = vertexHeights[tileX][tileZ];
			int h2 = vertexHeights[tileX - -1][tileZ];
			int h3 = vertexHeights[tileX][1 + tileZ];
			int start = tileX * tileSize;
			int end = tileSize + start;
			int startZ = tileSize * tileZ;
			int endZ = tileSize + startZ;
			// texture anchor points at three corners of the tile
			int texX0 = shadowLevel + (tilt * startZ + h1 * saturation + start * tone >> -574100754);
			int texY0 = detail - -(gamma * startZ + (baseShade * start + sharpness * h1) >> -626350162);
			int texZ0 = (contrast * h1 + brightness * start - -(startZ * ambient) >> -350499922) + ambientMax;
			int texX1 = shadowLevel + (startZ * tilt + (tone * end - -(saturation * h2)) >> 1229248590);
			int texY1 = (startZ * gamma + (end * baseShade - -(h2 * sharpness)) >> -2027701938) + detail;
			int texZ1 = ambientMax + (end * brightness - -(h2 * contrast) + startZ * ambient >> 1000148270);
			int texX2 = shadowLevel + (endZ * tilt + tone * start + h3 * saturation >> -856713010);
			int texY2 = detail - -(sharpness * h3 + (start * baseShade - -(endZ * gamma)) >> 1078544590);
			int texZ2 = ambientMax + (brightness * start - -(contrast * h3) + ambient * endZ >> 123757806);
			for (int p = 0; osb != 0 && p == 0 || p < shape.faceCount; p++) {
				short a = shape.faceA[p];
				short b = shape.faceB[p];
				short c = shape.faceC[p];
				int x1 = xs[a];
				int x2 = xs[b];
				int x3 = xs[c];
				int y1 = ys[a];
				int y2 = ys[b];
				int y3 = ys[c];
				face: if (-((x3 - x2) * (y1 - y2)) + (y3 - y2) * (x1 - x2) > 0) {
					pass.clipEdges = x1 < 0 || x2 < 0 || x3 < 0 || pass.maxX < x1 || pass.maxX < x2 || x3 > pass.maxX;
					short pw = shape.faceTextures[p];
					// An untextured face inside a textured shape uses its HSL colour, or is
					// skipped when that colour is -1.
					if (pw == -1) {
						int shadeIdx = shape.faceColours[p];
						if (shadeIdx == -1) {
							break face;
						}
						pass.fillHsl(y1, y2, y3, x1, x2, x3, MidiSynth.mixVolume(shadeIdx, 127, shape.vertexLight[a]), MidiSynth.mixVolume(shadeIdx, 127, shape.vertexLight[b]), MidiSynth.mixVolume(shadeIdx, 127, shape.vertexLight[c]));
						if (osb == 0) {
							break face;
						}
					}
					// The textured fill takes the per-vertex light as its shade values, and alpha
					// goes back to 0 after each face.
					if (hasFlag(world.textureSource.getDefinition(check - 120, pw).blendType)) {
						pass.alpha = 100;
					}
					pass.fillTextured(y1, y2, y3, x1, x2, x3, shape.vertexLight[a], shape.vertexLight[b], shape.vertexLight[c], texX0, texX1, texX2, texY0, texY1, texY2, texZ0, texZ1, texZ2, pw);
					pass.alpha = 0;
				}
			}
		}
	}

	/**
	 * Hands every argument unchanged to TerrainTile; this class declares no instance fields of its
	 * own.
	 */
	ModelRenderer(SoftwareRenderer2 toolkit, int scale, int flags, int sizeX, int sizeZ, int[][] heights, int[][] lightness, int tileUnits) {
		super(toolkit, scale, flags, sizeX, sizeZ, heights, lightness, tileUnits);
	}

}
