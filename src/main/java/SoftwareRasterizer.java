/**
 * Rasterizes a model's faces in software into a per-thread PassState held in target. drawFaces
 * drives a frame: it links textured faces to their appearance slots, draws opaque faces, then
 * translucent ones (in index order or grouped by faceTypes 0 to 11), then scaled sprites.
 * rasterTriangle decides per face whether to skip it, cull it, clip it against the near plane
 * through clipTriangle, or draw it through shadeTriangle or drawFlatTriangle, and it stores the
 * per-face edge-clip flag that those methods later read. target is set by bindRenderContext and
 * cleared by finishRender, so binding must come before setupDraw, prepareDraw and any drawing.
 * createCopy hands out copies backed by fixed pairs of models held by the instance, or by a new
 * rasterizer.
 */
final class SoftwareRasterizer extends Model4 {

   /**
    * Every draw path writes alpha and clipEdges here and calls its draw methods, so a draw after
    * finishRender or before bindRenderContext throws NullPointerException.
    */
   private PassState target;


   /**
    * Draws one face; sceneFlags is the face index. -2 in faceColorC hides the face, and -1 in
    * faceSpriteIndex means the face has no textured appearance.
    */
   private final void rasterTriangle(int sceneFlags, boolean skipSprites, boolean textureOnly) {

      if(faceColorC[sceneFlags] == -2) {
         return;
      }

      // Vertex indices are shorts but index the per-vertex caches directly, so each must lie
      // within the projected vertex range.
      short v0 = faceVertexA[sceneFlags];
      short v1 = faceVertexB[sceneFlags];
      short v2 = faceVertexC[sceneFlags];
      int x0 = screenXCache[v0];
      int x1 = screenXCache[v1];
      int x2 = screenXCache[v2];
      // This near-plane path runs only when skipSprites is true. Otherwise a face with a -5000
      // corner goes to the screen-space test below, where the sentinel is used as an ordinary
      // coordinate.
      if(skipSprites && (x0 == -5000 || x1 == -5000 || x2 == -5000)) {
         // A vertex was not projected: cull by the view-space normal, then clip against the near plane.
         int px0 = viewX[v0];
         int px1 = viewX[v1];
         int px2 = viewX[v2];
         int py0 = viewY[v0];
         int py1 = viewY[v1];
         int py2 = viewY[v2];
         int pz0 = viewZ[v0];
         int pz1 = viewZ[v1];
         int pz2 = viewZ[v2];
         // Edges from v1 to v0 and from v1 to v2, used for the view-space normal below.
         int d1x = px0 - px1;
         int d2x = px2 - px1;
         int d1y = py0 - py1;
         int d2y = py2 - py1;
         int d1z = pz0 - pz1;
         int d2z = pz2 - pz1;
         // The sum is v1's view position dotted with the cross product of the two edges. For
         // example v1 at (0,0,10) with edges (1,0,0) and (0,1,0) gives a normal of (0,0,1) and a
         // sum of 10, so the face is clipped and drawn; a sum of zero or less drops the face with
         // nothing drawn.
         if(px1 * (d1y * d2z - d1z * d2y) + py1 * (d1z * d2x - d1x * d2z) + pz1 * (d1x * d2y - d1y * d2x) > 0) {
            this.clipTriangle(sceneFlags);
            return;
         }
      } else if(faceSpriteIndex[sceneFlags] != -1 || (x0 - x1) * (screenYCache[v2] - screenYCache[v1]) - (screenYCache[v0] - screenYCache[v1]) * (x2 - x1) > 0) {
         // Only x is tested: any corner left of 0 or right of renderContext.maxX marks the face
         // for edge clipping, which shadeTriangle and drawFlatTriangle later copy into
         // target.clipEdges.
         if(x0 >= 0 && x1 >= 0 && x2 >= 0 && x0 <= this.renderContext.maxX && x1 <= this.renderContext.maxX && x2 <= this.renderContext.maxX) {
            clipFlags[sceneFlags] = false;
         } else {
            clipFlags[sceneFlags] = true;
         }

         // In this mode the face is drawn only through shadeTriangle, and nothing is drawn for a
         // face whose appearance is hidden.
         if(textureOnly) {
            int textureIdx = faceSpriteIndex[sceneFlags];
            if(textureIdx == -1 || !this.texturedFaces[textureIdx].isHidden) {
               shadeTriangle(sceneFlags);
            }

         } else {
            // Here the base face is drawn first, unless its appearance is hidden, and the
            // appearance polygon is then always drawn from the projected data that shares the same
            // slot index.
            int tx = faceSpriteIndex[sceneFlags];
            if(tx != -1) {
               AppearanceSpec appearance = this.texturedFaces[tx];
               ProjectedVertex rv = this.projectedVerts[tx];
               if(!appearance.isHidden) {
                  this.drawFlatTriangle(sceneFlags);
               }

               // colorA is masked so it is read as unsigned, 0..65535.
               this.renderer.drawPolygon(rv.screenX, rv.screenY, rv.depth, rv.screenWidth, rv.screenHeight, rv.rotation, appearance.colorA & '\uffff', rv.colour, appearance.colorB, appearance.styleJ);
            } else {
               // Faces without an appearance slot get only the plain draw.
               this.drawFlatTriangle(sceneFlags);
            }

         }
      }
   }

