/**
 * Sorts a model's faces and optional sprites into depth buckets and draws them from the highest
 * bucket index down through a per-thread PassState, with near-plane clipping, fog shading and
 * textured overlay polygons. bindRenderContext must run first, because it takes the pass state and
 * every sort buffer from the RenderBuffers returned for the thread. prepareDraw then copies the
 * pass state's extents into renderContext. drawFaces culls back faces and buckets each remaining
 * face by the mean depth of its corners and each sprite by its depth, then draws the buckets
 * either directly or after regrouping entries by face type. Faces go to drawFlatTriangle, which
 * sends faces marked as crossing the near plane to clipAndDrawTriangle, or to drawShadedTriangle,
 * which adds a fog factor per corner. finishRender drops the pass state, while combine and
 * createCopy build or pick renderer instances.
 */
final class TriangleRenderer extends Model4 {

    // State
    private PassState state2;
    // Sort buffers taken from the bound thread's RenderBuffers (bindRenderContext).
    private int[] depthTemp;
    /**
     * Inline part of each depth bucket: up to 64 entries per bucket, each either a face index or
     * an encoded sprite, with faceOffset counting them.
     */
    private int[][] vertexLinks;
    /**
     * Length of each overflow list in groupFaces; a list's length is reset to 0 when a bucket
     * claims it.
     */
    private int[] screenY;
    /**
     * Overflow lists, up to 512 of them, each attached to one bucket whose 64 inline entries are
     * already full.
     */
    private int[][] groupFaces;
    /**
     * Number of entries of each of the 12 types, also used as the append position while
     * regrouping.
     */
    private int[] faceTexture;
    /**
     * Entries regrouped by type, each list in the order the buckets were walked.
     */
    private int[][] groupLinks;
    /**
     * Bucket of each type 11 entry, at the same position as the entry in groupLinks[11];
     * faceIndexA plays the same part for type 10.
     */
    private int[] faceIndexB;
    /**
     * Sum of the buckets of each type below 10, later divided into the means that decide where
     * type 10 and 11 entries are drawn.
     */
    private int[] depthSum;

    // Prepare the State
    final void prepareDraw() {
        // Copies state2.height into renderContext.maxX, the right-hand limit that drawFaces and
        // clipAndDrawTriangle test screen X against, and the origin used to project near-plane
        // crossings; state2 must already be set by bindRenderContext, or this throws a
        // NullPointerException.
        renderContext.maxX = state2.height;
        renderContext.originX = state2.originX;
        renderContext.originY = state2.originY;
    }

    // Constructors
    private TriangleRenderer(SoftwareRenderer2 toolkit, TriangleRenderer[] parts) {
        // Builds a renderer from several parts; combine reaches it only when the array does not
        // hold exactly one non-null part, and the array is passed to Model4 as it is.
        super(toolkit, parts);
    }

    // Draw a Triangle
    private final void drawFlatTriangle(int face) {
        // drawFaces sets faceVisible only for kept faces with a corner whose screen X is the -5000
        // marker, so true here sends the face to the near-plane clipper instead of the cached
        // screen coordinates.
        if(faceVisible[face]) {
            clipAndDrawTriangle(face);
        } else {
            // Every path below uses the cached screen coordinates of the three corners, passing
            // the Y values before the X values to the pass state.
            int vertexA = faceVertexA[face];
            int vertexB = faceVertexB[face];
            int vertexC = faceVertexC[face];
            // clipFlags was filled by drawFaces from the corners' screen X, so the rasteriser
            // clips only faces that reach past either side.
            state2.clipEdges = clipFlags[face];
            // Only the low byte of a transparency entry is used; without a transparency array
            // every face is drawn with alpha 0.
            if(faceTransparency == null) {
                state2.alpha = 0;
            } else {
                state2.alpha = faceTransparency[face] & 255;
            }

            // A face is textured only when faceTextures exists and its entry is not -1; every
            // other face falls through to the flat or Gouraud fill below.
            if(faceTextures != null && faceTextures[face] != -1) {
                int texA;
                int texB;
                int texC;
                // Texture space normally comes from the face's own corners, but a mapping entry
                // other than -1 selects, by its low byte, a group whose three vertices from
                // textureVertexP, textureVertexM and textureVertexN supply the view coordinates
                // instead.
                if(faceTextureMapping != null && faceTextureMapping[face] != -1) {
                    int group = faceTextureMapping[face] & 255;
                    texA = textureVertexP[group];
                    texB = textureVertexM[group];
                    texC = textureVertexN[group];
                } else {
                    texA = vertexA;
                    texB = vertexB;
                    texC = vertexC;
                }

                // faceColorC of -1 marks a single-colour face, so faceColorA is passed for all
                // three corners.
                if(faceColorC[face] == -1) {
                    state2.drawTextured(screenYCache[vertexA], screenYCache[vertexB], screenYCache[vertexC], screenXCache[vertexA], screenXCache[vertexB], screenXCache[vertexC], faceColorA[face], faceColorA[face], faceColorA[face], viewX[texA], viewX[texB], viewX[texC], viewY[texA], viewY[texB], viewY[texC], viewZ[texA], viewZ[texB], viewZ[texC], faceTextures[face]);
                } else {
                    state2.drawTextured(screenYCache[vertexA], screenYCache[vertexB], screenYCache[vertexC], screenXCache[vertexA], screenXCache[vertexB], screenXCache[vertexC], faceColorA[face], faceColorB[face], faceColorC[face], viewX[texA], viewX[texB], viewX[texC], viewY[texA], viewY[texB], viewY[texC], viewZ[texA], viewZ[texB], viewZ[texC], faceTextures[face]);
                }
            } else if(faceColorC[face] == -1) {
                // A single-colour face is filled with the indexTable entry for the 16-bit colour
                // of faceColorA, while the Gouraud branch below passes the three masked 16-bit
                // colours themselves, so the two fills receive values of different kinds.
                state2.drawFlat(screenYCache[vertexA], screenYCache[vertexB], screenYCache[vertexC], screenXCache[vertexA], screenXCache[vertexB], screenXCache[vertexC], MapSceneLoader.indexTable[faceColorA[face] & '\uffff']);
            } else {
                state2.drawGouraud(screenYCache[vertexA], screenYCache[vertexB], screenYCache[vertexC], screenXCache[vertexA], screenXCache[vertexB], screenXCache[vertexC], faceColorA[face] & '\uffff', faceColorB[face] & '\uffff', faceColorC[face] & '\uffff');
            }
        }
    }

    // Combine Models
    static final TriangleRenderer combine(SoftwareRenderer toolkit, TriangleRenderer[] parts) {
        // Counts the non-null parts and remembers the last one seen.
        int count = 0;
        TriangleRenderer first = null;

        for(int i = 0; i < parts.length; ++i) {
            if(parts[i] != null) {
                ++count;
                first = parts[i];
            }
        }

        // With exactly one non-null part that same instance is returned and no new renderer is
        // built; for example {null, m, null} yields m itself.
        if(count == 1) {
            return first;
        } else {
            // No non-null parts, or two or more, both build a new combined renderer from the whole
            // array, null slots included.
            return new TriangleRenderer(toolkit, parts);
        }
    }

    final void setupDraw(int time) {
        // evenPass is true for even time values, so it alternates from one step of time to the
        // next; secondPass is cleared for the new pass.
        state2.evenPass = (time & 1) == 0;
        state2.secondPass = false;
    }

