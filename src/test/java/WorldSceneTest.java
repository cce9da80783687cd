import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.Canvas;
import org.junit.Test;

/** The world that the server's packets bring, built by the client's own loaders: the map and its locs, and the player. */
public class WorldSceneTest {
	/**
	 * The pure-Java toolkit and the loaders of the world's types that the loading sets up: floors,
	 * locs, kits, render animations, sequences, NPCs and spot animations.
	 */
	private static Canvas3 loaders() throws Exception {
		Canvas canvas = new Canvas();
		canvas.setSize(765, 503);
		LocationSpawn.activeRenderer = ToolkitFactory.create((byte) 0, 0, canvas, 0, null, null);
		GroupCache config = TestServer.archive(2, -1);
		GroupCache models = TestServer.archive(7, -1);
		SceneRenderer2.cachedSource = config;
		UnderlayRefs.underlayTypes = new AssetCache(null, 0, config);
		CacheEntry2.sharedBuffer = new ClanSettings(null, 0, config);
		WorldMap.fontLoader = new ResourceCache5(null, 0, config, null);
		NpcRefs.npcTypes = DefinitionLoader.locations = new NpcTypeLoader(null, 0, true, TestServer.archive(16, -1), models);
		CodecWrapper.textureCache = new FileCache2(null, 0, config, models);
		WidgetRenderer2.definitions = WidgetRenderer2.pendingList = new TransformLoader(TestServer.archive(22, -1), 0);
		ClientGlobals.musicPlayer = new AnimationLoader(TestServer.archive(20, -1), TestServer.archive(0, -1), TestServer.archive(1, -1));
		SpotRefs.spotTypes = new SpotTypeLoader(null, 0, true, TestServer.archive(18, -1), models);
		DefinitionLoaders.modelBuilders = new SpotAnimationLoader(null, 0, TestServer.archive(21, -1), models);
		for (int slot = 0; slot < 4; slot++) {
			SceneData.collisionMaps[slot] = BufferFactory.createBuffer(SpriteData.areaLength, (byte) -89, MapSize.areaWidth);
		}
		return LocationSpawn.activeRenderer;
	}

	/** Logs in and builds the region that the server's region packet names, as the client's loop does in state 11. */
	private static void enterRegion() throws Exception {
		Archives.mapArchive = TestServer.archive(5, -1);
		TestServer.login(6);
		SphereMapEffect.pendingState = 10;
		MipmapGenerator.lastTexture = null;
		for (int tick = 0; SphereMapEffect.pendingState != 11 && tick < 300; tick++) {
			while (MemoryCleaner.poll(-38)) {
			}
			Thread.sleep(10);
		}
		assertEquals(11, SphereMapEffect.pendingState);
		buildRegion();
	}

	private static void buildRegion() throws Exception {
		for (int tick = 0; SphereMapEffect.pendingState == 11 && tick < 2000; tick++) {
			StaticElementLoader.loadStatics(21236);
			TestServer.pump();
		}
		assertEquals(10, SphereMapEffect.pendingState);
	}

	@Test
	public void theRegionIsBuiltWithItsLocs() throws Exception {
		loaders();
		enterRegion();
		// region 50_50 starts at scene tile 48, 48: its wall at 3, 2 and its chest at 5, 2
		assertNotNull(TileLayer.getWall(0, 51, 50));
		assertNotNull(WidgetFactory.getObject(0, 53, 50, Disposable.class));
		// the minimap of plane 0 is drawn
		assertEquals(0, SphereMapEffect.cachedIndex);
		assertNotNull(MinimapState.mapImage);

		// the chest's "Open", as its menu entry holds it: its packet sent, the server answers with
		// a move of the player's (sequence 2)
		Disposable chest = (Disposable) WidgetFactory.getObject(0, 53, 50, Disposable.class);
		Keyboard.instance = new Keyboard(new Canvas());
		FrameRenderer.runEntry(new ChatRecord("Open", "Chest", 0, 17, -1, InputState2.objectKey(34066, 53, chest, 50), 53, 50, true, false));
		ConnectionState.connection.write(Output.stream.data, 0, -11679, Output.stream.position);
		Output.stream.position = 0;
		ActorEntity player = MipmapGenerator.lastTexture;
		for (int tick = 0; player.animation != 2 && tick < 600; tick++) {
			while (MemoryCleaner.poll(-38)) {
			}
			Thread.sleep(10);
		}
		assertEquals(2, player.animation);
	}

	/** The light of plane 0's ground as built: its quads' corner colours. */
	private static int[] groundLight() {
		java.util.ArrayList<Integer> colours = new java.util.ArrayList<>();
		for (Face[] row : ((TerrainTile) WidgetUtil.widgets[0]).quadShapes) {
			for (Face face : row) {
				if (face != null) {
					colours.add(face.color00);
				}
			}
		}
		return colours.stream().mapToInt(Integer::intValue).toArray();
	}

	/** After a frame (which hands the toolkit its light), the level is chosen and the scene built again, as op 6001 does. */
	private static int[] rebuiltAt(int level) throws Exception {
		BaseState.prepareScene((byte) 96);
		Preferences.instance.brightness = level;
		InputController.advanceMode(11);
		buildRegion();
		return groundLight();
	}

	@Test
	public void aBrightnessLevelLightsTheGroundAlikeAtEachBuildAndTheLevelsDiffer() throws Exception {
		loaders();
		Preferences.instance.brightness = 3;
		// the first build, with a toolkit that drew no frame yet
		enterRegion();
		int[] first = groundLight();
		int[] dim = rebuiltAt(1);
		assertArrayEquals(first, rebuiltAt(3));
		assertFalse(java.util.Arrays.equals(dim, first));
	}

	@Test
	public void thePlayerIsBuiltInHisAppearance() throws Exception {
		Canvas3 toolkit = loaders();
		Archives.mapArchive = TestServer.archive(5, -1);
		TestServer.login(6);
		SphereMapEffect.pendingState = 10;
		MipmapGenerator.lastTexture = null;
		for (int tick = 0; (MipmapGenerator.lastTexture == null || MipmapGenerator.lastTexture.nameText == null) && tick < 300; tick++) {
			while (MemoryCleaner.poll(-38)) {
			}
			Thread.sleep(10);
		}
		ActorEntity player = MipmapGenerator.lastTexture;
		assertEquals("tester", player.nameText);
		// his render animation names his stand and walk sequences
		assertEquals(0, player.getDefinition(5832).primaryId);
		assertEquals(1, player.getDefinition(5832).nameTextId);
		MatchTable drawn = null;
		for (int tick = 0; drawn == null && tick < 2000; tick++) {
			drawn = player.resolveNode(toolkit, (byte) -50);
			TestServer.pump();
		}
		assertNotNull(drawn);
	}
}
