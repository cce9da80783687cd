/**
 * Drives loading as a series of stages, one call per tick. Each block runs only when its stage
 * equals SceneRenderer2.sceneCache. A block that is not finished returns its progress early. A call
 * that gets past every block ends in LoadProgress.advance.
 */
final class GameStateUpdater {
   static int loadStep;
   static int idleTicks = 0;
   /**
    * Incremented once on every updateLoading call, before any stage can return early, so ticks
    * spent waiting are counted too. The nested call made when repeat is true adds a second
    * increment.
    */
   static int tickCount;
   static int spareCount = 0;
   // x of the scene view inside the canvas (ViewportBase.updateLayout centres a capped view).
   static int progressFlag;

   /**
    * Whenever a stage is still waiting, returns that stage's progress value; otherwise it falls
    * through to LoadProgress.advance(-3) and returns what that gives. The stage blocks are tested
    * against SceneRenderer2.sceneCache in the order written, so within one call that order decides
    * which checks run first.
    */
   static final int updateLoading(boolean repeat) {
      // Read once per call. Besides driving the two scan loops, it decides in the complete stage
      // whether the saved toolkit is applied after level 0.
      int flag = client.clientFlag;
      // The scan runs on every call until a pool entry reports 's' or 'S'. After that, checked
      // stays true and later calls skip the scan. With a zero flag the loop stops at the first
      // match; with a non-zero flag it keeps scanning up to ViewCell.eventCount.
      if(!Preferences.instance.checked) {
         int index = 0;
         // a non-zero client flag runs the body once before the first bound check
         boolean skipCheck = flag != 0;

         while(skipCheck || index < ViewCell.eventCount) {
            skipCheck = false;
            if(SpriteCache.objectPool[index].getKeyChar(17220) == 's' || SpriteCache.objectPool[index].getKeyChar(17220) == 'S') {
               Preferences.instance.checked = true;
               if(flag == 0) {
                  break;
               }
            }

            ++index;
         }
      }

      ++tickCount;
      if(LoadStage.memoryCheck == SceneRenderer2.sceneCache) {
         Runtime runtime = Runtime.getRuntime();
         // Used heap in KB. For example, 20,000,000 bytes in use gives 19531, which is above the
         // 16384 KB threshold, so the stage keeps waiting.
         int usedKb = (int)((runtime.totalMemory() - runtime.freeMemory()) / 1024L);
         long now = FrameRenderer.getCurrentTime(0);
         // Zero means the timer is unset. The first call in this stage starts the five-second
         // window, and later calls measure against it.
         if(LoadTimer.startTime == 0L) {
            LoadTimer.startTime = now;
         }

         // hold the loading for up to five seconds while memory use is high, collecting at most once a second
         if(usedKb > 16384 && now - LoadTimer.startTime < 5000L) {
            if(now - GcTimer.lastCollect > 1000L) {
               System.gc();
               GcTimer.lastCollect = now;
            }

            // Returning 0 holds the stage. Once usage drops to 16384 KB or below, or five seconds
            // have passed, the block stops returning and the call falls through to the later
            // checks.
            return 0;
         }
      }

      if(LoadStage.cacheOpen == SceneRenderer2.sceneCache) {
         // The index is created once and kept across ticks, so each later call in this stage only
         // polls initIndex until it returns true.
         if(SocketConnector.cache == null) {
            SocketConnector.cache = new ModelIndex(SpriteLoader.currentSprite, AbstractWidget.lastMenu, LoaderHolder.loader, RenderState.renderContext);
         }

         if(!SocketConnector.cache.initIndex(-16834)) {
            return 0;
         }

         // These calls run only after initIndex has succeeded. Archives 32, 33 and 13 opened here
         // are the ones whose status the defaults stage sums.
         SceneHelper2.initRenderer(-12087, 0, false);
         DefaultsHolder.cache = ArchiveFactory.loadFile(32, 22570, true, false, 1);
         ModelHolder.sharedModel = ArchiveFactory.loadFile(33, 22570, true, false, 1);
         Archives.fontMetrics = ArchiveFactory.loadFile(13, 22570, true, false, 1);
      }

      if(LoadStage.defaultsLoad == SceneRenderer2.sceneCache) {
         ModelHolder.sharedModel.refresh(-78);
         // Four values are added, and the stage passes only when the sum is exactly 400. Otherwise
         // their average is returned: for example, 100 + 100 + 60 + 40 = 300 gives 75.
         int percent = ArchiveStatus.entries[33].getStatus((byte)-16) + ArchiveStatus.entries[32].getStatus((byte)-16) + ArchiveStatus.entries[13].getStatus((byte)-16) + ModelHolder.sharedModel.size(115);
         if(percent != 400) {
            return percent / 4;
         }

         // Revisions are recorded from both archives before DefaultsInit reads the defaults
         // archive.
         DefaultsData.value = DefaultsHolder.cache.getRevision(true);
         ResetState.lastReset = ModelHolder.sharedModel.getRevision(true);
         DefaultsInit.init((byte)77, DefaultsHolder.cache);
         int weights = Preferences.instance.weights;
         ModelState.lastModel = new EntryIndex(HandlerHolder.cachedHandler, DialogManager.dialogId, ModelHolder.sharedModel);
         // The ids depend on the weights preference read above. Each id is loaded as an entry and
         // paired with one decoder shared over the defaults archive.
         int[] entryIds = ModelState.lastModel.loadEntries(weights, 339);
         ModelDecoder decoder = new ModelDecoder(DefaultsHolder.cache);
         // An empty id list leaves StateHolder2.cachedModels as it was.
         if(entryIds.length > 0) {
            StateHolder2.cachedModels = new WidgetGroup[entryIds.length];

            for(int index = 0; index < StateHolder2.cachedModels.length; ++index) {
               StateHolder2.cachedModels[index] = new WidgetGroup(ModelState.lastModel.loadEntry(entryIds[index], (byte)95), decoder);
            }
         }
      }

      if(LoadStage.earlyInit == SceneRenderer2.sceneCache) {
         // The same setSharedState call runs again in archivesWait, with the sprite archive as its
         // last argument in place of the defaults archive.
         ModelData3.setSharedState(TerrainRenderer2.getTextureIds(1), Archives.fontMetrics, 9216, DefaultsHolder.cache);
      }

      if(LoadStage.bufferWait == SceneRenderer2.sceneCache) {
         // Example: a count of 30 against a buffer size of 120 returns 25. Once the size is no
         // longer above the count, no division happens and the stage falls through.
         int done = BufferStats.count(23384);
         int bufferSize = BufferPool.getBufferSize(0);
         if(bufferSize > done) {
            return done * 100 / bufferSize;
         }
      }

      if(LoadStage.rendererSetup == SceneRenderer2.sceneCache) {
         // The complete stage repeats loadModelTable and loadArchives for whichever renderer is
         // active then. This pass is followed by state 1, and audioInit later sets state 2.
         VboBuffer.loadModelTable(false, LocationSpawn.activeRenderer);
         ErrorReporter.loadArchives(LocationSpawn.activeRenderer, (byte)72);
         StateSwitch.setState(-22149, 1);
      }

      if(LoadStage.slotsCreate == SceneRenderer2.sceneCache) {
         // Fills slots 0 to 3 of SceneData.collisionMaps with new buffers built from
         // SpriteData.areaLength and MapSize.areaWidth. The block has no wait, so it finishes in
         // one call.
         int slot = 0;

         while(slot < 4) {
            SceneData.collisionMaps[slot] = BufferFactory.createBuffer(SpriteData.areaLength, (byte)-89, MapSize.areaWidth);
            ++slot;
         }
      }

      if(LoadStage.archivesOpen == SceneRenderer2.sceneCache) {
         // Opens archives 0 to 31 except 13, which cacheOpen already opened along with 32 and 33.
         // By this point all 34 ids polled in archivesWait have been opened.
         Archives.spriteArchive = ArchiveFactory.loadFile(8, 22570, true, false, 1);
         Archive0Ref.archive0 = ArchiveFactory.loadFile(0, 22570, true, false, 1);
         SceneObject.pendingShape = ArchiveFactory.loadFile(1, 22570, true, false, 1);
         SceneRenderer2.cachedSource = ArchiveFactory.loadFile(2, 22570, true, false, 1);
         SceneRefs.currentScene = ArchiveFactory.loadFile(3, 22570, true, false, 1);
         ArchiveRefs.cache = ArchiveFactory.loadFile(4, 22570, true, false, 1);
         Archives.mapArchive = ArchiveFactory.loadFile(5, 22570, true, true, 1);
         LastModelHolder.lastModel = ArchiveFactory.loadFile(6, 22570, false, true, 1);
         StreamHolder.stream = ArchiveFactory.loadFile(7, 22570, true, false, 1);
         Archive9Ref.archive9 = ArchiveFactory.loadFile(9, 22570, true, false, 1);
         Archive10Ref.archive10 = ArchiveFactory.loadFile(10, 22570, true, false, 1);
         AreaTypeLoader.archive11 = ArchiveFactory.loadFile(11, 22570, true, false, 1);
         Archive12Ref.archive12 = ArchiveFactory.loadFile(12, 22570, true, false, 1);
         LateArchives.archive14 = ArchiveFactory.loadFile(14, 22570, false, false, 1);
         Archive15Ref.archive15 = ArchiveFactory.loadFile(15, 22570, true, false, 1);
         TypeArchives.archive16 = ArchiveFactory.loadFile(16, 22570, true, false, 1);
         ResetState.archive17 = ArchiveFactory.loadFile(17, 22570, true, false, 1);
         Archive18Ref.archive18 = ArchiveFactory.loadFile(18, 22570, true, false, 1);
         TypeArchives.archive19 = ArchiveFactory.loadFile(19, 22570, true, false, 1);
         Archive20Ref.archive20 = ArchiveFactory.loadFile(20, 22570, true, false, 1);
         Archive21Ref.archive21 = ArchiveFactory.loadFile(21, 22570, true, false, 1);
         Archive22Ref.archive22 = ArchiveFactory.loadFile(22, 22570, true, false, 1);
         DetailsArchive.archive23 = ArchiveFactory.loadFile(23, 22570, true, true, 1);
         Archive24Ref.archive24 = ArchiveFactory.loadFile(24, 22570, true, false, 1);
         Archive25Ref.archive25 = ArchiveFactory.loadFile(25, 22570, true, false, 1);
         Archive26Ref.archive26 = ArchiveFactory.loadFile(26, 22570, true, true, 1);
         Archive27Ref.archive27 = ArchiveFactory.loadFile(27, 22570, true, false, 1);
         EntryIndex.archive28 = ArchiveFactory.loadFile(28, 22570, true, true, 1);
         Archive29Ref.archive29 = ArchiveFactory.loadFile(29, 22570, true, false, 1);
         Archive30Ref.archive30 = ArchiveFactory.loadFile(30, 22570, true, true, 1);
         LateArchives.archive31 = ArchiveFactory.loadFile(31, 22570, true, true, 1);
         // Archive 31, waited for after the hw3d libraries, is the Direct3D toolkit's shader archive.
         ShaderSources.loader = LateArchives.archive31;
      }

      if(LoadStage.archivesWait == SceneRenderer2.sceneCache) {
         int total = 0;

         int index;
         // Each archive's status is multiplied by its weight and divided by 100 with integer
         // truncation before it is added. With every status at 100, the total equals the sum of
         // ProgressWeights.values, so the stage passes only when that sum is exactly 100.
         for(index = 0; index < 34; ++index) {
            total += ArchiveStatus.entries[index].getStatus((byte)-16) * ProgressWeights.values[index] / 100;
         }

         if(total != 100) {
            return total;
         }

         // Runs only once all 34 archives report complete, which is also the first point where the
         // sprite archive is used.
         CacheSetup.prepare(false, Archives.spriteArchive);
         ModelData3.setSharedState(TerrainRenderer2.getTextureIds(1), Archives.fontMetrics, 9216, Archives.spriteArchive);
      }

      if(LoadStage.audioInit == SceneRenderer2.sceneCache) {
         SoundState.initAudio(false);
         StateSwitch.setState(-22149, 2);
      }

      if(LoadStage.extraSetup == SceneRenderer2.sceneCache) {
         TileDrawer.setPlatformDirectory(false, Archive30Ref.archive30, Platform.instance);
      }

      if(LoadStage.configLoad == SceneRenderer2.sceneCache) {
         // Waits until archive 28 refreshes, reporting its size value as progress meanwhile, and
         // then parses its groups 1 and 3.
         if(!EntryIndex.archive28.refresh(-65)) {
            return EntryIndex.archive28.size(108);
         }

         ConfigRecord.parseConfig(EntryIndex.archive28.getGroupData((byte)33, 1), (byte)1);
         SceneHelper.wrapArchive((byte)-115, EntryIndex.archive28.getGroupData((byte)33, 3));
         // When the pending id is not -1, the stage holds at 99 until that file is ready in the
         // stream opened from archive 7.
         if(StartupState.pendingId != -1 && !StreamHolder.stream.isFileReady((byte)100, StartupState.pendingId, 0)) {
            return 99;
         }
      }

      if(LoadStage.jagglLoad == SceneRenderer2.sceneCache) {
         int progress = ArchiveDownloader.ensureCached("jaggl", (byte)66);
         // Results from 0 to 99 hold the stage; 100 or a negative value lets it fall through. The
         // same rule repeats for each native library below.
         if(progress >= 0 && progress < 100) {
            return progress;
         }
      }

      if(LoadStage.jagdxLoad == SceneRenderer2.sceneCache) {
         int progress = ArchiveDownloader.ensureCached("jagdx", (byte)119);
         if(progress >= 0 && progress < 100) {
            return progress;
         }
      }

      if(LoadStage.jagmiscLoad == SceneRenderer2.sceneCache) {
         int progress = ArchiveDownloader.ensureCached("jagmisc", (byte)-59);
         if(progress >= 0 && progress < 100) {
            return progress;
         }

         // initMisc runs only on exactly 100, so a negative result lets the stage pass without it.
         // The jaclib stage below follows the same rule with initJaclib.
         if(progress == 100) {
            NativeHolder.loader.initMisc(5754);
         }
      }

      if(LoadStage.sw3dLoad == SceneRenderer2.sceneCache) {
         int progress = ArchiveDownloader.ensureCached("sw3d", (byte)-87);
         if(progress >= 0 && progress < 100) {
            return progress;
         }
      }

      if(LoadStage.jaclibLoad == SceneRenderer2.sceneCache) {
         int progress = ArchiveDownloader.ensureCached("jaclib", (byte)-111);
         if(progress >= 0 && progress < 100) {
            return progress;
         }

         if(progress == 100) {
            NativeHolder.loader.initJaclib((byte)-55);
         }
      }

      if(LoadStage.hw3dLoad == SceneRenderer2.sceneCache) {
         int progress = ArchiveDownloader.ensureCached("hw3d", (byte)-105);
         if(progress >= 0 && progress < 100) {
            return progress;
         }
      }

      if(LoadStage.index31Wait == SceneRenderer2.sceneCache) {
         // Waits with 0 progress until archive 31 refreshes.
         if(!LateArchives.archive31.refresh(-110)) {
            return 0;
         }
      }

      if(LoadStage.textureInit == SceneRenderer2.sceneCache) {
         // The texture source is built only after archive 26 refreshes. It combines archives 26
         // and 9 with the sprite archive.
         if(!Archive26Ref.archive26.refresh(-76)) {
            return Archive26Ref.archive26.size(113);
         }

         CacheHolder2.cachedData = new TextureSource(Archive26Ref.archive26, Archive9Ref.archive9, Archives.spriteArchive);
      }

      if(LoadStage.definitionsInit == SceneRenderer2.sceneCache) {
         int total = 0;
         // Twelve archives are refreshed and their size values summed. The stage waits while the
         // sum is under 1200, returning the sum divided by 12: for example, 900 gives 75.
         SceneRenderer2.cachedSource.refresh(-106);
         total += SceneRenderer2.cachedSource.size(127);
         TypeArchives.archive16.refresh(-70);
         total += TypeArchives.archive16.size(116);
         ResetState.archive17.refresh(-62);
         total += ResetState.archive17.size(107);
         Archive18Ref.archive18.refresh(-84);
         total += Archive18Ref.archive18.size(125);
         TypeArchives.archive19.refresh(-103);
         total += TypeArchives.archive19.size(112);
         Archive20Ref.archive20.refresh(-95);
         total += Archive20Ref.archive20.size(126);
         Archive21Ref.archive21.refresh(-70);
         total += Archive21Ref.archive21.size(123);
         Archive22Ref.archive22.refresh(-87);
         total += Archive22Ref.archive22.size(124);
         Archive24Ref.archive24.refresh(-103);
         total += Archive24Ref.archive24.size(118);
         Archive25Ref.archive25.refresh(-86);
         total += Archive25Ref.archive25.size(106);
         Archive27Ref.archive27.refresh(-96);
         total += Archive27Ref.archive27.size(114);
         Archive29Ref.archive29.refresh(-73);
         total += Archive29Ref.archive29.size(118);
         if(total < 1200) {
            return total / 12;
         }

         // Must be built before the item loader below, which takes ByteSprite.activeScene.
         ByteSprite.activeScene = new ResourceCache7(HandlerHolder.cachedHandler, DialogManager.dialogId, SceneRenderer2.cachedSource);
         ModelCache.spriteLoader = new SpriteDefinitions(HandlerHolder.cachedHandler, DialogManager.dialogId, SceneRenderer2.cachedSource);
         ActorLink.cursorCache = new ResourceCache(HandlerHolder.cachedHandler, DialogManager.dialogId, SceneRenderer2.cachedSource, Archives.spriteArchive);
         ResourceCache4.sharedLoader = new ModelLoader2(HandlerHolder.cachedHandler, DialogManager.dialogId, ResetState.archive17);
         UnderlayRefs.underlayTypes = new AssetCache(HandlerHolder.cachedHandler, DialogManager.dialogId, SceneRenderer2.cachedSource);
         CacheEntry2.sharedBuffer = new ClanSettings(HandlerHolder.cachedHandler, DialogManager.dialogId, SceneRenderer2.cachedSource);
         CodecWrapper.textureCache = new FileCache2(HandlerHolder.cachedHandler, DialogManager.dialogId, SceneRenderer2.cachedSource, StreamHolder.stream);
         EnumRefs.enumTypes = new EnumTypeLoader(HandlerHolder.cachedHandler, DialogManager.dialogId, SceneRenderer2.cachedSource);
         // The sky layers (config groups 29 and 30) that MapSceneLoader builds a map square's sky from.
         CacheEntry.current = new DefinitionCache2(HandlerHolder.cachedHandler, DialogManager.dialogId, SceneRenderer2.cachedSource);
         ServerConnection.sharedBuffer = new ArchiveCache(HandlerHolder.cachedHandler, DialogManager.dialogId, SceneRenderer2.cachedSource);
         Archive30Ref.paramTypes = new ParamTypeLoader(HandlerHolder.cachedHandler, DialogManager.dialogId, SceneRenderer2.cachedSource);
         NpcRefs.npcTypes = new NpcTypeLoader(HandlerHolder.cachedHandler, DialogManager.dialogId, true, TypeArchives.archive16, StreamHolder.stream);
         // Both fields hold the same NpcTypeLoader object.
         DefinitionLoader.locations = NpcRefs.npcTypes;
         Projectile2.sharedCache = new ResourceCache5(HandlerHolder.cachedHandler, DialogManager.dialogId, SceneRenderer2.cachedSource, Archives.spriteArchive);
         InputController.activeView = new ResourceCache4(HandlerHolder.cachedHandler, DialogManager.dialogId, SceneRenderer2.cachedSource, Archives.spriteArchive);
         SpotRefs.spotTypes = new SpotTypeLoader(HandlerHolder.cachedHandler, DialogManager.dialogId, true, Archive18Ref.archive18, StreamHolder.stream);
         // Takes the ByteSprite.activeScene built at the start of this block, together with
         // archive 19 and the stream.
         KeyTable.keyOwner = new ModelCache(HandlerHolder.cachedHandler, DialogManager.dialogId, true, ByteSprite.activeScene, TypeArchives.archive19, StreamHolder.stream);
         MenuManager.sceneData = new ResourceCache2(HandlerHolder.cachedHandler, DialogManager.dialogId, SceneRenderer2.cachedSource);
         // One AnimationLoader over archives 20, 0 and 1 is stored in both fields.
         DefinitionLoaders.tileDefinitions = ClientGlobals.musicPlayer = new AnimationLoader(Archive20Ref.archive20, Archive0Ref.archive0, SceneObject.pendingShape);
         BitTables.structTypes = new FileCache(HandlerHolder.cachedHandler, DialogManager.dialogId, SceneRenderer2.cachedSource);
         AreaRefs.areaTypes = new AreaTypeLoader(HandlerHolder.cachedHandler, DialogManager.dialogId, SceneRenderer2.cachedSource);
         DefinitionLoaders.modelBuilders = new SpotAnimationLoader(HandlerHolder.cachedHandler, DialogManager.dialogId, Archive21Ref.archive21, StreamHolder.stream);
         EntityBatch.spriteCache = new ResourceCache6(HandlerHolder.cachedHandler, DialogManager.dialogId, SceneRenderer2.cachedSource);
         HsvPalette.pool = new ModelHeader(HandlerHolder.cachedHandler, DialogManager.dialogId, SceneRenderer2.cachedSource);
         ScrollWidget.resourceCache = new ResourceCache3(HandlerHolder.cachedHandler, DialogManager.dialogId, SceneRenderer2.cachedSource);
         // One TransformLoader over archive 22 is stored in both fields.
         WidgetRenderer2.definitions = WidgetRenderer2.pendingList = new TransformLoader(Archive22Ref.archive22, 0);
         DefinitionStore.definitions = new InventoryTypeLoader();
         ActionController.initAssets((byte)52, Archives.spriteArchive, StreamHolder.stream, SceneRefs.currentScene, Archives.fontMetrics);
         ResourceCache6.setScene(Archive29Ref.archive29, 118);
         PixelRenderer.resourceCache = new DefinitionLoader3(DialogManager.dialogId, Archive24Ref.archive24, Archive25Ref.archive25);
         QuickChatMessages.loader = new QuickChatMessages(DialogManager.dialogId, Archive24Ref.archive24, Archive25Ref.archive25, new ClientStateProbe());
         StartupTasks.run(15717);
         // The loader is enabled unless the preference flag under OptionKeys.flagKey is set.
         NpcRefs.npcTypes.setEnabled(21272, !Preferences.instance.isSet(OptionKeys.flagKey, -122));
         Archive20Ref.modelStore = new VarState();
         LoadHooks.afterDefinitions(124);
         CameraScroller.initialize(Archive27Ref.archive27, 1);
         // Runs last in the block and takes the texture source built in textureInit.
         TextureSetup.init(29998, StreamHolder.stream, CacheHolder2.cachedData);
      }

      // With repeat true, one nested call with repeat false runs the whole method again from the
      // top, including its own LoadProgress.advance. Its return value is dropped, and the outer
      // call then continues with the stages below.
      if(repeat) {
         updateLoading(false);
      }

      if(LoadStage.progressWait == SceneRenderer2.sceneCache) {
         // Progress is measured against the preferred size plus the buffer size. For example, 50
         // loaded of 200 expected returns 25; the stage passes once loaded reaches expected.
         int loaded = GlTexture2.countFlags(127, Archives.spriteArchive) + BufferStats.count(23384);
         int expected = NoiseGenerator.getPreferredSize((byte)97) + BufferPool.getBufferSize(0);
         if(expected > loaded) {
            return loaded * 100 / expected;
         }
      }

      if(LoadStage.huffmanLoad == SceneRenderer2.sceneCache) {
         // Waits with 0 progress until the file named "huffman" in archive 10 is available, then
         // builds the Huffman table from that file's bytes.
         if(!Archive10Ref.archive10.loadFile("huffman", -1, "")) {
            return 0;
         }

         HuffmanHolder.set(new Huffman(Archive10Ref.archive10.getFile("huffman", "", 63)), -12392);
      }

      if(LoadStage.index3Wait == SceneRenderer2.sceneCache) {
         // This stage and the next two each wait on one archive's refresh, returning that
         // archive's size value as progress in the meantime.
         if(!SceneRefs.currentScene.refresh(-109)) {
            return SceneRefs.currentScene.size(126);
         }
      }

      if(LoadStage.index12Wait == SceneRenderer2.sceneCache) {
         if(!Archive12Ref.archive12.refresh(-92)) {
            return Archive12Ref.archive12.size(106);
         }
      }

      if(LoadStage.index13Wait == SceneRenderer2.sceneCache) {
         if(!Archives.fontMetrics.refresh(-127)) {
            return Archives.fontMetrics.size(111);
         }
      }

      if(LoadStage.detailsLoad == SceneRenderer2.sceneCache) {
         // Waits on the "details" group in archive 23, reporting its group progress. It then
         // initialises the world map from that archive and from several loaders created in
         // definitionsInit.
         if(!DetailsArchive.archive23.hasFileNamed(-78, "details")) {
            return DetailsArchive.archive23.groupProgress(0, "details");
         }

         WorldMap.init(DetailsArchive.archive23, CacheEntry2.sharedBuffer, UnderlayRefs.underlayTypes, NpcRefs.npcTypes, Projectile2.sharedCache, InputController.activeView, Archive20Ref.modelStore);
      }

      if(LoadStage.setupFinish == SceneRenderer2.sceneCache) {
         // The array sizes come from loaders built in definitionsInit, so that stage must already
         // have run.
         StringVars.values = new String[HsvPalette.pool.headerValue];
         FractalRenderer.palette = new int[ScrollWidget.resourceCache.recordCount];
         VarFlags.defaults = new boolean[ScrollWidget.resourceCache.recordCount];

         int index = 0;
         // a non-zero client flag runs the body once before the first bound check
         boolean skipCheck = flag != 0;

         while(skipCheck || index < ScrollWidget.resourceCache.recordCount) {
            skipCheck = false;
            // Records whose value is 0 are flagged as defaults and counted in
            // OverlayRefs.defaultVarCount. Every palette slot starts at -1.
            if(ScrollWidget.resourceCache.getRecord(index, (byte)75).value == 0) {
               VarFlags.defaults[index] = true;
               ++OverlayRefs.defaultVarCount;
            }

            FractalRenderer.palette[index] = -1;
            ++index;
         }

         IsaacRandom.loadData(-2);
         // Both ids are looked up by group name in archive 3.
         ScreenRefs.loginScreen = SceneRefs.currentScene.getGroupId("loginscreen", (byte)95);
         LobbyRefs.lobbyScreen = SceneRefs.currentScene.getGroupId("lobbyscreen", (byte)-113);
         Archives.mapArchive.configure(false, (byte)126, true);
         LastModelHolder.lastModel.configure(true, (byte)-6, true);
         Archives.spriteArchive.configure(true, (byte)127, true);
         Archives.fontMetrics.configure(true, (byte)121, true);
         Archive10Ref.archive10.configure(true, (byte)122, true);
         SceneRefs.currentScene.configure(true, (byte)7, true);
         // discardMode 2 is set on archive 2 and on archives 16 to 21, which the definitionsInit
         // loaders read from.
         SceneRenderer2.cachedSource.discardMode = 2;
         LoadFlags.ready = true;
         ResetState.archive17.discardMode = 2;
         TypeArchives.archive16.discardMode = 2;
         Archive18Ref.archive18.discardMode = 2;
         TypeArchives.archive19.discardMode = 2;
         Archive20Ref.archive20.discardMode = 2;
         Archive21Ref.archive21.discardMode = 2;
      }

      if(LoadStage.complete == SceneRenderer2.sceneCache) {
         // The earlier checked value is kept in FirstRun.wasChecked before checked is forced to
         // true and saved. If it was already true, level 0 is applied, followed by the saved
         // toolkit when the client flag is non-zero. If it was not, only the saved toolkit is
         // applied.
         FirstRun.wasChecked = Preferences.instance.checked;
         Preferences.instance.checked = true;
         Preferences.instance.save(0, Platform.instance);
         if(FirstRun.wasChecked) {
            LevelSetting.apply(0, (byte)115);
            if(flag != 0) {
               LevelSetting.apply(Preferences.instance.savedToolkit, (byte)65);
            }
         } else {
            LevelSetting.apply(Preferences.instance.savedToolkit, (byte)65);
         }

         PathFinder.tryPath(-1, 3954, -1, Preferences.instance.displayMode, false);
         VboBuffer.loadModelTable(false, LocationSpawn.activeRenderer);
         ErrorReporter.loadArchives(LocationSpawn.activeRenderer, (byte)60);
         SpriteLoader.loadSprites(LocationSpawn.activeRenderer, Archives.spriteArchive, (byte)81);
         Buffers.allocate(2048, EnumTypeLoader.sharedPool);
         ChatPlayerFlags.register(12667, null);
         // These references were filled in the defaults stage and are cleared once loading
         // completes.
         ModelState.lastModel = null;
         StateHolder2.cachedModels = null;
         ModelHolder.sharedModel = null;
         DefaultsHolder.cache = null;
      }

      // Reached only when no stage block returned early, which covers every call made in a stage
      // that does not wait.
      return LoadProgress.advance(-3);
   }
}
