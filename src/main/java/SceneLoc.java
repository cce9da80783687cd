/**
 * A scene location that builds its model from the ObjectDefinition4 found by modelHash, choosing
 * terrain grids by level and detail, and keeps the result in two parts: model, a SceneRenderer
 * used for drawing, hit tests and merging, and pendingLayer, a RenderNode handed out once by
 * flushPendingModel or flushPendingSprite. The constructor loads both; later lookups reuse model
 * when its flags fit the request and otherwise reload through loadModel. Static counters record
 * calls, and resetStaticState clears resetState.
 */
final class SceneLoc extends AnimationFrame implements Disposable {

   static int         renderCalls;
   private boolean     highDetail;
   SceneRenderer model;
   private byte        shape;
   private boolean     animated;
   private short modelHash;
   private byte  levelIndex;
   private boolean     lowDetail;
   private byte  plane;
   private boolean hasOverlay;
   private RenderNode pendingLayer;
   private AnimationState cachedSpriteModel;
   static int   mergeCalls;
   static int   definitionIdCalls;
   static int   flushSpriteCalls;
   static int         loadCalls;
   static int         widthCalls;
   static int         orientationCalls;
   static int         animatedCalls;
   static int         clearCalls;
   static int         spriteCalls;
   static int         findCalls;
   static int         detachCalls;
   static int         flaggedCalls;
   static int         heightCalls;
   static int         overlayCalls;
   static int         planeCalls;
   static int         modelAtCalls;
   static int         flushCalls;
   static int         flagClearCalls;
   static int         spareCounter;
   static MouseInput resetState;

   /**
    * Returns the stored model when maskFlags of its flags and the requested flags is 0 (~x == -1
    * means x == 0); otherwise, with check 31848, loads a fresh unanimated model and returns its
    * renderer without storing it.
    */
   private final SceneRenderer findCachedLayer(int check, int flags, Canvas3 renderer) {
      findCalls++;
      if(this.model != null && ~renderer.maskFlags(this.model.getFlags(), flags) == -1) {
         return this.model;
      } else if(check != 31848) {
         return null;
      } else {
         ClientConfig result = this.loadModel(false, 131072, flags, renderer);
         return result != null?result.renderer:null;
      }
   }

   final int computeFrame(int i) {
      if(i != 3891) {
         return 121;
      } else {
         heightCalls++;
         return this.model == null?0:this.model.getCycle();
      }
   }

   public final void flushPendingModel(int i, Canvas3 renderer) {
      if(i != -20929) {
         resetState = null;
      }

      flushCalls++;
      RenderNode gl;
      // A stored pendingLayer is used once and cleared; with none left, an animated loc rebuilds
      // one through loadModel with flags 262144 on each call.
      if(this.pendingLayer == null && this.animated) {
         ClientConfig result = this.loadModel(true, 131072, 262144, renderer);
         gl = result != null?result.node:null;
      } else {
         gl = this.pendingLayer;
         this.pendingLayer = null;
      }

      if(gl != null) {
         NodeLink.drawLayers(gl, this.levelIndex, this.colorValue, this.frameIndex, null);
      }

   }

   final void applyState(int i) {
      flagClearCalls++;
      // Clears highDetail and, when i is above 118, clears bit 65536 from the model's flags (&
      // -65537 keeps all other bits), the bit the constructor adds for high detail.
      this.highDetail = false;
      if(i > 118) {
         if(this.model != null) {
            this.model.setFogDepth(this.model.getFlags() & -65537);
         }

      }
   }

   final int getWidthTiles(boolean bool) {
      if(!bool) {
         this.getConfig(105);
      }

      widthCalls++;
      return this.model == null?15:this.model.getZoom() / 4;
   }

   public final int getConfig(int i) {
      if(i != 20377) {
         resetStaticState((byte)-3);
      }

      planeCalls++;
      return this.plane;
   }