   /**
    * Drops the bound pass state; bindRenderContext must run again before the next draw.
    */
   final void finishRender() {
      this.target = null;
   }

   // Draws the face again with a per-vertex fog amount, from screen depth or from vertex light.
   private final void shadeTriangle(int faceIdx) {
      // In the depth branch, each corner's fog amount is its screen depth past farClip,
      // clamped to 0..255. For example, start 100 with depths 110, 400 and 90 gives 10, 255 and 0.
      if(!this.renderer.dirty) {
         short vA = this.faceVertexA[faceIdx];
         short vB = this.faceVertexB[faceIdx];
         short vC = this.faceVertexC[faceIdx];
         int l1 = this.screenDepth[vA] - this.renderer.farClip;
         if(l1 > 255) {
            l1 = 255;
         } else if(l1 < 0) {
            l1 = 0;
         }

         int l2 = this.screenDepth[vB] - this.renderer.farClip;
         if(l2 > 255) {
            l2 = 255;
         } else if(l2 < 0) {
            l2 = 0;
         }

         int l3 = this.screenDepth[vC] - this.renderer.farClip;
         if(l3 > 255) {
            l3 = 255;
         } else if(l3 < 0) {
            l3 = 0;
         }

         // Each amount lies in 0..255, so a sum of 765 means all three corners are at 255 and the
         // face is left undrawn, while a sum of 0 means all are 0 and the face is drawn without
         // fog.
         int l4 = l1 + l2 + l3;
         if(l4 == 765) {
            return;
         }

         int idx;
         int ca;
         int cb;
         int cc;
         if(l4 == 0) {
            this.drawFlatTriangle(faceIdx);
            return;
         }

         // Transparency keeps only its low 8 bits; models with no transparency table draw with
         // alpha 0.
         if(this.faceTransparency == null) {
            this.target.alpha = 0;
         } else {
            this.target.alpha = this.faceTransparency[faceIdx] & 255;
         }

         // Reuses the edge-clip flag that rasterTriangle computed for this face, so this method
         // relies on being reached through rasterTriangle.
         this.target.clipEdges = this.clipFlags[faceIdx];
         // A face counts as textured only when the texture table exists and its entry is not -1.
         if(this.faceTextures != null && this.faceTextures[faceIdx] != -1) {
            ca = vA;
            cb = vB;
            cc = vC;
            // By default the texture axes come from the face's own vertices. A mapping entry,
            // masked to 0..255, selects the P, M and N vertices that define the texture space
            // instead.
            if(this.faceTextureMapping != null && this.faceTextureMapping[faceIdx] != -1) {
               idx = this.faceTextureMapping[faceIdx] & 255;
               ca = this.textureVertexP[idx];
               cb = this.textureVertexM[idx];
               cc = this.textureVertexN[idx];
            }

            // -1 in faceColorC marks a single-colour face, so faceColorA is passed for all
            // three corners.
            if(this.faceColorC[faceIdx] == -1) {
               this.target.drawFoggedTexturedTriangle(this.screenYCache[vA], this.screenYCache[vB], this.screenYCache[vC], this.screenXCache[vA], this.screenXCache[vB], this.screenXCache[vC], this.screenDepth[vA], this.screenDepth[vB], this.screenDepth[vC], this.renderer.colour, l1, l2, l3, this.faceColorA[faceIdx], this.faceColorA[faceIdx], this.faceColorA[faceIdx], this.viewX[ca], this.viewX[cb], this.viewX[cc], this.viewY[ca], this.viewY[cb], this.viewY[cc], this.viewZ[ca], this.viewZ[cb], this.viewZ[cc], this.faceTextures[faceIdx]);
            } else {
               this.target.drawFoggedTexturedTriangle(this.screenYCache[vA], this.screenYCache[vB], this.screenYCache[vC], this.screenXCache[vA], this.screenXCache[vB], this.screenXCache[vC], this.screenDepth[vA], this.screenDepth[vB], this.screenDepth[vC], this.renderer.colour, l1, l2, l3, this.faceColorA[faceIdx], this.faceColorB[faceIdx], this.faceColorC[faceIdx], this.viewX[ca], this.viewX[cb], this.viewX[cc], this.viewY[ca], this.viewY[cb], this.viewY[cc], this.viewZ[ca], this.viewZ[cb], this.viewZ[cc], this.faceTextures[faceIdx]);
            }

            return;
         } else {
            // Each corner colour packs that corner's fog amount into the top byte above
            // renderer.colour and passes it to ElementBuffer.blendColor together with the face
            // colour's indexTable entry and the constant 96.
            if(this.faceColorC[faceIdx] == -1) {
               this.target.drawRgbGouraudTriangle(this.screenYCache[vA], this.screenYCache[vB], this.screenYCache[vC], this.screenXCache[vA], this.screenXCache[vB], this.screenXCache[vC], this.screenDepth[vA], this.screenDepth[vB], this.screenDepth[vC], ElementBuffer.blendColor(l1 << 24 | this.renderer.colour, MapSceneLoader.indexTable[this.faceColorA[faceIdx] & '\uffff'], (byte)96), ElementBuffer.blendColor(l2 << 24 | this.renderer.colour, MapSceneLoader.indexTable[this.faceColorA[faceIdx] & '\uffff'], (byte)96), ElementBuffer.blendColor(l3 << 24 | this.renderer.colour, MapSceneLoader.indexTable[this.faceColorA[faceIdx] & '\uffff'], (byte)96));
            } else {
               this.target.drawRgbGouraudTriangle(this.screenYCache[vA], this.screenYCache[vB], this.screenYCache[vC], this.screenXCache[vA], this.screenXCache[vB], this.screenXCache[vC], this.screenDepth[vA], this.screenDepth[vB], this.screenDepth[vC], ElementBuffer.blendColor(l1 << 24 | this.renderer.colour, MapSceneLoader.indexTable[this.faceColorA[faceIdx] & '\uffff'], (byte)96), ElementBuffer.blendColor(l2 << 24 | this.renderer.colour, MapSceneLoader.indexTable[this.faceColorB[faceIdx] & '\uffff'], (byte)96), ElementBuffer.blendColor(l3 << 24 | this.renderer.colour, MapSceneLoader.indexTable[this.faceColorC[faceIdx] & '\uffff'], (byte)96));
            }

         }
      } else {
         // In this branch a face whose faceVisible entry is set is returned from without drawing.
         if(this.faceVisible[faceIdx]) {
            return;
         }

         short vA2 = this.faceVertexA[faceIdx];
         short vB2 = this.faceVertexB[faceIdx];
         short vC2 = this.faceVertexC[faceIdx];
         // Amounts stay 0 for a vertex whose height is at or below offsetX.
         int l2 = 0;
         int l3 = 0;
         int l5 = 0;
         // Fog is 255 above lightBias, 0 at or below offsetX, and linear in between. The
         // middle case is reached only when offsetX < light <= lightBias, so the divisor
         // is never zero. For example, start 100, end 200 and light 150 give 127.
         if(this.vertexWorldY[vA2] > this.renderer.lightBias) {
            l2 = 255;
         } else if(this.vertexWorldY[vA2] > this.renderer.offsetX) {
            l2 = (this.renderer.offsetX - this.vertexWorldY[vA2]) * 255 / (this.renderer.offsetX - this.renderer.lightBias);
         }

         if(this.vertexWorldY[vB2] > this.renderer.lightBias) {
            l3 = 255;
         } else if(this.vertexWorldY[vB2] > this.renderer.offsetX) {
            l3 = (this.renderer.offsetX - this.vertexWorldY[vB2]) * 255 / (this.renderer.offsetX - this.renderer.lightBias);
         }

         if(this.vertexWorldY[vC2] > this.renderer.lightBias) {
            l5 = 255;
         } else if(this.vertexWorldY[vC2] > this.renderer.offsetX) {
            l5 = (this.renderer.offsetX - this.vertexWorldY[vC2]) * 255 / (this.renderer.offsetX - this.renderer.lightBias);
         }

         // Alpha, clip flag and texture selection follow the same rules as in the depth branch.
         if(this.faceTransparency == null) {
            this.target.alpha = 0;
         } else {
            this.target.alpha = this.faceTransparency[faceIdx] & 255;
         }

         this.target.clipEdges = this.clipFlags[faceIdx];
         if(this.faceTextures != null && this.faceTextures[faceIdx] != -1) {
            // In this branch idx, ca and cb hold the three texture-space corners, and cc holds the
            // mapping index.
            int idx = vA2;
            int ca = vB2;
            int cb = vC2;
            if(this.faceTextureMapping != null && this.faceTextureMapping[faceIdx] != -1) {
               int cc = this.faceTextureMapping[faceIdx] & 255;
               idx = this.textureVertexP[cc];
               ca = this.textureVertexM[cc];
               cb = this.textureVertexN[cc];
            }

            if(this.faceColorC[faceIdx] == -1) {
               this.target.drawFoggedTexturedTriangle(this.screenYCache[vA2], this.screenYCache[vB2], this.screenYCache[vC2], this.screenXCache[vA2], this.screenXCache[vB2], this.screenXCache[vC2], this.screenDepth[vA2], this.screenDepth[vB2], this.screenDepth[vC2], this.renderer.colour, l2, l3, l5, this.faceColorA[faceIdx], this.faceColorA[faceIdx], this.faceColorA[faceIdx], this.viewX[idx], this.viewX[ca], this.viewX[cb], this.viewY[idx], this.viewY[ca], this.viewY[cb], this.viewZ[idx], this.viewZ[ca], this.viewZ[cb], this.faceTextures[faceIdx]);
            } else {
               this.target.drawFoggedTexturedTriangle(this.screenYCache[vA2], this.screenYCache[vB2], this.screenYCache[vC2], this.screenXCache[vA2], this.screenXCache[vB2], this.screenXCache[vC2], this.screenDepth[vA2], this.screenDepth[vB2], this.screenDepth[vC2], this.renderer.colour, l2, l3, l5, this.faceColorA[faceIdx], this.faceColorB[faceIdx], this.faceColorC[faceIdx], this.viewX[idx], this.viewX[ca], this.viewX[cb], this.viewY[idx], this.viewY[ca], this.viewY[cb], this.viewZ[idx], this.viewZ[ca], this.viewZ[cb], this.faceTextures[faceIdx]);
            }

            return;
         } else {
            // Colours are built as in the depth branch, with the height-based amounts in the top
            // byte.
            if(this.faceColorC[faceIdx] == -1) {
               this.target.drawRgbGouraudTriangle(this.screenYCache[vA2], this.screenYCache[vB2], this.screenYCache[vC2], this.screenXCache[vA2], this.screenXCache[vB2], this.screenXCache[vC2], this.screenDepth[vA2], this.screenDepth[vB2], this.screenDepth[vC2], ElementBuffer.blendColor(l2 << 24 | this.renderer.colour, MapSceneLoader.indexTable[this.faceColorA[faceIdx] & '\uffff'], (byte)96), ElementBuffer.blendColor(l3 << 24 | this.renderer.colour, MapSceneLoader.indexTable[this.faceColorA[faceIdx] & '\uffff'], (byte)96), ElementBuffer.blendColor(l5 << 24 | this.renderer.colour, MapSceneLoader.indexTable[this.faceColorA[faceIdx] & '\uffff'], (byte)96));
            } else {
               this.target.drawRgbGouraudTriangle(this.screenYCache[vA2], this.screenYCache[vB2], this.screenYCache[vC2], this.screenXCache[vA2], this.screenXCache[vB2], this.screenXCache[vC2], this.screenDepth[vA2], this.screenDepth[vB2], this.screenDepth[vC2], ElementBuffer.blendColor(l2 << 24 | this.renderer.colour, MapSceneLoader.indexTable[this.faceColorA[faceIdx] & '\uffff'], (byte)96), ElementBuffer.blendColor(l3 << 24 | this.renderer.colour, MapSceneLoader.indexTable[this.faceColorB[faceIdx] & '\uffff'], (byte)96), ElementBuffer.blendColor(l5 << 24 | this.renderer.colour, MapSceneLoader.indexTable[this.faceColorC[faceIdx] & '\uffff'], (byte)96));
            }

         }
      }
   }