    // Render
    final void drawFaces(boolean clipNear, boolean shaded, int depthOffset, int maxDepth, boolean withSprites, int spriteCount) {
        int shift;
        // Buckets are indexed by depth; with maxDepth 1000 there are 1002 buckets and shift stays
        // 0, so each depth unit gets its own bucket.
        int bucketCount = maxDepth + 2;
        // Bucket storage has 2200 slots, so a larger range is compressed by shifting depths right,
        // and bucketCount is recomputed from the shifted maximum.
        if(bucketCount > 2200) {
            // The shift depends on MathUtil.bitLength of maxDepth and on Model4.depthRange; faces
            // and sprites are all shifted by the same amount, so their depth order holds apart
            // from entries merged into one bucket.
            shift = 1 + MathUtil.bitLength(maxDepth, 36161) - Model4.depthRange;
            bucketCount = (maxDepth >> shift) + 2;
        } else {
            shift = 0;
        }

        // All 2200 counters are cleared rather than only bucketCount of them, since sprite entries
        // may go into any bucket below 2200.
        for(int bucket = 0; bucket < 2200; ++bucket) {
            faceOffset[bucket] = 0;
        }

        // Buckets holding more than 64 entries spill into one of 512 overflow lists
        int overflowCount = 0;
        // Each textured entry names its face through sizeD; storing the entry's index there lets
        // the cull test and the draw loops find a face's entry without searching.
        if(texturedFaces != null) {
            for(int i = 0; i < textureCount; ++i) {
                AppearanceSpec spec = texturedFaces[i];
                // faceSpriteIndex maps a face index to its entry in texturedFaces. The readers treat -1 as
                // "no textured entry".
                faceSpriteIndex[spec.sizeD] = i;
            }
        }

        for(int face = 0; face < faceCount; ++face) {
            // Faces whose faceColorC is -2 are never bucketed, so none of the draw loops ever sees
            // them.
            if(faceColorC[face] != -2) {
                int vertexA = faceVertexA[face];
                int vertexB = faceVertexB[face];
                int vertexC = faceVertexC[face];
                int xA = screenXCache[vertexA];
                int xB = screenXCache[vertexB];
                int xC = screenXCache[vertexC];
                // A corner X of -5000 is a marker value; when clipNear is set and any corner
                // carries it, facing is decided from view-space positions instead of the
                // screen-space test below, and the face is later drawn through
                // clipAndDrawTriangle.
                if(clipNear && (xA == -5000 || xB == -5000 || xC == -5000)) {
                    int viewXA = viewX[vertexA];
                    int viewXB = viewX[vertexB];
                    int viewXC = viewX[vertexC];
                    int viewYA = viewY[vertexA];
                    int viewYB = viewY[vertexB];
                    int viewYC = viewY[vertexC];
                    int viewZA = viewZ[vertexA];
                    int viewZB = viewZ[vertexB];
                    int viewZC = viewZ[vertexC];
                    // The differences are the two edges leaving corner B; the test that follows
                    // dots B's position with the cross product of (A - B) and (C - B), and only a
                    // positive result keeps the face.
                    int abX = viewXA - viewXB;
                    int cbX = viewXC - viewXB;
                    int abY = viewYA - viewYB;
                    int cbY = viewYC - viewYB;
                    int abZ = viewZA - viewZB;
                    int cbZ = viewZC - viewZB;
                    // Back-face test in view space for faces crossing the near plane
                    if(viewXB * (abY * cbZ - abZ * cbY) + viewYB * (abZ * cbX - abX * cbZ) + viewZB * (abX * cbY - abY * cbX) > 0) {
                        // Marking the face visible routes it through clipAndDrawTriangle when
                        // drawn; its clipFlags entry is left as it is because the clipper works
                        // out its own clip state.
                        faceVisible[face] = true;
                        // The bucket is the integer mean of the three corner depths, shifted;
                        // depths 30, 31 and 35 give 96 / 3 = 32, which is bucket 32 with shift 0
                        // or bucket 16 with shift 1.
                        int bucket = (depthTemp[vertexA] + depthTemp[vertexB] + depthTemp[vertexC]) / 3 >> shift;
                        // Each bucket keeps its first 64 entries inline in vertexLinks, and
                        // faceOffset counts them while the count is below 64.
                        if(faceOffset[bucket] < 64) {
                            vertexLinks[bucket][faceOffset[bucket]++] = face;
                        } else {
                            int slot = faceOffset[bucket];
                            // A counter of exactly 64 means the inline list is full and no
                            // overflow list is attached yet; the next entry claims list
                            // overflowCount and stores 65 plus that number in faceOffset, so 70
                            // entries in a fresh bucket end with 64 inline, 6 in list 0 and a
                            // faceOffset of 65.
                            if(slot == 64) {
                                // Once all 512 overflow lists are claimed, further entries for a
                                // full bucket without a list are dropped and those faces are not
                                // drawn.
                                if(overflowCount != 512) {
                                    screenY[overflowCount] = 0;
                                    faceOffset[bucket] = slot = 65 + overflowCount++;
                                    slot -= 65;
                                    groupFaces[slot][screenY[slot]++] = face;
                                }
                            } else {
                                // A counter above 64 already names its overflow list as the
                                // counter minus 65, and screenY holds that list's length.
                                slot -= 65;
                                groupFaces[slot][screenY[slot]++] = face;
                            }
                        }
                    }
                } else if(faceSpriteIndex[face] != -1 || (xA - xB) * (screenYCache[vertexC] - screenYCache[vertexB]) - (screenYCache[vertexA] - screenYCache[vertexB]) * (xC - xB) > 0) {
                    // Other faces are kept when they have a textured entry, whatever their facing,
                    // or when the screen-space cross product of (A - B) and (C - B) is positive; A
                    // (10,0), B (0,0), C (0,10) gives 10*10 - 0*0 = 100 and is kept, while
                    // swapping A and C gives -100 and is culled.
                    faceVisible[face] = false;
                    // clipFlags records whether any corner's X falls outside
                    // 0..renderContext.maxX. It is copied into state2.clipEdges when the face is
                    // drawn.
                    if(xA >= 0 && xB >= 0 && xC >= 0 && xA <= renderContext.maxX && xB <= renderContext.maxX && xC <= renderContext.maxX) {
                        clipFlags[face] = false;
                    } else {
                        clipFlags[face] = true;
                    }

                    // Bucketing here matches the near-plane branch above and shares the same
                    // overflow lists and the same 512-list limit.
                    int bucket = (depthTemp[vertexA] + depthTemp[vertexB] + depthTemp[vertexC]) / 3 >> shift;
                    if(faceOffset[bucket] < 64) {
                        vertexLinks[bucket][faceOffset[bucket]++] = face;
                    } else {
                        int slot = faceOffset[bucket];
                        if(slot == 64) {
                            if(overflowCount != 512) {
                                screenY[overflowCount] = 0;
                                faceOffset[bucket] = slot = 65 + overflowCount++;
                                slot -= 65;
                                groupFaces[slot][screenY[slot]++] = face;
                            }
                        } else {
                            slot -= 65;
                            groupFaces[slot][screenY[slot]++] = face;
                        }
                    }
                }
            }
        }

        // Sprites are stored in the buckets as (index + 1) << 16
        if(withSprites) {
            for(int sprite = 0; sprite < spriteCount; ++sprite) {
                // A sprite's bucket is its stored depth less depthOffset, shifted like the faces,
                // so sprites interleave with faces of similar depth; Java evaluates the
                // subtraction before the shift.
                int bucket = spriteDepth[sprite] - depthOffset >> shift;
                // Sprites whose bucket falls outside 0..2199 are skipped and never drawn.
                if(bucket >= 0 && bucket < 2200) {
                    if(faceOffset[bucket] < 64) {
                        // The entry is (sprite + 1) << 16, so sprite 0 becomes 65536 and sprite 2
                        // becomes 196608; the draw loops tell faces from sprites by comparing with
                        // 65536 and decode sprites as (entry >> 16) - 1.
                        vertexLinks[bucket][faceOffset[bucket]++] = sprite + 1 << 16;
                    } else {
                        int slot = faceOffset[bucket];
                        if(slot == 64) {
                            // When no overflow list is free the sprite is dropped, and continue
                            // skips the store below.
                            if(overflowCount == 512) {
                                continue;
                            }

                            screenY[overflowCount] = 0;
                            faceOffset[bucket] = slot = 65 + overflowCount++;
                        }

                        slot -= 65;
                        groupFaces[slot][screenY[slot]++] = sprite + 1 << 16;
                    }
                }
            }
        }

        // Without face types the buckets are drawn straight from the highest index down to 0, so
        // entries in higher buckets are painted first and can be covered by those in lower ones.
        if(faceTypes == null) {
            // With no sprites and no textured entries every bucket entry is a face index, so the
            // loops below skip the sprite and textured checks.
            if(!withSprites && texturedFaces == null) {
                if(shaded) {
                    for(int bucket = bucketCount - 1; bucket >= 0; --bucket) {
                        int count = faceOffset[bucket];
                        if(count > 0) {
                            int limit = count > 64?64:count;
                            int[] entries = vertexLinks[bucket];

                            for(int i = 0; i < limit; ++i) {
                                drawShadedTriangle(entries[i]);
                            }
                        }

                        // A count above 64 means the inline 64 were drawn and the rest sit in
                        // overflow list count minus 65, so a counter of 65 maps to list 0.
                        if(count > 64) {
                            int slot = faceOffset[bucket] - 64 - 1;
                            int[] entries = groupFaces[slot];

                            for(int i = 0; i < screenY[slot]; ++i) {
                                drawShadedTriangle(entries[i]);
                            }
                        }
                    }

                    return;
                }

                // Unshaded variant of the loop above: each face goes through drawFlatTriangle,
                // which also handles near-plane clipping.
                for(int bucket = bucketCount - 1; bucket >= 0; --bucket) {
                    int count = faceOffset[bucket];
                    if(count > 0) {
                        int limit = count > 64?64:count;
                        int[] entries = vertexLinks[bucket];

                        for(int i = 0; i < limit; ++i) {
                            drawFlatTriangle(entries[i]);
                        }
                    }

                    if(count > 64) {
                        int slot = faceOffset[bucket] - 64 - 1;
                        int[] entries = groupFaces[slot];

                        for(int i = 0; i < screenY[slot]; ++i) {
                            drawFlatTriangle(entries[i]);
                        }
                    }
                }

                return;
            }

            // Shaded drawing with sprites or textured entries: sprite entries are skipped, a face
            // is drawn only when it has no textured entry or that entry is not hidden, and no
            // overlay polygons are drawn on this path.
            if(shaded) {
                for(int bucket = bucketCount - 1; bucket >= 0; --bucket) {
                    int count = faceOffset[bucket];
                    if(count > 0) {
                        int limit = count > 64?64:count;
                        int[] entries = vertexLinks[bucket];

                        for(int i = 0; i < limit; ++i) {
                            int entry = entries[i];
                            // Values below 65536 are face indices; sprite entries start at 65536.
                            if(entry < 65536) {
                                int texIndex = faceSpriteIndex[entry];
                                // texIndex -1 means the face has no textured entry and is drawn;
                                // otherwise the entry's isHidden flag decides.
                                if(texIndex == -1 || !texturedFaces[texIndex].isHidden) {
                                    drawShadedTriangle(entry);
                                }
                            }
                        }
                    }

                    if(count > 64) {
                        int slot = faceOffset[bucket] - 64 - 1;
                        int[] entries = groupFaces[slot];

                        for(int i = 0; i < screenY[slot]; ++i) {
                            int entry = entries[i];
                            if(entry < 65536) {
                                int texIndex = faceSpriteIndex[entry];
                                if(texIndex == -1 || !texturedFaces[texIndex].isHidden) {
                                    drawShadedTriangle(entry);
                                }
                            }
                        }
                    }
                }

                return;
            }

            // Unshaded drawing with sprites or textured entries: faces, textured overlays and
            // sprites are drawn interleaved in bucket order.
            for(int bucket = bucketCount - 1; bucket >= 0; --bucket) {
                int count = faceOffset[bucket];
                if(count > 0) {
                    int limit = count > 64?64:count;
                    int[] entries = vertexLinks[bucket];

                    for(int i = 0; i < limit; ++i) {
                        int entry = entries[i];
                        if(entry < 65536) {
                            int texIndex = faceSpriteIndex[entry];
                            // A face with a textured entry draws its triangle unless the entry is
                            // hidden, then draws the overlay polygon in either case, so a hidden
                            // entry still shows its polygon.
                            if(texIndex != -1) {
                                AppearanceSpec spec = texturedFaces[texIndex];
                                ProjectedVertex projected = projectedVerts[texIndex];
                                if(!spec.isHidden) {
                                    drawFlatTriangle(entry);
                                }

                                // The polygon call takes position, depth, size, rotation and
                                // colour from the ProjectedVertex and the style values from the
                                // AppearanceSpec, with styleK masked to 16 bits.
                                renderer.drawPolygon(projected.screenX, projected.screenY, projected.depth, projected.screenWidth, projected.screenHeight, projected.rotation, spec.styleK & '\uffff', projected.colour, spec.colorB, spec.styleJ);
                            } else {
                                drawFlatTriangle(entries[i]);
                            }
                        } else {
                            // Decodes the sprite number from the high bits: 196608 >> 16 is 3,
                            // less 1 gives sprite 2.
                            int spriteIndex = (entry >> 16) - 1;
                            ZoomLevels sprite = sprites[spriteIndex];
                            int depth = spriteDepth[spriteIndex];
                            // A depth of 0 is raised to 1 so the size division below cannot divide
                            // by zero.
                            if(depth == 0) {
                                depth = 1;
                            }

                            // The size passed to drawEntity is the sprite's mark times focalX,
                            // shifted down 12 bits and divided by depth, so it shrinks as depth
                            // grows; mark 4096, focalX 512 and depth 256 give 512 / 256 = 2.
                            renderer.drawEntity(sprite, spriteScreenX[spriteIndex], spriteScreenY[spriteIndex], depth, (sprite.mark * renderer.focalX >> 12) / depth);
                        }
                    }
                }

                if(count > 64) {
                    int slot = faceOffset[bucket] - 64 - 1;
                    int[] entries = groupFaces[slot];

                    for(int i = 0; i < screenY[slot]; ++i) {
                        int entry = entries[i];
                        if(entry < 65536) {
                            int texIndex = faceSpriteIndex[entry];
                            if(texIndex != -1) {
                                AppearanceSpec spec = texturedFaces[texIndex];
                                ProjectedVertex projected = projectedVerts[texIndex];
                                if(!spec.isHidden) {
                                    drawFlatTriangle(entry);
                                }

                                renderer.drawPolygon(projected.screenX, projected.screenY, projected.depth, projected.screenWidth, projected.screenHeight, projected.rotation, spec.styleK & '\uffff', projected.colour, spec.colorB, spec.styleJ);
                            } else {
                                drawFlatTriangle(entries[i]);
                            }
                        } else {
                            int spriteIndex = (entry >> 16) - 1;
                            ZoomLevels sprite = sprites[spriteIndex];
                            int depth = spriteDepth[spriteIndex];
                            if(depth == 0) {
                                depth = 1;
                            }

                            renderer.drawEntity(sprite, spriteScreenX[spriteIndex], spriteScreenY[spriteIndex], depth, (sprite.mark * renderer.focalX >> 12) / depth);
                        }
                    }
                }
            }

            return;
        }

        // With face types, entries are first regrouped into twelve per-type lists, so the counters
        // and depth sums are reset before they are filled again.
        for(int type = 0; type < 12; ++type) {
            faceTexture[type] = 0;
            depthSum[type] = 0;
        }

        // Sort entries by face type; types 10 and 11 keep their bucket per entry
        if(withSprites) {
            // Buckets are walked from the highest index down, so each per-type list is filled in
            // drawing order and the buckets recorded for types 10 and 11 never increase along
            // their lists.
            for(int bucket = bucketCount - 1; bucket >= 0; --bucket) {
                int count = faceOffset[bucket];
                if(count > 0) {
                    int limit;
                    if(count > 64) {
                        limit = 64;
                    } else {
                        limit = count;
                    }

                    int[] entries = vertexLinks[bucket];

                    for(int i = 0; i < limit; ++i) {
                        int entry = entries[i];
                        if(entry < 65536) {
                            // Faces take their type from faceTypes; the type indexes the twelve
                            // lists directly, so it has to lie in 0..11.
                            byte type = faceTypes[entry];
                            int position = faceTexture[type]++;
                            groupLinks[type][position] = entry;
                            // Types 0 to 9 only add their bucket to depthSum for the means below;
                            // types 10 and 11 store each entry's bucket in faceIndexA or
                            // faceIndexB at the entry's own position, for the merge that follows.
                            if(type < 10) {
                                depthSum[type] += bucket;
                            } else if(type == 10) {
                                this.faceIndexA[position] = bucket;
                            } else {
                                faceIndexB[position] = bucket;
                            }
                        } else {
                            // Sprite entries take their type from the mode of the decoded sprite's
                            // ZoomLevels.
                            byte type = sprites[(entry >> 16) - 1].mode;
                            int position = faceTexture[type]++;
                            groupLinks[type][position] = entry;
                            if(type < 10) {
                                depthSum[type] += bucket;
                            } else if(type == 10) {
                                this.faceIndexA[position] = bucket;
                            } else {
                                faceIndexB[position] = bucket;
                            }
                        }
                    }
                }

                if(count > 64) {
                    int slot = faceOffset[bucket] - 64 - 1;
                    int[] entries = groupFaces[slot];

                    for(int i = 0; i < screenY[slot]; ++i) {
                        int entry = entries[i];
                        if(entry < 65536) {
                            byte type = faceTypes[entry];
                            int position = faceTexture[type]++;
                            groupLinks[type][position] = entry;
                            if(type < 10) {
                                depthSum[type] += bucket;
                            } else if(type == 10) {
                                this.faceIndexA[position] = bucket;
                            } else {
                                faceIndexB[position] = bucket;
                            }
                        } else {
                            byte type = sprites[(entry >> 16) - 1].mode;
                            int position = faceTexture[type]++;
                            groupLinks[type][position] = entry;
                            if(type < 10) {
                                depthSum[type] += bucket;
                            } else if(type == 10) {
                                this.faceIndexA[position] = bucket;
                            } else {
                                faceIndexB[position] = bucket;
                            }
                        }
                    }
                }
            }
        } else {
            // Without sprites every entry is a face index, so no sprite check is needed.
            for(int bucket = bucketCount - 1; bucket >= 0; --bucket) {
                int count = faceOffset[bucket];
                if(count > 0) {
                    int limit;
                    if(count > 64) {
                        limit = 64;
                    } else {
                        limit = count;
                    }

                    int[] entries = vertexLinks[bucket];

                    for(int i = 0; i < limit; ++i) {
                        int entry = entries[i];
                        byte type = faceTypes[entry];
                        int position = faceTexture[type]++;
                        groupLinks[type][position] = entry;
                        if(type < 10) {
                            depthSum[type] += bucket;
                        } else if(type == 10) {
                            this.faceIndexA[position] = bucket;
                        } else {
                            faceIndexB[position] = bucket;
                        }
                    }
                }

                if(count > 64) {
                    int slot = faceOffset[bucket] - 64 - 1;
                    int[] entries = groupFaces[slot];

                    for(int i = 0; i < screenY[slot]; ++i) {
                        int entry = entries[i];
                        byte type = faceTypes[entry];
                        int position = faceTexture[type]++;
                        groupLinks[type][position] = entry;
                        if(type < 10) {
                            depthSum[type] += bucket;
                        } else if(type == 10) {
                            this.faceIndexA[position] = bucket;
                        } else {
                            faceIndexB[position] = bucket;
                        }
                    }
                }
            }
        }

        // midDepthA is the mean bucket of types 1 and 2 together; type 1 entries in buckets 10 and
        // 20 plus one type 2 entry in bucket 30 give (30 + 30) / 3 = 20, and with no entries of
        // either type it stays 0.
        int midDepthA = 0;
        if(faceTexture[1] > 0 || faceTexture[2] > 0) {
            midDepthA = (depthSum[1] + depthSum[2]) / (faceTexture[1] + faceTexture[2]);
        }

        // midDepthB is the same mean taken over types 3 and 4.
        int midDepthB = 0;
        if(faceTexture[3] > 0 || faceTexture[4] > 0) {
            midDepthB = (depthSum[3] + depthSum[4]) / (faceTexture[3] + faceTexture[4]);
        }

        // midDepthC is the mean taken over types 6 and 8.
        int midDepthC = 0;
        if(faceTexture[6] > 0 || faceTexture[8] > 0) {
            midDepthC = (depthSum[6] + depthSum[8]) / (faceTexture[6] + faceTexture[8]);
        }

        // position, end, list and depths form one cursor that runs through every type 10 entry and
        // then every type 11 entry, highest bucket first within each list.
        int position = 0;
        int end = faceTexture[10];
        int[] list = groupLinks[10];
        int[] depths = this.faceIndexA;
        // When type 10 is empty the cursor starts on type 11 straight away.
        if(position == end) {
            position = 0;
            end = faceTexture[11];
            list = groupLinks[11];
            depths = faceIndexB;
        }

        // nextDepth holds the bucket of the cursor's next entry, or the sentinel -1000 once both
        // lists are used up.
        int nextDepth;
        if(position < end) {
            nextDepth = depths[position];
        } else {
            nextDepth = -1000;
        }

        // Types 0 to 9 are drawn in order, each as a whole; before types 0, 3 and 5 the cursor
        // first draws every pending type 10 or 11 entry whose bucket lies above midDepthA,
        // midDepthB or midDepthC, which places those entries between the type groups by depth.
        for(int type = 0; type < 10; ++type) {
            // Entries of types 10 and 11 that lie behind the group are drawn first
            if(shaded) {
                // The type test lets this loop run only before type 0, and an entry exactly at the
                // mean waits for a later point.
                while(type == 0 && nextDepth > midDepthA) {
                    int entry = list[position++];
                    if(entry < 65536) {
                        int texIndex = faceSpriteIndex[entry];
                        if(texIndex == -1 || !texturedFaces[texIndex].isHidden) {
                            drawShadedTriangle(entry);
                        }
                    }

                    // After the last type 10 entry the cursor moves on to type 11; the list check
                    // stops it from restarting once it is already on type 11.
                    if(position == end && list != groupLinks[11]) {
                        position = 0;
                        end = faceTexture[11];
                        list = groupLinks[11];
                        depths = faceIndexB;
                    }

                    if(position < end) {
                        nextDepth = depths[position];
                    } else {
                        nextDepth = -1000;
                    }
                }

                // Before type 3 the same draining runs with midDepthB as the threshold.
                while(type == 3 && nextDepth > midDepthB) {
                    int entry = list[position++];
                    if(entry < 65536) {
                        int texIndex = faceSpriteIndex[entry];
                        if(texIndex == -1 || !texturedFaces[texIndex].isHidden) {
                            drawShadedTriangle(entry);
                        }
                    }

                    if(position == end && list != groupLinks[11]) {
                        position = 0;
                        end = faceTexture[11];
                        list = groupLinks[11];
                        depths = faceIndexB;
                    }

                    if(position < end) {
                        nextDepth = depths[position];
                    } else {
                        nextDepth = -1000;
                    }
                }

                // Before type 5 the threshold is midDepthC.
                while(type == 5 && nextDepth > midDepthC) {
                    int entry = list[position++];
                    if(entry < 65536) {
                        int texIndex = faceSpriteIndex[entry];
                        if(texIndex == -1 || !texturedFaces[texIndex].isHidden) {
                            drawShadedTriangle(entry);
                        }
                    }

                    if(position == end && list != groupLinks[11]) {
                        position = 0;
                        end = faceTexture[11];
                        list = groupLinks[11];
                        depths = faceIndexB;
                    }

                    if(position < end) {
                        nextDepth = depths[position];
                    } else {
                        nextDepth = -1000;
                    }
                }
            } else {
                // Unshaded variant of the draining loops: faces, textured overlays and sprites are
                // drawn as in the bucket loops.
                while(type == 0 && nextDepth > midDepthA) {
                    int entry = list[position++];
                    if(entry < 65536) {
                        int texIndex = faceSpriteIndex[entry];
                        if(texIndex != -1) {
                            AppearanceSpec spec = texturedFaces[texIndex];
                            ProjectedVertex projected = projectedVerts[texIndex];
                            if(!spec.isHidden) {
                                drawFlatTriangle(entry);
                            }

                            renderer.drawPolygon(projected.screenX, projected.screenY, projected.depth, projected.screenWidth, projected.screenHeight, projected.rotation, spec.styleK & '\uffff', projected.colour, spec.colorB, spec.styleJ);
                        } else {
                            drawFlatTriangle(entry);
                        }
                    } else {
                        int spriteIndex = (entry >> 16) - 1;
                        ZoomLevels sprite = sprites[spriteIndex];
                        int depth = spriteDepth[spriteIndex];
                        if(depth == 0) {
                            depth = 1;
                        }

                        renderer.drawEntity(sprite, spriteScreenX[spriteIndex], spriteScreenY[spriteIndex], depth, (sprite.mark * renderer.focalX >> 12) / depth);
                    }

                    if(position == end && list != groupLinks[11]) {
                        position = 0;
                        end = faceTexture[11];
                        list = groupLinks[11];
                        depths = faceIndexB;
                    }

                    if(position < end) {
                        nextDepth = depths[position];
                    } else {
                        nextDepth = -1000;
                    }
                }

                while(type == 3 && nextDepth > midDepthB) {
                    int entry = list[position++];
                    if(entry < 65536) {
                        int texIndex = faceSpriteIndex[entry];
                        if(texIndex != -1) {
                            AppearanceSpec spec = texturedFaces[texIndex];
                            ProjectedVertex projected = projectedVerts[texIndex];
                            if(!spec.isHidden) {
                                drawFlatTriangle(entry);
                            }

                            renderer.drawPolygon(projected.screenX, projected.screenY, projected.depth, projected.screenWidth, projected.screenHeight, projected.rotation, spec.styleK & '\uffff', projected.colour, spec.colorB, spec.styleJ);
                        } else {
                            drawFlatTriangle(entry);
                        }
                    } else {
                        int spriteIndex = (entry >> 16) - 1;
                        ZoomLevels sprite = sprites[spriteIndex];
                        int depth = spriteDepth[spriteIndex];
                        if(depth == 0) {
                            depth = 1;
                        }

                        renderer.drawEntity(sprite, spriteScreenX[spriteIndex], spriteScreenY[spriteIndex], depth, (sprite.mark * renderer.focalX >> 12) / depth);
                    }

                    if(position == end && list != groupLinks[11]) {
                        position = 0;
                        end = faceTexture[11];
                        list = groupLinks[11];
                        depths = faceIndexB;
                    }

                    if(position < end) {
                        nextDepth = depths[position];
                    } else {
                        nextDepth = -1000;
                    }
                }

                while(type == 5 && nextDepth > midDepthC) {
                    int entry = list[position++];
                    if(entry < 65536) {
                        int texIndex = faceSpriteIndex[entry];
                        if(texIndex != -1) {
                            AppearanceSpec spec = texturedFaces[texIndex];
                            ProjectedVertex projected = projectedVerts[texIndex];
                            if(!spec.isHidden) {
                                drawFlatTriangle(entry);
                            }

                            renderer.drawPolygon(projected.screenX, projected.screenY, projected.depth, projected.screenWidth, projected.screenHeight, projected.rotation, spec.styleK & '\uffff', projected.colour, spec.colorB, spec.styleJ);
                        } else {
                            drawFlatTriangle(entry);
                        }
                    } else {
                        int spriteIndex = (entry >> 16) - 1;
                        ZoomLevels sprite = sprites[spriteIndex];
                        int depth = spriteDepth[spriteIndex];
                        if(depth == 0) {
                            depth = 1;
                        }

                        renderer.drawEntity(sprite, spriteScreenX[spriteIndex], spriteScreenY[spriteIndex], depth, (sprite.mark * renderer.focalX >> 12) / depth);
                    }

                    if(position == end && list != groupLinks[11]) {
                        position = 0;
                        end = faceTexture[11];
                        list = groupLinks[11];
                        depths = faceIndexB;
                    }

                    if(position < end) {
                        nextDepth = depths[position];
                    } else {
                        nextDepth = -1000;
                    }
                }
            }

            // All entries of the current type are drawn in collection order, whatever bucket each
            // came from.
            int typeCount = faceTexture[type];
            int[] typeEntries = groupLinks[type];
            // The per-type loops pick between the same four drawing variants as the bucket loops.
            if(!withSprites && texturedFaces == null) {
                if(shaded) {
                    for(int i = 0; i < typeCount; ++i) {
                        drawShadedTriangle(typeEntries[i]);
                    }
                } else {
                    for(int i = 0; i < typeCount; ++i) {
                        drawFlatTriangle(typeEntries[i]);
                    }
                }
            } else if(shaded) {
                for(int i = 0; i < typeCount; ++i) {
                    int entry = typeEntries[i];
                    if(entry < 65536) {
                        int texIndex = faceSpriteIndex[entry];
                        if(texIndex == -1 || !texturedFaces[texIndex].isHidden) {
                            drawShadedTriangle(entry);
                        }
                    }
                }
            } else {
                for(int i = 0; i < typeCount; ++i) {
                    int entry = typeEntries[i];
                    if(entry < 65536) {
                        int texIndex = faceSpriteIndex[entry];
                        if(texIndex != -1) {
                            AppearanceSpec spec = texturedFaces[texIndex];
                            ProjectedVertex projected = projectedVerts[texIndex];
                            if(!spec.isHidden) {
                                drawFlatTriangle(entry);
                            }

                            renderer.drawPolygon(projected.screenX, projected.screenY, projected.depth, projected.screenWidth, projected.screenHeight, projected.rotation, spec.styleK & '\uffff', projected.colour, spec.colorB, spec.styleJ);
                        } else {
                            drawFlatTriangle(entry);
                        }
                    } else {
                        int spriteIndex = (entry >> 16) - 1;
                        ZoomLevels sprite = sprites[spriteIndex];
                        int depth = spriteDepth[spriteIndex];
                        if(depth == 0) {
                            depth = 1;
                        }

                        renderer.drawEntity(sprite, spriteScreenX[spriteIndex], spriteScreenY[spriteIndex], depth, (sprite.mark * renderer.focalX >> 12) / depth);
                    }
                }
            }
        }

        // Draw the remaining entries of types 10 and 11
        if(!withSprites && texturedFaces == null) {
            if(shaded) {
                // Runs until nextDepth holds the -1000 sentinel, which is set only once both the
                // type 10 and type 11 lists are used up.
                while(nextDepth != -1000) {
                    drawShadedTriangle(list[position++]);
                    if(position == end && list != groupLinks[11]) {
                        position = 0;
                        list = groupLinks[11];
                        end = faceTexture[11];
                        depths = faceIndexB;
                    }

                    if(position < end) {
                        nextDepth = depths[position];
                    } else {
                        nextDepth = -1000;
                    }
                }

                return;
            }

            while(nextDepth != -1000) {
                drawFlatTriangle(list[position++]);
                if(position == end && list != groupLinks[11]) {
                    position = 0;
                    list = groupLinks[11];
                    end = faceTexture[11];
                    depths = faceIndexB;
                }

                if(position < end) {
                    nextDepth = depths[position];
                } else {
                    nextDepth = -1000;
                }
            }

            return;
        }

        // With sprites or textured entries, leftovers follow the usual shaded rule: sprites are
        // skipped and hidden textured faces are not drawn.
        if(shaded) {
            while(nextDepth != -1000) {
                int entry = list[position++];
                if(entry < 65536) {
                    int texIndex = faceSpriteIndex[entry];
                    if(texIndex == -1 || !texturedFaces[texIndex].isHidden) {
                        drawShadedTriangle(entry);
                    }
                }

                if(position == end && list != groupLinks[11]) {
                    position = 0;
                    list = groupLinks[11];
                    end = faceTexture[11];
                    depths = faceIndexB;
                }

                if(position < end) {
                    nextDepth = depths[position];
                } else {
                    nextDepth = -1000;
                }
            }

            return;
        }

        // Unshaded leftovers draw faces, overlay polygons and sprites exactly as elsewhere.
        while(nextDepth != -1000) {
            int entry = list[position++];
            if(entry < 65536) {
                int texIndex = faceSpriteIndex[entry];
                if(texIndex != -1) {
                    AppearanceSpec spec = texturedFaces[texIndex];
                    ProjectedVertex projected = projectedVerts[texIndex];
                    if(!spec.isHidden) {
                        drawFlatTriangle(entry);
                    }

                    renderer.drawPolygon(projected.screenX, projected.screenY, projected.depth, projected.screenWidth, projected.screenHeight, projected.rotation, spec.styleK & '\uffff', projected.colour, spec.colorB, spec.styleJ);
                } else {
                    drawFlatTriangle(entry);
                }
            } else {
                int spriteIndex = (entry >> 16) - 1;
                ZoomLevels sprite = sprites[spriteIndex];
                int depth = spriteDepth[spriteIndex];
                if(depth == 0) {
                    depth = 1;
                }

                renderer.drawEntity(sprite, spriteScreenX[spriteIndex], spriteScreenY[spriteIndex], depth, (sprite.mark * renderer.focalX >> 12) / depth);
            }

            if(position == end && list != groupLinks[11]) {
                position = 0;
                list = groupLinks[11];
                end = faceTexture[11];
                depths = faceIndexB;
            }

            if(position < end) {
                nextDepth = depths[position];
            } else {
                nextDepth = -1000;
            }
        }
    }

