import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import org.junit.Test;

/** The server's packets after a login, read by the client's dispatcher: the world and the lobby. */
public class GameWorldTest {
	@Test
	public void theFirstRegionBringsTheLocalPlayerWhoWalks() throws Exception {
		Archives.mapArchive = TestServer.archive(5, -1);
		ActorEntity player = enterTheWorld();
		assertNotNull(player);
		// the stand-in puts the player at 3200, 3200 of plane 0, in the middle of a 104-tile map
		assertEquals(3200, WorldOrigin.baseX + player.pathX[0]);
		assertEquals(48, player.pathZ[0]);
		assertEquals(0, WorldState.plane);
		assertEquals(4, RegionCoordinates.packed.length);

		// a scene click's walk to local tile 51, 50, which shows the yellow click cross: the server
		// steps the player a tile a tick
		Keyboard.instance = new Keyboard(new Canvas());
		FrameRenderer.runEntry(new ChatRecord("Walk here", "", -1, 58, -1, 0L, 51, 50, true, false));
		assertEquals(1, TileGrid3.spare);
		TestServer.poll(() -> player.pathX[0] == 51 && player.pathZ[0] == 50);
		assertEquals(51, player.pathX[0]);
		assertEquals(50, player.pathZ[0]);
	}

	/** A game login run until the first region brings the local player. */
	private static ActorEntity enterTheWorld() throws Exception {
		TestServer.login(6);
		assertEquals(2, LoginResponse.code);
		SphereMapEffect.pendingState = 10;
		MipmapGenerator.lastTexture = null;
		for (int tick = 0; MipmapGenerator.lastTexture == null && tick < 300; tick++) {
			while (MemoryCleaner.poll(-38)) {
			}
			Thread.sleep(10);
		}
		return MipmapGenerator.lastTexture;
	}

	@Test
	public void aLogOutGoesBackToTheLoginScreenAndASecondLoginEntersAgain() throws Exception {
		Archives.mapArchive = TestServer.archive(5, -1);
		// what the client's loading makes before a login: the config archive, the string and player vars, the interfaces
		SceneRenderer2.cachedSource = TestServer.archive(2, -1);
		StringVars.values = new String[0];
		FractalRenderer.palette = new int[0];
		ActionController.initAssets((byte) 52, null, null, TestServer.archive(3, -1), null);
		assertNotNull(enterTheWorld());
		// script 5616's log-out
		ArrayCopier.reserve(1000000, false);
		assertEquals(3, SphereMapEffect.pendingState);
		assertEquals(null, ConnectionState.connection);
		assertEquals(null, ChannelMembers.get(0, 0));
		assertNotNull(enterTheWorld());
	}

	@Test
	public void aConnectionLostInTheGameLogsInAgainByItself() throws Exception {
		Archives.mapArchive = TestServer.archive(5, -1);
		assertNotNull(enterTheWorld());
		// the connection fails under the client: its next read drops it (TileDrawer.checkConnection)
		ConnectionState.connection.close(3289650);
		TileDrawer.checkConnection(-32543);
		assertTrue(ObjectPool.reconnecting);
		assertTrue(SoundState.enabled);
		for (int tick = 0; ObjectPool.reconnecting && tick < 500; tick++) {
			LoginScreen.poll(0);
			ObjectPool.retry(0);
			Thread.sleep(10);
		}
		assertEquals(false, ObjectPool.reconnecting);
		assertEquals(2, LoginResponse.code);
		assertNotNull(ConnectionState.connection);
		assertEquals(0, SpriteCache2.currentSprite.getState(6));
	}

	@Test
	public void theLobbyGetsTheWorldList() throws Exception {
		TestServer.login(5);
		assertEquals(2, LoginResponse.code);
		WorldList.worlds = null;
		ItemSlotRenderer.showMessage((byte) 118, Clock.lobbyPacket);
		Output.stream.writeInt(-1, PrivateMessagePackets.requestCode);
		TestServer.poll(() -> WorldList.worlds != null);
		// SpriteTile.decodeSettings read the two worlds of the stand-in, the scripts' walk finds them
		assertEquals(2, WorldList.worlds.length);
		assertEquals(TestServer.WORLD, WorldList.first(65536).id);
		assertEquals("127.0.0.1", WorldList.worlds[0].host);
		assertEquals(TestServer.WORLD + 100, WorldList.next(10).id);
		assertEquals(null, WorldList.next(10));
		assertEquals(0, WorldList.find(TestServer.WORLD + 100, (byte) 67).getLocation(1).flag);
		// the ping loop measures each world's host on this machine, through the client's pinger
		KeyTable.resolver = new PingWorker();
		for (int tick = 0; tick < 300 && WorldList.worlds[1].index == -1; tick++) {
			GlVertexBuffer.resolveEntries(-98);
			Thread.sleep(10);
		}
		assertTrue(WorldList.worlds[0].index >= 0 && WorldList.worlds[1].index >= 0);
		// choosing the other world (script 6503) points the game login at its ports, where the stand-in serves it
		assertTrue(WorldSwitch.request(40000, TestServer.WORLD + 100, "127.0.0.1"));
		assertEquals(40000 + TestServer.WORLD + 100, ConfigStore.store.primaryPort);
		LoginScreen.setStep(-22149, 6);
		for (int tick = 0; LoginScreen.stage != 0 && tick < 1000; tick++) {
			LoginScreen.poll(0);
			Thread.sleep(10);
		}
		assertEquals(2, LoginResponse.code);
	}
}
