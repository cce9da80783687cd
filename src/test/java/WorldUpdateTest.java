import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import org.junit.Test;

/** The NPCs, their options and the zone changes that the server sends after a login, read by the client's dispatcher. */
public class WorldUpdateTest {
	/** Logs into the game and reads the server's packets until the guard (NPC 1) is in view. */
	private static Npc enterWorld() throws Exception {
		Archives.mapArchive = TestServer.archive(5, -1);
		SpotRefs.spotTypes = new SpotTypeLoader(null, 0, true, TestServer.archive(18, 0), TestServer.archive(7, -1));
		DefinitionLoaders.modelBuilders = new SpotAnimationLoader(null, 0, TestServer.archive(21, 0), TestServer.archive(7, -1));
		ClientGlobals.musicPlayer = new AnimationLoader(TestServer.archive(20, -1), TestServer.archive(0, -1), TestServer.archive(1, -1));
		TestServer.login(6);
		assertEquals(2, LoginResponse.code);
		SphereMapEffect.pendingState = 10;
		MipmapGenerator.lastTexture = null;
		SoundState.bufferPool = new NodeCache(64);
		for (int tick = 0; SoundState.bufferPool.get(18, 1) == null && tick < 300; tick++) {
			poll();
		}
		return ((ActorLink) SoundState.bufferPool.get(18, 1)).npc;
	}

	private static void poll() throws Exception {
		while (MemoryCleaner.poll(-38)) {
		}
		Thread.sleep(10);
	}

	@Test
	public void theNpcUpdateBringsTheGuardWhoWalks() throws Exception {
		Npc guard = enterWorld();
		assertEquals("Guard", guard.definition.displayName);
		assertEquals("Attack", guard.definition.actions[1]);
		int x = guard.pathX[0];
		for (int tick = 0; guard.pathX[0] == x && tick < 300; tick++) {
			poll();
		}
		// a step of a tile along x, kept in the path as a walk
		assertEquals(1, Math.abs(guard.pathX[0] - x));
		assertEquals(x, guard.pathX[1]);
		assertEquals(2, NpcList.count);
	}

	@Test
	public void anNpcOptionSendsItsPacketAndTheServerAnswers() throws Exception {
		Npc guard = enterWorld();
		Keyboard.instance = new Keyboard(new Canvas());
		// the route to him is made on the collision map of the loading's making
		SceneData.collisionMaps[0] = new CollisionMap(104, 104);
		// and the attack's spot animation on the scene's tile flags
		NodeList2.tileData = new byte[4][104][104];
		// "Talk-to", the first option: the guard says something over his head
		guard.chatText = null;
		FrameRenderer.runEntry(new ChatRecord("Talk-to", "Guard", -1, 12, -1, 1, 0, 0, true, false));
		ConnectionState.connection.write(Output.stream.data, 0, -11679, Output.stream.position);
		Output.stream.position = 0;
		for (int tick = 0; guard.chatText == null && tick < 300; tick++) {
			poll();
		}
		assertNotNull(guard.chatText);
		// "Attack", the second: a hit on him, shown for 300 cycles
		guard.hitTimer = 0;
		FrameRenderer.runEntry(new ChatRecord("Attack", "Guard", -1, 2060, -1, 1, 0, 0, true, false));
		ConnectionState.connection.write(Output.stream.data, 0, -11679, Output.stream.position);
		Output.stream.position = 0;
		for (int tick = 0; guard.hitTimer == 0 && tick < 300; tick++) {
			poll();
		}
		assertTrue(guard.hitTimer > 0);
	}

	@Test
	public void hintArrowsOnTheGuardAndBesideTheChestWhoseOpenClearsIt() throws Exception {
		HintArrowList.entries = new InputState[8];
		enterWorld();
		InputState guard = HintArrowList.entries[0];
		InputState spot = HintArrowList.entries[1];
		// what MinimapRenderer draws: type 1 on NPC 1, type 2 on the centre of the tile east of
		// the chest (scene tile 54, 50), each with its icon
		assertEquals(1, guard.type);
		assertEquals(1, guard.targetIndex);
		assertEquals(2, spot.type);
		assertEquals(54 * 512 + 256, spot.x);
		assertEquals(50 * 512 + 256, spot.y);
		assertEquals(1, spot.style);
		// the chest's "Open" (loc 259 at scene tile 53, 50): done, the spot's arrow goes
		Keyboard.instance = new Keyboard(new Canvas());
		SceneData.collisionMaps[0] = new CollisionMap(104, 104);
		NpcRefs.npcTypes = new NpcTypeLoader(null, 0, true, TestServer.archive(16, -1), TestServer.archive(7, -1));
		FrameRenderer.runEntry(new ChatRecord("Open", "Chest", 0, 17, -1, 259L << 32 | 10 << 14, 53, 50, true, false));
		ConnectionState.connection.write(Output.stream.data, 0, -11679, Output.stream.position);
		Output.stream.position = 0;
		for (int tick = 0; HintArrowList.entries[1].type != 0 && tick < 600; tick++) {
			poll();
		}
		assertEquals(0, HintArrowList.entries[1].type);
		assertEquals(1, HintArrowList.entries[0].type);
	}

	@Test
	public void zoneUpdatesBringTheBreadWhichIsTakenAndTheWelcome() throws Exception {
		enterWorld();
		ItemPiles.table = new NodeCache(4096);
		long key = 3200 + 2 << 14 | 3200 + 1;
		for (int tick = 0; ItemPiles.table.get(106, key) == null && tick < 300; tick++) {
			poll();
		}
		ItemPile pile = (ItemPile) ItemPiles.table.get(106, key);
		assertEquals(0, ((GroundItem) pile.items.first((byte) 126)).itemId);
		LabelEntry welcome = (LabelEntry) LabelQueues.active.peekFirst((byte) -112);
		assertEquals("Welcome", welcome.text);
		// "Take", the item's third option: the server takes it off the tile
		Keyboard.instance = new Keyboard(new Canvas());
		SceneData.collisionMaps[0] = new CollisionMap(104, 104);
		FrameRenderer.runEntry(new ChatRecord("Take", "Bread", -1, 3, -1, 0, 49, 50, true, false));
		ConnectionState.connection.write(Output.stream.data, 0, -11679, Output.stream.position);
		Output.stream.position = 0;
		for (int tick = 0; pile.items.first((byte) 126) != null && tick < 300; tick++) {
			poll();
		}
		assertNull(pile.items.first((byte) 126));
	}
}