    // Release State
    final void finishRender() {
        // Drops the pass state; every draw path dereferences state2, so bindRenderContext has to
        // run again before any further drawing with this instance.
        state2 = null;
    }

    // Constructors
    TriangleRenderer(SoftwareRenderer2 toolkit) {
        // Builds a renderer from the toolkit alone; createCopy uses it when the requested kind has
        // no fixed model pair.
        super(toolkit);
    }

    TriangleRenderer(SoftwareRenderer2 toolkit, ModelData2 data, int flags, int options, int ambient, int contrast) {
        // Passes the model data, flags, options and the ambient and contrast values to Model4
        // unchanged.
        super(toolkit, data, flags, options, ambient, contrast);
    }

    // Sub Model
    final SceneRenderer createCopy(byte kind, int tag, boolean shared) {
        // Runs bindThreadModels for the calling thread before any of the model fields below are
        // read.
        this.bindThreadModels(Thread.currentThread());
        Model4 primary;
        Model4 secondary;
        // Kinds 1 to 5 each select a fixed pair of existing models as primary and secondary.
        if(kind == 1) {
            primary = linkedModel;
            secondary = sharedModel;
        } else if(kind == 2) {
            primary = mergeModel;
            secondary = copyModel;
        } else if(kind == 3) {
            primary = lastModel;
            secondary = shadowModel;
        } else if(kind == 4) {
            primary = tempModel;
            secondary = animModel;
        } else if(kind == 5) {
            primary = litModel;
            secondary = boundsModel;
        } else {
            // Any other kind, 0 included, creates one fresh renderer that serves as both primary
            // and secondary.
            secondary = primary = new TriangleRenderer(renderer);
        }

        // copyTo receives secondary before primary, and its fourth argument is true for every kind
        // except 0.
        return copyTo(secondary, primary, tag, kind != 0, shared);
    }

