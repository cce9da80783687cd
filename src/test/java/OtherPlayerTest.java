import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Canvas;
import org.junit.Test;

/** Two game sessions on one world: each is shown to the other in the player update, with his options. */
public class OtherPlayerTest {
	@Test
	public void anotherPlayerComesIntoViewWithHisOptionsAndLeavesWhenHeLogsOut() throws Exception {
		// the map, and the NPCs' types and animations that come in the same updates
		Archives.mapArchive = TestServer.archive(5, -1);
		SpotRefs.spotTypes = new SpotTypeLoader(null, 0, true, TestServer.archive(18, 0), TestServer.archive(7, -1));
		ClientGlobals.musicPlayer = new AnimationLoader(TestServer.archive(20, -1), TestServer.archive(0, -1), TestServer.archive(1, -1));
		SoundState.bufferPool = new NodeCache(64);
		TestServer.login(6);
		TestServer.poll(() -> MipmapGenerator.lastTexture != null);
		int first = ResourceCache.activeIndex;
		// the first session stays in the game while the client logs in a second time
		NetworkStream firstConnection = ConnectionState.connection;
		ConnectionState.connection = null;
		TileKey.labelNames[2] = null;
		TestServer.login(6);
		assertEquals(2, LoginResponse.code);
		// into view at the start tile, with his look (his name), and the option on players
		TestServer.poll(() -> PlayerList.players[first] != null && TileKey.labelNames[2] != null);
		ActorEntity other = PlayerList.players[first];
		assertNotNull(other);
		assertEquals("tester", other.nameText);
		assertEquals(48, other.pathX[0]);
		assertEquals("Follow", TileKey.labelNames[2]);
		assertFalse(SceneRenderer.flagBuffer[2]);
		assertEquals(-1, ChatPlayerFlags.iconIds[2]);

		// away three tiles, then "Follow" (slot 2's menu entry on him): he walks next to him
		ActorEntity player = MipmapGenerator.lastTexture;
		Keyboard.instance = new Keyboard(new Canvas());
		SceneData.collisionMaps[0] = new CollisionMap(104, 104);
		FrameRenderer.runEntry(new ChatRecord("Walk here", "", -1, 58, -1, 0L, 51, 48, true, false));
		TestServer.poll(() -> player.pathX[0] == 51);
		FrameRenderer.runEntry(new ChatRecord("Follow", "tester", -1, TextureCache.shapeOffsets[2], -1, first, 0, 0, true, false));
		TestServer.poll(() -> player.pathX[0] == 49);
		assertEquals(49, player.pathX[0]);

		// his log-out: out of view
		firstConnection.close(3289650);
		TestServer.poll(() -> PlayerList.players[first] == null);
		assertNull(PlayerList.players[first]);
	}
}