   /**
    * Modes 1 to 5 each reuse a fixed source and destination pair held by this instance, so
    * repeated calls with one mode pass the same destination. Any other mode allocates a new
    * rasterizer used as both. copyTo's fourth argument is false only for mode 0, not for modes
    * above 5. bindThreadModels runs before any model is read.
    */
   final SceneRenderer createCopy(byte modelMode, int faceCount, boolean packed) {
      this.bindThreadModels(Thread.currentThread());
      Model4 model;
      Model4 dst;
      if(modelMode == 1) {
         model = this.linkedModel;
         dst = this.sharedModel;
      } else if(modelMode == 2) {
         model = this.mergeModel;
         dst = this.copyModel;
      } else if(modelMode == 3) {
         model = this.lastModel;
         dst = this.shadowModel;
      } else if(modelMode == 4) {
         model = this.tempModel;
         dst = this.animModel;
      } else if(modelMode == 5) {
         model = this.litModel;
         dst = this.boundsModel;
      } else {
         model = dst = new SoftwareRasterizer(this.renderer);
      }

      return this.copyTo(dst, model, faceCount, modelMode != 0, packed);
   }

   /**
    * Despite the name, this draws textured, flat or Gouraud faces depending on faceTextures and
    * faceColorC. Colours are masked to unsigned 16 bits. The flat case maps its colour through
    * MapSceneLoader.indexTable, while the Gouraud case passes the raw values.
    */
   private final void drawFlatTriangle(int sceneFlags) {
      short v0 = this.faceVertexA[sceneFlags];
      short v1 = this.faceVertexB[sceneFlags];
      short v2 = this.faceVertexC[sceneFlags];
      // Both flags are set on target before the branch is chosen, so every draw call below uses
      // this face's clip and alpha values.
      this.target.clipEdges = this.clipFlags[sceneFlags];
      if(this.faceTransparency == null) {
         this.target.alpha = 0;
      } else {
         this.target.alpha = this.faceTransparency[sceneFlags] & 255;
      }

      // Textured faces pass their raw colours, unmasked, along with the view-space texture
      // corners.
      if(this.faceTextures != null && this.faceTextures[sceneFlags] != -1) {
         int lv0 = v0;
         int lv1 = v1;
         int lv2 = v2;
         // Texture-space corners are chosen the same way as in shadeTriangle.
         if(this.faceTextureMapping != null && this.faceTextureMapping[sceneFlags] != -1) {
            int srcPort = this.faceTextureMapping[sceneFlags] & 255;
            lv0 = this.textureVertexP[srcPort];
            lv1 = this.textureVertexM[srcPort];
            lv2 = this.textureVertexN[srcPort];
         }

         if(this.faceColorC[sceneFlags] == -1) {
            this.target.drawTexturedTriangle(this.screenYCache[v0], this.screenYCache[v1], this.screenYCache[v2], this.screenXCache[v0], this.screenXCache[v1], this.screenXCache[v2], this.screenDepth[v0], this.screenDepth[v1], this.screenDepth[v2], this.faceColorA[sceneFlags], this.faceColorA[sceneFlags], this.faceColorA[sceneFlags], this.viewX[lv0], this.viewX[lv1], this.viewX[lv2], this.viewY[lv0], this.viewY[lv1], this.viewY[lv2], this.viewZ[lv0], this.viewZ[lv1], this.viewZ[lv2], this.faceTextures[sceneFlags]);
         } else {
            this.target.drawTexturedTriangle(this.screenYCache[v0], this.screenYCache[v1], this.screenYCache[v2], this.screenXCache[v0], this.screenXCache[v1], this.screenXCache[v2], this.screenDepth[v0], this.screenDepth[v1], this.screenDepth[v2], this.faceColorA[sceneFlags], this.faceColorB[sceneFlags], this.faceColorC[sceneFlags], this.viewX[lv0], this.viewX[lv1], this.viewX[lv2], this.viewY[lv0], this.viewY[lv1], this.viewY[lv2], this.viewZ[lv0], this.viewZ[lv1], this.viewZ[lv2], this.faceTextures[sceneFlags]);
         }

      } else {
         if(this.faceColorC[sceneFlags] == -1) {
            this.target.fillFlatTriangle(this.screenYCache[v0], this.screenYCache[v1], this.screenYCache[v2], this.screenXCache[v0], this.screenXCache[v1], this.screenXCache[v2], this.screenDepth[v0], this.screenDepth[v1], this.screenDepth[v2], MapSceneLoader.indexTable[this.faceColorA[sceneFlags] & '\uffff']);
         } else {
            // Gouraud corners pass the three face colours, each masked to 0..65535, without an
            // indexTable lookup.
            this.target.drawGouraudTriangle(this.screenYCache[v0], this.screenYCache[v1], this.screenYCache[v2], this.screenXCache[v0], this.screenXCache[v1], this.screenXCache[v2], this.screenDepth[v0], this.screenDepth[v1], this.screenDepth[v2], this.faceColorA[sceneFlags] & '\uffff', this.faceColorB[sceneFlags] & '\uffff', this.faceColorC[sceneFlags] & '\uffff');
         }

      }
   }