    // Shade a Triangle
    private final void drawShadedTriangle(int index) {
        // There are two fog modes. When the renderer is not dirty, each vertex's factor comes from
        // screenDepth; otherwise it comes from vertexWorldY measured against offsetX and lightBias.
        // Each factor lies in 0..255 and sits in the top byte of the colour blended with the face
        // colour.
        if(!renderer.dirty) {
            int v1 = faceVertexA[index];
            int v2 = faceVertexB[index];
            int v3 = faceVertexC[index];
            // On this path each corner's factor is its screenDepth less offsetX, clamped to
            // 0..255; screenDepth 300 with offsetX 100 gives 200, while 400 gives 300, clamped to
            // 255.
            int c1 = screenDepth[v1] - renderer.offsetX;
            int c2;
            if(c1 > 255) {
                c1 = 255;
            } else if(c1 < 0) {
                c1 = 0;
            }

            c2 = screenDepth[v2] - renderer.offsetX;
            if(c2 > 255) {
                c2 = 255;
            } else if(c2 < 0) {
                c2 = 0;
            }

            int c3 = screenDepth[v3] - renderer.offsetX;
            if(c3 > 255) {
                c3 = 255;
            } else if(c3 < 0) {
                c3 = 0;
            }

            int sum = c1 + c2 + c3;
            // A sum of 765 means all three factors are 255, and the face is not drawn at all.
            if(sum != 765) {
                if(sum == 0) {
                    // A sum of 0 means no corner is affected, so the face is drawn as unshaded,
                    // near-plane clipping included.
                    drawFlatTriangle(index);
                } else {
                    if(faceTransparency == null) {
                        state2.alpha = 0;
                    } else {
                        state2.alpha = faceTransparency[index] & 0xff;
                    }

                    // Alpha and clip state are set here by hand because this path does not go
                    // through drawFlatTriangle.
                    state2.clipEdges = clipFlags[index];
                    int dv1;
                    int dv2;
                    int dv3;
                    if(faceTextures != null && faceTextures[index] != -1) {
                        if(faceTextureMapping != null && faceTextureMapping[index] != -1) {
                            int temp = faceTextureMapping[index] & 0xff;
                            dv1 = textureVertexP[temp];
                            dv2 = textureVertexM[temp];
                            dv3 = textureVertexN[temp];
                        } else {
                            dv1 = v1;
                            dv2 = v2;
                            dv3 = v3;
                        }

                        if(faceColorC[index] == -1) {
                            // The textured call gets renderer.colour and the three factors
                            // separately, with the face colours and texture-space vertices chosen
                            // as in drawFlatTriangle.
                            state2.drawTexturedFogged(screenYCache[v1], screenYCache[v2], screenYCache[v3],
                                    screenXCache[v1], screenXCache[v2], screenXCache[v3],
                                    renderer.colour, c1, c2, c3,
                                    faceColorA[index], faceColorA[index], faceColorA[index],
                                    viewX[dv1], viewX[dv2], viewX[dv3],
                                    viewY[dv1], viewY[dv2], viewY[dv3],
                                    viewZ[dv1], viewZ[dv2], viewZ[dv3],
                                    faceTextures[index]);
                        } else {
                            state2.drawTexturedFogged(screenYCache[v1], screenYCache[v2], screenYCache[v3],
                                    screenXCache[v1], screenXCache[v2], screenXCache[v3],
                                    renderer.colour, c1, c2, c3,
                                    faceColorA[index], faceColorB[index], faceColorC[index],
                                    viewX[dv1], viewX[dv2], viewX[dv3],
                                    viewY[dv1], viewY[dv2], viewY[dv3],
                                    viewZ[dv1], viewZ[dv2], viewZ[dv3],
                                    faceTextures[index]);
                        }
                    } else if(faceColorC[index] == -1) {
                        // Untextured faces get one RGB value per corner from
                        // ElementBuffer.blendColor, given renderer.colour with that corner's
                        // factor in the top byte, the face's indexTable colour and a fixed byte of
                        // 96.
                        state2.drawGouraudRgb(screenYCache[v1], screenYCache[v2], screenYCache[v3],
                                screenXCache[v1], screenXCache[v2], screenXCache[v3],
                                ElementBuffer.blendColor(renderer.colour | c1 << 24, MapSceneLoader.indexTable[faceColorA[index] & '\uffff'], (byte) 96),
                                ElementBuffer.blendColor(renderer.colour | c2 << 24, MapSceneLoader.indexTable[faceColorA[index] & '\uffff'], (byte) 96),
                                ElementBuffer.blendColor(renderer.colour | c3 << 24, MapSceneLoader.indexTable[faceColorA[index] & '\uffff'], (byte) 96));
                    } else {
                        // Multi-colour faces look up each corner's own colour, while the
                        // single-colour branch above uses faceColorA for all three.
                        state2.drawGouraudRgb(screenYCache[v1], screenYCache[v2], screenYCache[v3],
                                screenXCache[v1], screenXCache[v2], screenXCache[v3],
                                ElementBuffer.blendColor(renderer.colour | c1 << 24, MapSceneLoader.indexTable[faceColorA[index] & '\uffff'], (byte) 96),
                                ElementBuffer.blendColor(renderer.colour | c2 << 24, MapSceneLoader.indexTable[faceColorB[index] & '\uffff'], (byte) 96),
                                ElementBuffer.blendColor(renderer.colour | c3 << 24, MapSceneLoader.indexTable[faceColorC[index] & '\uffff'], (byte) 96));
                    }
                }
            }
        } else if(!faceVisible[index]) {
            // When the renderer is dirty only faces with faceVisible false are drawn, so faces
            // that drawFaces marked as crossing the near plane are skipped.
            int v1 = faceVertexA[index];
            int v2 = faceVertexB[index];
            int v3 = faceVertexC[index];
            int c1 = 0;
            int c2 = 0;
            int c3 = 0;
            // Above lightBias the factor is 255; between offsetX and lightBias it rises
            // linearly; at or below offsetX it stays 0. With offsetX 100, lightBias 200 and a
            // light of 150, (100 - 150) * 255 / (100 - 200) = 127. The middle branch is reachable
            // only when offsetX is below lightBias, so its divisor is never zero.
            if(vertexWorldY[v1] > renderer.lightBias) {
                c1 = 255;
            } else if(vertexWorldY[v1] > renderer.offsetX) {
                c1 = (renderer.offsetX - vertexWorldY[v1]) * 255 / (renderer.offsetX - renderer.lightBias);
            }

            if(vertexWorldY[v2] > renderer.lightBias) {
                c2 = 255;
            } else if(vertexWorldY[v2] > renderer.offsetX) {
                c2 = (renderer.offsetX - vertexWorldY[v2]) * 255 / (renderer.offsetX - renderer.lightBias);
            }

            if(vertexWorldY[v3] > renderer.lightBias) {
                c3 = 255;
            } else if(vertexWorldY[v3] > renderer.offsetX) {
                c3 = (renderer.offsetX - vertexWorldY[v3]) * 255 / (renderer.offsetX - renderer.lightBias);
            }

            // The rest of this path matches the clear path, but fully fogged faces are not skipped
            // and faces with all factors 0 do not fall back to drawFlatTriangle.
            if(faceTransparency == null) {
                state2.alpha = 0;
            } else {
                state2.alpha = faceTransparency[index] & 0xff;
            }

            state2.clipEdges = clipFlags[index];
            int dv1;
            int dv2;
            int dv3;
            if(faceTextures != null && faceTextures[index] != -1) {
                if(faceTextureMapping != null && faceTextureMapping[index] != -1) {
                    int temp = faceTextureMapping[index] & 0xff;
                    dv1 = textureVertexP[temp];
                    dv2 = textureVertexM[temp];
                    dv3 = textureVertexN[temp];
                } else {
                    dv1 = v1;
                    dv2 = v2;
                    dv3 = v3;
                }

                if(faceColorC[index] == -1) {
                    state2.drawTexturedFogged(screenYCache[v1], screenYCache[v2], screenYCache[v3],
                            screenXCache[v1], screenXCache[v2], screenXCache[v3],
                            renderer.colour, c1, c2, c3,
                            faceColorA[index], faceColorA[index], faceColorA[index],
                            viewX[dv1], viewX[dv2], viewX[dv3],
                            viewY[dv1], viewY[dv2], viewY[dv3],
                            viewZ[dv1], viewZ[dv2], viewZ[dv3],
                            faceTextures[index]);
                } else {
                    state2.drawTexturedFogged(screenYCache[v1], screenYCache[v2], screenYCache[v3],
                            screenXCache[v1], screenXCache[v2], screenXCache[v3],
                            renderer.colour, c1, c2, c3,
                            faceColorA[index], faceColorB[index], faceColorC[index],
                            viewX[dv1], viewX[dv2], viewX[dv3],
                            viewY[dv1], viewY[dv2], viewY[dv3],
                            viewZ[dv1], viewZ[dv2], viewZ[dv3],
                            faceTextures[index]);
                }
            } else if(faceColorC[index] == -1) {
                state2.drawGouraudRgb(screenYCache[v1], screenYCache[v2], screenYCache[v3],
                        screenXCache[v1], screenXCache[v2], screenXCache[v3],
                        ElementBuffer.blendColor(renderer.colour | c1 << 24, MapSceneLoader.indexTable[faceColorA[index] & '\uffff'], (byte) 96),
                        ElementBuffer.blendColor(renderer.colour | c2 << 24, MapSceneLoader.indexTable[faceColorA[index] & '\uffff'], (byte) 96),
                        ElementBuffer.blendColor(renderer.colour | c3 << 24, MapSceneLoader.indexTable[faceColorA[index] & '\uffff'], (byte) 96));
            } else {
                state2.drawGouraudRgb(screenYCache[v1], screenYCache[v2], screenYCache[v3],
                        screenXCache[v1], screenXCache[v2], screenXCache[v3],
                        ElementBuffer.blendColor(renderer.colour | c1 << 24, MapSceneLoader.indexTable[faceColorA[index] & '\uffff'], (byte) 96),
                        ElementBuffer.blendColor(renderer.colour | c2 << 24, MapSceneLoader.indexTable[faceColorB[index] & '\uffff'], (byte) 96),
                        ElementBuffer.blendColor(renderer.colour | c3 << 24, MapSceneLoader.indexTable[faceColorC[index] & '\uffff'], (byte) 96));
            }
        }
    }