   SceneLoc(Canvas3 renderer, ObjectDefinition4 definition, int originX, int level, int originY, int originZ, int minX, boolean lowDetail, int maxX, int minZ, int maxZ, int tileOffset, int shape, int plane, boolean highDetail) {
      // ~clipType == -2 means clipType is 1; plane and shape are packed by LocConfig for the base
      // class.
      super(originX, originY, originZ, minX, maxX, minZ, maxZ, tileOffset, ~definition.clipType == -2, LocConfig.pack(plane, shape, 1));
      this.plane = (byte)plane;
      this.modelHash = (short)definition.id;
      this.highDetail = highDetail;
      this.hasOverlay = definition.modelCacheState != 0 && !lowDetail;
      this.levelIndex = (byte)level;
      this.shape = (byte)shape;
      this.lowDetail = lowDetail;
      // Needs renderer shadow support, a definition that casts shadows, normal detail and a
      // nonzero preference level for the last region; this flag also drives the rebuilds in the
      // flush methods.
      this.animated = renderer.supportsShadows() && definition.castsShadow && !this.lowDetail && Preferences.instance.getLevelValue(TerrainLightmap.lastRegion, (byte) 91) != 0;
      // Base flags 2048, plus 65536 for high detail, giving 67584.
      int flags = 2048;
      if(this.highDetail) {
         flags |= 65536;
      }

      ClientConfig result = this.loadModel(this.animated, 131072, flags, renderer);
      if(result != null) {
         this.pendingLayer = result.node;
         this.model = result.renderer;
         if(this.highDetail) {
            this.model = this.model.createCopy((byte)0, flags, false);
         }
      }

   }

   /**
    * mergeCalls rises exactly once on each path. A ModelInstance neighbour ends the call after
    * merging while controlFlag is 0, or at once when either side lacks a model; a SceneLoc
    * neighbour merges only when both have models.
    */
   final void copyRegion(AbstractScene scene, int dy, Canvas3 renderer, int dx, int check, int dz, boolean blend) {
      if(check != -8763) {
         this.applyState(-51);
      }

      if(scene instanceof ModelInstance) {
         ModelInstance instance = (ModelInstance)scene;
         if(this.model != null && instance.model != null) {
            this.model.copyFrom(instance.model, dx, dy, dz, blend);
            if(client.controlFlag == 0) {
               ++mergeCalls;
               return;
            }
         } else {
            ++mergeCalls;
            return;
         }
      }

      if(scene instanceof SceneLoc) {
         SceneLoc other = (SceneLoc)scene;
         if(this.model != null && other.model != null) {
            this.model.copyFrom(other.model, dx, dy, dz, blend);
         }
      }

      ++mergeCalls;
   }

   final AnimationState lookupSprite(byte check, Canvas3 renderer) {
      // Built once from findCachedLayer with flags 0 and kept; a check of 121 or less still builds
      // it but returns null.
      if(this.cachedSpriteModel == null) {
         this.cachedSpriteModel = ModelLoader.createEntry(255, this.findCachedLayer(31848, 0, renderer), this.colorValue, this.brightness, this.frameIndex);
      }

      ++spriteCalls;
      return check <= 121?null:this.cachedSpriteModel;
   }

   public final boolean isReady(boolean skip) {
      // With skip set the answer is true and the counter is not touched.
      if(skip) {
         return true;
      } else {
         ++animatedCalls;
         return this.animated;
      }
   }

   // Disposable's names for flushPendingSprite and flushPendingModel.
   public final void precompute(int check, Canvas3 toolkit) {
      flushPendingSprite(check, toolkit);
   }

   public final void release(int check, Canvas3 toolkit) {
      flushPendingModel(check, toolkit);
   }

   public final void flushPendingSprite(int check, Canvas3 renderer) {
      ++flushSpriteCalls;
      if(check != 27921) {
         this.getType((byte)52);
      }

      RenderNode layer;
      if(this.pendingLayer == null && this.animated) {
         ClientConfig result = this.loadModel(true, 131072, 262144, renderer);
         layer = result != null?result.node:null;
      } else {
         layer = this.pendingLayer;
         this.pendingLayer = null;
      }

      if(layer != null) {
         LayerPlacer.place(layer, this.levelIndex, this.colorValue, this.frameIndex, null);
      }

   }

   public static void resetStaticState(byte i) {
      // (64 - i) / 56 must be nonzero or this throws ArithmeticException, so i must be at most 8
      // or at least 120.
      int guard = 80 % ((64 - i) / 56);
      resetState = null;
   }

   // ReleasableModel's name for detachModel.
   public final void release(boolean keep) {
      detachModel(keep);
   }

   public final void detachModel(boolean keep) {
      // keep false drops the model; a kept model has its state cleared instead.
      if(!keep) {
         this.model = null;
      }

      if(this.model != null) {
         this.model.clearState();
      }

      ++detachCalls;
   }