   /**
    * Used by createCopy for modes other than 1 to 5.
    */
   SoftwareRasterizer(SoftwareRenderer2 renderer) {
      super(renderer);
   }

   /**
    * evenFrame follows the low bit of vBuf, so 4 gives true and 7 gives false; resetFlag is always
    * cleared. target must already be bound.
    */
   final void setupDraw(int vBuf) {
      this.target.evenFrame = (vBuf & 1) == 0;
      this.target.resetFlag = false;
   }

   // Clips the triangle against the near plane and draws the resulting triangle or quad.
   private final void clipTriangle(int faceIdx) {
      // pveCount counts the output corners. faceMaterial, vertexLight, cornerScratch and faceOrder
      // serve here as scratch for each corner's screen x, screen y, depth and colour, in that
      // order.
      int pveCount = 0;
      int nz = this.renderer.nearPlane;
      short vA = this.faceVertexA[faceIdx];
      short vB = this.faceVertexB[faceIdx];
      short vC = this.faceVertexC[faceIdx];
      // View depths of A, B and C are compared with nz to decide which corners survive.
      int depthAB = this.viewZ[vA];
      int depthB = this.viewZ[vB];
      int depthC = this.viewZ[vC];
      if(this.faceTransparency == null) {
         this.target.alpha = 0;
      } else {
         this.target.alpha = this.faceTransparency[faceIdx] & 255;
      }

      int l;
      int t;
      // Corners are visited as A, B, C. A corner at or past nz is kept with its cached screen
      // values. A corner in front of nz instead emits a crossing point for each neighbour edge
      // that reaches the plane, looking at the previous corner first and then the next, which
      // keeps the output in winding order.
      if(depthAB >= nz) {
         this.faceMaterial[pveCount] = this.screenXCache[vA];
         this.vertexLight[pveCount] = this.screenYCache[vA];
         this.cornerScratch[pveCount] = this.screenDepth[vA];
         this.faceOrder[pveCount++] = this.faceColorA[faceIdx] & '\uffff';
      } else {
         int t1 = this.viewX[vA];
         t = this.viewY[vA];
         int c1 = this.faceColorA[faceIdx] & '\uffff';
         if(depthC >= nz) {
            // depthC exceeds depthAB here, so the table index is positive. Products with l are
            // shifted right 16 bits, so l serves as a 16-bit fixed-point fraction of the edge. For
            // example depths 10 and 50 with nz 20 use index 40 and numerator 10.
            l = (nz - depthAB) * reciprocalTable[depthC - depthAB];
            // The crossing point is projected at depth nz around the render context origin, and
            // its colour is interpolated with the same fraction.
            this.faceMaterial[pveCount] = this.renderContext.originX + (t1 + ((this.viewX[vC] - t1) * l >> 16)) * this.renderer.focalX / nz;
            this.vertexLight[pveCount] = this.renderContext.originY + (t + ((this.viewY[vC] - t) * l >> 16)) * this.renderer.focalY / nz;
            this.cornerScratch[pveCount] = nz;
            this.faceOrder[pveCount++] = c1 + (((this.faceColorC[faceIdx] & '\uffff') - c1) * l >> 16);
         }

         // Same crossing computation toward B.
         if(depthB >= nz) {
            l = (nz - depthAB) * reciprocalTable[depthB - depthAB];
            this.faceMaterial[pveCount] = this.renderContext.originX + (t1 + ((this.viewX[vB] - t1) * l >> 16)) * this.renderer.focalX / nz;
            this.vertexLight[pveCount] = this.renderContext.originY + (t + ((this.viewY[vB] - t) * l >> 16)) * this.renderer.focalY / nz;
            this.cornerScratch[pveCount] = nz;
            this.faceOrder[pveCount++] = c1 + (((this.faceColorB[faceIdx] & '\uffff') - c1) * l >> 16);
         }
      }

      // B follows the same pattern, checking the A edge before the C edge.
      if(depthB >= nz) {
         this.faceMaterial[pveCount] = this.screenXCache[vB];
         this.vertexLight[pveCount] = this.screenYCache[vB];
         this.cornerScratch[pveCount] = this.screenDepth[vB];
         this.faceOrder[pveCount++] = this.faceColorB[faceIdx] & '\uffff';
      } else {
         int t2 = this.viewX[vB];
         t = this.viewY[vB];
         int c2 = this.faceColorB[faceIdx] & '\uffff';
         if(depthAB >= nz) {
            l = (nz - depthB) * reciprocalTable[depthAB - depthB];
            this.faceMaterial[pveCount] = this.renderContext.originX + (t2 + ((this.viewX[vA] - t2) * l >> 16)) * this.renderer.focalX / nz;
            this.vertexLight[pveCount] = this.renderContext.originY + (t + ((this.viewY[vA] - t) * l >> 16)) * this.renderer.focalY / nz;
            this.cornerScratch[pveCount] = nz;
            this.faceOrder[pveCount++] = c2 + (((this.faceColorA[faceIdx] & '\uffff') - c2) * l >> 16);
         }

         if(depthC >= nz) {
            l = (nz - depthB) * reciprocalTable[depthC - depthB];
            this.faceMaterial[pveCount] = this.renderContext.originX + (t2 + ((this.viewX[vC] - t2) * l >> 16)) * this.renderer.focalX / nz;
            this.vertexLight[pveCount] = this.renderContext.originY + (t + ((this.viewY[vC] - t) * l >> 16)) * this.renderer.focalY / nz;
            this.cornerScratch[pveCount] = nz;
            this.faceOrder[pveCount++] = c2 + (((this.faceColorC[faceIdx] & '\uffff') - c2) * l >> 16);
         }
      }

      // C follows the same pattern, checking the B edge before the A edge.
      if(depthC >= nz) {
         this.faceMaterial[pveCount] = this.screenXCache[vC];
         this.vertexLight[pveCount] = this.screenYCache[vC];
         this.cornerScratch[pveCount] = this.screenDepth[vC];
         this.faceOrder[pveCount++] = this.faceColorC[faceIdx] & '\uffff';
      } else {
         int t3 = this.viewX[vC];
         t = this.viewY[vC];
         int c3 = this.faceColorC[faceIdx] & '\uffff';
         if(depthB >= nz) {
            l = (nz - depthC) * reciprocalTable[depthB - depthC];
            this.faceMaterial[pveCount] = this.renderContext.originX + (t3 + ((this.viewX[vB] - t3) * l >> 16)) * this.renderer.focalX / nz;
            this.vertexLight[pveCount] = this.renderContext.originY + (t + ((this.viewY[vB] - t) * l >> 16)) * this.renderer.focalY / nz;
            this.cornerScratch[pveCount] = nz;
            this.faceOrder[pveCount++] = c3 + (((this.faceColorB[faceIdx] & '\uffff') - c3) * l >> 16);
         }

         if(depthAB >= nz) {
            l = (nz - depthC) * reciprocalTable[depthAB - depthC];
            this.faceMaterial[pveCount] = this.renderContext.originX + (t3 + ((this.viewX[vA] - t3) * l >> 16)) * this.renderer.focalX / nz;
            this.vertexLight[pveCount] = this.renderContext.originY + (t + ((this.viewY[vA] - t) * l >> 16)) * this.renderer.focalY / nz;
            this.cornerScratch[pveCount] = nz;
            this.faceOrder[pveCount++] = c3 + (((this.faceColorA[faceIdx] & '\uffff') - c3) * l >> 16);
         }
      }

      // With one corner behind the plane the walk yields 4 points, and with two behind it yields
      // 3. When all three are behind, none are written, and neither draw block below runs.
      int sx0 = this.faceMaterial[0];
      int sx1 = this.faceMaterial[1];
      int sx2 = this.faceMaterial[2];
      int sy0 = this.vertexLight[0];
      int sy1 = this.vertexLight[1];
      int sy2 = this.vertexLight[2];
      int sz0 = this.cornerScratch[0];
      int sz1 = this.cornerScratch[1];
      int sz2 = this.cornerScratch[2];
      // The clip flag is recomputed from the clipped x coordinates rather than taken from
      // clipFlags.
      this.target.clipEdges = false;
      int l1;
      int ev0;
      int ev1;
      int ev2;
      int sortLinkIdx;
      if(pveCount == 3) {
         if(sx0 < 0 || sx1 < 0 || sx2 < 0 || sx0 > this.renderContext.maxX || sx1 > this.renderContext.maxX || sx2 > this.renderContext.maxX) {
            this.target.clipEdges = true;
         }

         // Texture axes still come from the original vertices, because clipping changes only
         // screen position, depth and colour.
         if(this.faceTextures != null && this.faceTextures[faceIdx] != -1) {
            ev0 = vA;
            ev1 = vB;
            ev2 = vC;
            if(this.faceTextureMapping != null && this.faceTextureMapping[faceIdx] != -1) {
               sortLinkIdx = this.faceTextureMapping[faceIdx] & 255;
               ev0 = this.textureVertexP[sortLinkIdx];
               ev1 = this.textureVertexM[sortLinkIdx];
               ev2 = this.textureVertexN[sortLinkIdx];
            }

            // Single-colour textured faces pass faceColorA unmasked, matching drawFlatTriangle.
            if(this.faceColorC[faceIdx] == -1) {
               this.target.drawTexturedTriangle(sy0, sy1, sy2, sx0, sx1, sx2, sz0, sz1, sz2, this.faceColorA[faceIdx], this.faceColorA[faceIdx], this.faceColorA[faceIdx], this.viewX[ev0], this.viewX[ev1], this.viewX[ev2], this.viewY[ev0], this.viewY[ev1], this.viewY[ev2], this.viewZ[ev0], this.viewZ[ev1], this.viewZ[ev2], this.faceTextures[faceIdx]);
            } else {
               this.target.drawTexturedTriangle(sy0, sy1, sy2, sx0, sx1, sx2, sz0, sz1, sz2, this.faceOrder[0], this.faceOrder[1], this.faceOrder[2], this.viewX[ev0], this.viewX[ev1], this.viewX[ev2], this.viewY[ev0], this.viewY[ev1], this.viewY[ev2], this.viewZ[ev0], this.viewZ[ev1], this.viewZ[ev2], this.faceTextures[faceIdx]);
            }
         } else if(this.faceColorC[faceIdx] == -1) {
            this.target.fillFlatTriangle(sy0, sy1, sy2, sx0, sx1, sx2, sz0, sz1, sz2, MapSceneLoader.indexTable[this.faceColorA[faceIdx] & '\uffff']);
         } else {
            this.target.drawGouraudTriangle(sy0, sy1, sy2, sx0, sx1, sx2, sz0, sz1, sz2, this.faceOrder[0], this.faceOrder[1], this.faceOrder[2]);
         }
      }

      // Four points are drawn as the fan (0,1,2) and (0,2,3), and the fourth x is included in the
      // edge test.
      if(pveCount == 4) {
         if(sx0 < 0 || sx1 < 0 || sx2 < 0 || sx0 > this.renderContext.maxX || sx1 > this.renderContext.maxX || sx2 > this.renderContext.maxX || this.faceMaterial[3] < 0 || this.faceMaterial[3] > this.renderContext.maxX) {
            this.target.clipEdges = true;
         }

         if(this.faceTextures != null && this.faceTextures[faceIdx] != -1) {
            ev0 = vA;
            ev1 = vB;
            ev2 = vC;
            if(this.faceTextureMapping != null && this.faceTextureMapping[faceIdx] != -1) {
               sortLinkIdx = this.faceTextureMapping[faceIdx] & 255;
               ev0 = this.textureVertexP[sortLinkIdx];
               ev1 = this.textureVertexM[sortLinkIdx];
               ev2 = this.textureVertexN[sortLinkIdx];
            }

            int groupId = this.faceTextures[faceIdx];
            if(this.faceColorC[faceIdx] == -1) {
               this.target.drawTexturedTriangle(sy0, sy1, sy2, sx0, sx1, sx2, sz0, sz1, sz2, this.faceColorA[faceIdx], this.faceColorA[faceIdx], this.faceColorA[faceIdx], this.viewX[ev0], this.viewX[ev1], this.viewX[ev2], this.viewY[ev0], this.viewY[ev1], this.viewY[ev2], this.viewZ[ev0], this.viewZ[ev1], this.viewZ[ev2], groupId);
               // The second half reuses the same texture axes and texture id as the first.
               this.target.drawTexturedTriangle(sy0, sy2, this.vertexLight[3], sx0, sx2, this.faceMaterial[3], sz0, sz2, this.cornerScratch[3], this.faceColorA[faceIdx], this.faceColorA[faceIdx], this.faceColorA[faceIdx], this.viewX[ev0], this.viewX[ev1], this.viewX[ev2], this.viewY[ev0], this.viewY[ev1], this.viewY[ev2], this.viewZ[ev0], this.viewZ[ev1], this.viewZ[ev2], groupId);
            } else {
               this.target.drawTexturedTriangle(sy0, sy1, sy2, sx0, sx1, sx2, sz0, sz1, sz2, this.faceOrder[0], this.faceOrder[1], this.faceOrder[2], this.viewX[ev0], this.viewX[ev1], this.viewX[ev2], this.viewY[ev0], this.viewY[ev1], this.viewY[ev2], this.viewZ[ev0], this.viewZ[ev1], this.viewZ[ev2], groupId);
               this.target.drawTexturedTriangle(sy0, sy2, this.vertexLight[3], sx0, sx2, this.faceMaterial[3], sz0, sz2, this.cornerScratch[3], this.faceOrder[0], this.faceOrder[2], this.faceOrder[3], this.viewX[ev0], this.viewX[ev1], this.viewX[ev2], this.viewY[ev0], this.viewY[ev1], this.viewY[ev2], this.viewZ[ev0], this.viewZ[ev1], this.viewZ[ev2], groupId);
            }
         } else if(this.faceColorC[faceIdx] == -1) {
            // The indexTable lookup is done once and shared by both halves.
            l1 = MapSceneLoader.indexTable[this.faceColorA[faceIdx] & '\uffff'];
            this.target.fillFlatTriangle(sy0, sy1, sy2, sx0, sx1, sx2, sz0, sz1, sz2, l1);
            this.target.fillFlatTriangle(sy0, sy2, this.vertexLight[3], sx0, sx2, this.faceMaterial[3], sz0, sz2, this.cornerScratch[3], l1);
         } else {
            // Each half takes its corner colours from the clipped points, so crossing points carry
            // interpolated colours.
            this.target.drawGouraudTriangle(sy0, sy1, sy2, sx0, sx1, sx2, sz0, sz1, sz2, this.faceOrder[0], this.faceOrder[1], this.faceOrder[2]);
            this.target.drawGouraudTriangle(sy0, sy2, this.vertexLight[3], sx0, sx2, this.faceMaterial[3], sz0, sz2, this.cornerScratch[3], this.faceOrder[0], this.faceOrder[2], this.faceOrder[3]);
         }
      }

   }