    // Bind Context
    final void bindRenderContext(Thread thread) {
        // The inherited binding runs first; the pass state and sort buffers below then all come
        // from the RenderBuffers that renderer.submitTask returns for this thread.
        super.bindRenderContext(thread);
        RenderBuffers tlb = (RenderBuffers) renderer.submitTask(thread);
        state2 = tlb.sampleStream;
        // relativeDepth and depthTemp are set to the same array, so the inherited field and this
        // class read one set of depth values.
        depthTemp = relativeDepth = tlb.sampleCounts;
        // faceOffset and faceIndexA are inherited fields, taken here from the same RenderBuffers
        // as the rest of the sort buffers.
        faceOffset = tlb.sampleOut;
        vertexLinks = tlb.textureBuffer;
        screenY = tlb.outputGains;
        groupFaces = tlb.sampleBuffer;
        faceTexture = tlb.channelOffsets;
        groupLinks = tlb.channelBuffers;
        faceIndexA = tlb.leftBuffer;
        faceIndexB = tlb.mixBuffer;
        depthSum = tlb.channelVolumes;
    }

    // Clip & Draw a Triangle
    private final void clipAndDrawTriangle(int face) {
        // count ends as 0, 3 or 4: with no corner behind the near plane the three corners are
        // kept, one corner behind adds two crossings for four points, two behind add one crossing
        // each for three points, and with all behind nothing is emitted or drawn.
        int count = 0;
        // A corner counts as in front when its view Z is at least nearPlane.
        int z = renderer.nearPlane;
        int v1 = faceVertexA[face];
        int v2 = faceVertexB[face];
        int v3 = faceVertexC[face];
        int z1 = viewZ[v1];
        int z2 = viewZ[v2];
        int z3 = viewZ[v3];
        if(faceTransparency == null) {
            state2.alpha = 0;
        } else {
            state2.alpha = faceTransparency[face] & 0xff;
        }

        // faceMaterial, vertexLight and faceOrder hold the clipped polygon's screen X, screen Y
        // and 16-bit colour; a front corner copies its cached screen position and colour.
        if(z1 >= z) {
            faceMaterial[count] = screenXCache[v1];
            vertexLight[count] = screenYCache[v1];
            faceOrder[count++] = faceColorA[face] & '\uffff';
        } else {
            // A corner behind the plane is replaced by the crossings of its edges to front
            // neighbours, in an order that keeps the polygon's winding: for the first corner the
            // edge to the third comes before the edge to the second.
            int startX = viewX[v1];
            int startY = viewY[v1];
            int startColour = faceColorA[face] & '\uffff';
            if(z3 >= z) {
                // ratio measures how far along the edge from this corner the plane lies; the >> 16
                // below treats it as a fraction with 16 fractional bits, and the edge's Z span
                // used to index reciprocalTable is positive because the other corner is in front.
                int ratio = (z - z1) * reciprocalTable[z3 - z1];
                // The crossing's view X is interpolated along the edge and projected with focalX
                // over nearPlane, since the crossing lies at that depth, then offset by
                // renderContext.originX.
                faceMaterial[count] = renderContext.originX + (startX + ((viewX[v3] - startX) * ratio >> 16)) * renderer.focalX / z;
                vertexLight[count] = renderContext.originY + (startY + ((viewY[v3] - startY) * ratio >> 16)) * renderer.focalY / z;
                // The colour is interpolated by the same ratio between the two corners' 16-bit
                // colours.
                faceOrder[count++] = startColour + (((faceColorC[face] & '\uffff') - startColour) * ratio >> 16);
            }

            if(z2 >= z) {
                int ratio = (z - z1) * reciprocalTable[z2 - z1];
                faceMaterial[count] = renderContext.originX + (startX + ((viewX[v2] - startX) * ratio >> 16)) * renderer.focalX / z;
                vertexLight[count] = renderContext.originY + (startY + ((viewY[v2] - startY) * ratio >> 16)) * renderer.focalY / z;
                faceOrder[count++] = startColour + (((faceColorB[face] & '\uffff') - startColour) * ratio >> 16);
            }
        }

        // The second corner is handled the same way, with its edge to the first corner before its
        // edge to the third.
        if(z2 >= z) {
            faceMaterial[count] = screenXCache[v2];
            vertexLight[count] = screenYCache[v2];
            faceOrder[count++] = faceColorB[face] & '\uffff';
        } else {
            int startX = viewX[v2];
            int startY = viewY[v2];
            int startColour = faceColorB[face] & '\uffff';
            if(z1 >= z) {
                int ratio = (z - z2) * reciprocalTable[z1 - z2];
                faceMaterial[count] = renderContext.originX + (startX + ((viewX[v1] - startX) * ratio >> 16)) * renderer.focalX / z;
                vertexLight[count] = renderContext.originY + (startY + ((viewY[v1] - startY) * ratio >> 16)) * renderer.focalY / z;
                faceOrder[count++] = startColour + (((faceColorA[face] & '\uffff') - startColour) * ratio >> 16);
            }

            if(z3 >= z) {
                int ratio = (z - z2) * reciprocalTable[z3 - z2];
                faceMaterial[count] = renderContext.originX + (startX + ((viewX[v3] - startX) * ratio >> 16)) * renderer.focalX / z;
                vertexLight[count] = renderContext.originY + (startY + ((viewY[v3] - startY) * ratio >> 16)) * renderer.focalY / z;
                faceOrder[count++] = startColour + (((faceColorC[face] & '\uffff') - startColour) * ratio >> 16);
            }
        }

        // The third corner takes its edge to the second before its edge to the first.
        if(z3 >= z) {
            faceMaterial[count] = screenXCache[v3];
            vertexLight[count] = screenYCache[v3];
            faceOrder[count++] = faceColorC[face] & '\uffff';
        } else {
            int startX = viewX[v3];
            int startY = viewY[v3];
            int startColour = faceColorC[face] & '\uffff';
            if(z2 >= z) {
                int ratio = (z - z3) * reciprocalTable[z2 - z3];
                faceMaterial[count] = renderContext.originX + (startX + ((viewX[v2] - startX) * ratio >> 16)) * renderer.focalX / z;
                vertexLight[count] = renderContext.originY + (startY + ((viewY[v2] - startY) * ratio >> 16)) * renderer.focalY / z;
                faceOrder[count++] = startColour + (((faceColorB[face] & '\uffff') - startColour) * ratio >> 16);
            }

            if(z1 >= z) {
                int ratio = (z - z3) * reciprocalTable[z1 - z3];
                faceMaterial[count] = renderContext.originX + (startX + ((viewX[v1] - startX) * ratio >> 16)) * renderer.focalX / z;
                vertexLight[count] = renderContext.originY + (startY + ((viewY[v1] - startY) * ratio >> 16)) * renderer.focalY / z;
                faceOrder[count++] = startColour + (((faceColorA[face] & '\uffff') - startColour) * ratio >> 16);
            }
        }

        // The first three points are read even when count is 0; they are used only when count is 3
        // or 4.
        int x0 = faceMaterial[0];
        int x1 = faceMaterial[1];
        int x2 = faceMaterial[2];
        int y0 = vertexLight[0];
        int y1 = vertexLight[1];
        int y2 = vertexLight[2];
        // clipEdges is reset because the pass state would otherwise keep the previous face's
        // value.
        state2.clipEdges = false;
        // Clipped faces work out clip state from their new screen X values rather than from
        // clipFlags.
        if(count == 3) {
            // Edge clipping is turned on only when a corner's X lies outside
            // 0..renderContext.maxX.
            if(x0 < 0 || x1 < 0 || x2 < 0 || x0 > renderContext.maxX || x1 > renderContext.maxX || x2 > renderContext.maxX) {
                state2.clipEdges = true;
            }

            if(faceTextures != null && faceTextures[face] != -1) {
                int texA;
                int texB;
                int texC;
                if(faceTextureMapping != null && faceTextureMapping[face] != -1) {
                    int group = faceTextureMapping[face] & 0xff;
                    texA = textureVertexP[group];
                    texB = textureVertexM[group];
                    texC = textureVertexN[group];
                } else {
                    texA = v1;
                    texB = v2;
                    texC = v3;
                }

                // A single-colour textured face passes faceColorA three times without
                // interpolation, while a multi-colour one passes the colours interpolated at the
                // crossings.
                if(faceColorC[face] == -1) {
                    state2.drawTextured(y0, y1, y2, x0, x1, x2,
                            faceColorA[face], faceColorA[face], faceColorA[face], viewX[texA], viewX[texB], viewX[texC],
                            viewY[texA], viewY[texB], viewY[texC], viewZ[texA], viewZ[texB], viewZ[texC], faceTextures[face]);
                } else {
                    state2.drawTextured(y0, y1, y2, x0, x1, x2,
                            faceOrder[0], faceOrder[1], faceOrder[2], viewX[texA], viewX[texB], viewX[texC],
                            viewY[texA], viewY[texB], viewY[texC], viewZ[texA], viewZ[texB], viewZ[texC], faceTextures[face]);
                }
            } else if(faceColorC[face] == -1) {
                state2.drawFlat(y0, y1, y2, x0, x1, x2, MapSceneLoader.indexTable[faceColorA[face] & '\uffff']);
            } else {
                // The Gouraud fill uses the interpolated colours, so each crossing gets a colour
                // between those of its two corners.
                state2.drawGouraud(y0, y1, y2, x0, x1, x2, faceOrder[0], faceOrder[1], faceOrder[2]);
            }
        }

        // A triangle cut by the near plane becomes a quad, drawn as two triangles
        if(count == 4) {
            // The fourth point's X is tested too, since it is a corner of the second triangle.
            if(x0 < 0 || x1 < 0 || x2 < 0 || x0 > renderContext.maxX || x1 > renderContext.maxX || x2 > renderContext.maxX || faceMaterial[3] < 0 || faceMaterial[3] > renderContext.maxX) {
                state2.clipEdges = true;
            }

            if(faceTextures != null && faceTextures[face] != -1) {
                int texA;
                int texB;
                int texC;
                if(faceTextureMapping != null && faceTextureMapping[face] != -1) {
                    int group = faceTextureMapping[face] & 0xff;
                    texA = textureVertexP[group];
                    texB = textureVertexM[group];
                    texC = textureVertexN[group];
                } else {
                    texA = v1;
                    texB = v2;
                    texC = v3;
                }

                // Both halves use the same texture group and the same three texture-space
                // vertices, because texture coordinates come from view-space corners rather than
                // from the clipped screen points.
                short groupId = faceTextures[face];
                if(faceColorC[face] == -1) {
                    state2.drawTextured(y0, y1, y2, x0, x1, x2,
                            faceColorA[face], faceColorA[face], faceColorA[face], viewX[texA], viewX[texB], viewX[texC],
                            viewY[texA], viewY[texB], viewY[texC], viewZ[texA], viewZ[texB], viewZ[texC], groupId);
                    // The quad of points 0, 1, 2 and 3 is split as a fan from point 0 into
                    // triangles 0,1,2 and 0,2,3.
                    state2.drawTextured(y0, y2, vertexLight[3], x0, x2, faceMaterial[3],
                            faceColorA[face], faceColorA[face], faceColorA[face], viewX[texA], viewX[texB], viewX[texC],
                            viewY[texA], viewY[texB], viewY[texC], viewZ[texA], viewZ[texB], viewZ[texC], groupId);
                } else {
                    state2.drawTextured(y0, y1, y2, x0, x1, x2,
                            faceOrder[0], faceOrder[1], faceOrder[2], viewX[texA], viewX[texB], viewX[texC],
                            viewY[texA], viewY[texB], viewY[texC], viewZ[texA], viewZ[texB], viewZ[texC], groupId);
                    // The second half takes the colours of points 0, 2 and 3 to match its corners.
                    state2.drawTextured(y0, y2, vertexLight[3], x0, x2, faceMaterial[3],
                            faceOrder[0], faceOrder[2], faceOrder[3], viewX[texA], viewX[texB], viewX[texC],
                            viewY[texA], viewY[texB], viewY[texC], viewZ[texA], viewZ[texB], viewZ[texC], groupId);
                }
            } else if(faceColorC[face] == -1) {
                int colour = MapSceneLoader.indexTable[faceColorA[face] & '\uffff'];
                state2.drawFlat(y0, y1, y2, x0, x1, x2, colour);
                // Both flat halves share the one indexTable colour looked up above.
                state2.drawFlat(y0, y2, vertexLight[3], x0, x2, faceMaterial[3], colour);
            } else {
                state2.drawGouraud(y0, y1, y2, x0, x1, x2, faceOrder[0], faceOrder[1], faceOrder[2]);
                // The Gouraud halves use the same fan split, each with the interpolated colours of
                // its own corners.
                state2.drawGouraud(y0, y2, vertexLight[3], x0, x2, faceMaterial[3], faceOrder[0], faceOrder[2], faceOrder[3]);
            }
        }
    }
}