   /**
    * Normal detail uses widgets[levelIndex] with widgets[levelIndex + 1] as the next grid while
    * levelIndex is below 3 (~l > -4), else null; low detail, or any nonzero controlFlag, uses
    * overlaySlots[levelIndex] with widgets[0]. Shape 11 is requested as shape 10 with plane + 4,
    * so shape 11 on plane 1 becomes shape 10 plane 5.
    */
   private final ClientConfig loadModel(boolean animate, int check, int flags, Canvas3 renderer) {
      int flag = client.controlFlag;
      ++loadCalls;
      ObjectDefinition4 definition = NpcRefs.npcTypes.get(this.modelHash & '\uffff', (byte)119);
      // Every call here passes 131072, so the cached sprite entry is kept.
      if(check != 131072) {
         this.cachedSpriteModel = null;
      }

      TileGrid2 grid;
      TileGrid2 nextGrid;
      if(!this.lowDetail) {
         grid = WidgetUtil.widgets[this.levelIndex];
         if(~this.levelIndex > -4) {
            nextGrid = WidgetUtil.widgets[this.levelIndex - -1];
            if(flag == 0) {
               return definition.getWorldModel(grid, this.shape != 11?this.shape:10, this.colorValue, ~this.shape == -12?this.plane + 4:this.plane, 31302, renderer, this.frameIndex, animate, this.brightness, nextGrid, flags);
            }
         }

         nextGrid = null;
         if(flag == 0) {
            return definition.getWorldModel(grid, this.shape != 11?this.shape:10, this.colorValue, ~this.shape == -12?this.plane + 4:this.plane, 31302, renderer, this.frameIndex, animate, this.brightness, nextGrid, flags);
         }
      }

      grid = ClipShape.overlaySlots[this.levelIndex];
      nextGrid = WidgetUtil.widgets[0];
      return definition.getWorldModel(grid, this.shape != 11?this.shape:10, this.colorValue, ~this.shape == -12?this.plane + 4:this.plane, 31302, renderer, this.frameIndex, animate, this.brightness, nextGrid, flags);
   }

   public final int getType(byte i) {
      ++orientationCalls;
      // Returns the shape only when i is above 35, otherwise -5.
      return i <= 35?-5:this.shape;
   }

   public final SceneRenderer getRenderer(int flags, int check, Canvas3 renderer) {
      if(check != 17925) {
         this.computeFrame(94);
      }

      ++modelAtCalls;
      return this.findCachedLayer(31848, flags, renderer);
   }

   /**
    * Returns null without a model or when check is -47 or more; otherwise sets the canvas from
    * colour, brightness and frame, makes a one-entry MatchTable when hasOverlay is set, and hands
    * its first entry, or null, to the model.
    */
   final MatchTable resolveNode(Canvas3 renderer, byte check) {
      ++overlayCalls;
      if(this.model == null) {
         return null;
      } else {
         Canvas4 canvas = renderer.getCanvas();
         if(check >= -47) {
            return null;
         } else {
            canvas.drawLine(this.colorValue, this.brightness, this.frameIndex);
            MatchTable table = null;
            if(this.hasOverlay) {
               table = LinkFactory.createTable(1, (byte)-113);
            }

            this.model.setModel(canvas, table != null?table.entries[0]:null, 0);
            return table;
         }
      }
   }

   public final int getId(int check) {
      ++definitionIdCalls;
      if(check != -5582) {
         this.hasOverlay = false;
      }

      // modelHash is a short, so masking restores unsigned ids: 40000 is stored as -25536 and
      // returned as 40000.
      return '\uffff' & this.modelHash;
   }

   final boolean isVisible(int check) {
      ++flaggedCalls;
      if(check != 0) {
         this.shape = 127;
      }

      return this.highDetail;
   }

   /**
    * Tests (x, y) against the model from findCachedLayer with flags 131072, loading one if needed;
    * false when no model is available.
    */
   final boolean tryMove(int x, int y, int check, Canvas3 renderer) {
      ++renderCalls;
      SceneRenderer found = this.findCachedLayer(31848, 131072, renderer);
      if(check < 117) {
         this.pendingLayer = null;
      }

      if(found != null) {
         Canvas4 canvas = renderer.getCanvas();
         canvas.drawLine(this.colorValue, this.brightness, this.frameIndex);
         return found.containsPoint(x, y, canvas, false);
      } else {
         return false;
      }
   }

   final void bindNode(byte i, Canvas3 renderer) {
      if(i <= 91) {
         this.model = null;
      }

      ++clearCalls;
   }
}