   final void prepareDraw() {
      // rasterTriangle reads maxX for its edge test and clipTriangle reads originX and originY to
      // project crossing points, so this must run after binding and before drawing.
      this.renderContext.maxX = this.target.maxX;
      this.renderContext.originX = this.target.centerX;
      this.renderContext.originY = this.target.centerY;
   }

   /**
    * Passes model data and lighting parameters to Model4 unchanged.
    */
   SoftwareRasterizer(SoftwareRenderer2 renderer, ModelData2 data, int flags, int mask, int ambient, int contrast) {
      super(renderer, data, flags, mask, ambient, contrast);
   }

   final void drawFaces(boolean skipSprites, boolean textureOnly, int x, int y, boolean drawSprites, int spriteCount) {
      int i;
      // Each textured face learns its slot in texturedFaces through faceSpriteIndex. Faces not listed keep
      // their earlier faceSpriteIndex, which must be -1 for rasterTriangle to treat them as untextured.
      if(this.texturedFaces != null) {
         for(i = 0; i < this.textureCount; ++i) {
            AppearanceSpec appearance = this.texturedFaces[i];
            this.faceSpriteIndex[appearance.sizeD] = i;
         }
      }

      // First pass: faces drawn here are opaque, either because there is no transparency table or
      // because their value is 0.
      for(i = 0; i < this.faceCount; ++i) {
         if(this.faceTransparency == null || this.faceTransparency[i] == 0) {
            this.rasterTriangle(i, skipSprites, textureOnly);
         }
      }

      // Translucent faces are drawn only when hasTransparency is set, after all opaque faces.
      if(this.hasTransparency) {
         if(this.faceTypes == null) {
            for(i = 0; i < this.faceCount; ++i) {
               if(this.faceTransparency == null || this.faceTransparency[i] != 0) {
                  this.rasterTriangle(i, skipSprites, textureOnly);
               }
            }
         } else {
            // remaining faces are drawn grouped by face type
            for(i = 0; i < 12; ++i) {
               // This makes 12 passes over the faces. A face whose type falls outside 0..11
               // matches no pass and is not drawn here.
               for(int j = 0; j < this.faceCount; ++j) {
                  if((this.faceTransparency == null || this.faceTransparency[j] != 0) && this.faceTypes[j] == i) {
                     this.rasterTriangle(j, skipSprites, textureOnly);
                  }
               }
            }
         }
      }

      // Sprites are drawn after every face.
      if(drawSprites) {
         for(i = 0; i < spriteCount; ++i) {
            int scale = this.renderer.focalX;
            ZoomLevels sprite = this.sprites[i];
            int depth = this.spriteDepth[i];
            // A zero depth is replaced by 1 before the division, and the replaced value is also
            // what drawEntity receives.
            if(depth == 0) {
               depth = 1;
            }

            int sx = this.spriteScreenX[i];
            int sy = this.spriteScreenY[i];
            // Size scales with focal length and falls with depth. For example mark 1024 with
            // focalX 512 gives 524288 >> 12 = 128, which depth 4 reduces to 32.
            int size = sprite.mark * scale >> 12;
            size /= depth;
            this.renderer.drawEntity(sprite, sx, sy, depth, size);
         }
      }

   }

   final void bindRenderContext(Thread thread) {
      super.bindRenderContext(thread);
      // The context for this renderer and thread must be a RenderBuffers, or the cast throws.
      // target then follows the thread bound last.
      RenderBuffers context = (RenderBuffers)this.renderer.submitTask(thread);
      this.target = context.sampleStream;
   }
}
