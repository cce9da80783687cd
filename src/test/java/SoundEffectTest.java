import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

/** Sound effects from the synth archive, synthesized and played when a script, the server or a loc plays one. */
public class SoundEffectTest {
	@Test
	public void aSinePatchIsSynthesized() throws Exception {
		ArchiveSource bank = new ArchiveSource(TestServer.archive(4, 1), null);
		ByteRangeBuffer sample = bank.loadBase(1, 0, null);
		assertEquals(22050, sample.type);
		assertEquals(150 * 22050 / 1000, sample.data.length);
		int high = 0;
		int low = 0;
		for (byte value : sample.data) {
			high = Math.max(high, value);
			low = Math.min(low, value);
		}
		assertTrue(high > 48 && low < -48);
	}

	@Test
	public void aPatchOfSixVoicesIsRead() throws Exception {
		// the stand-in's sine (sound effect 1), its one voice (bytes 39 to 41, after the pitch and
		// volume envelopes and three absent ones) made six
		byte[] sound = TestServer.archive(4, 1).getGroupData((byte) 33, 1);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(sound, 0, 39);
		for (int voice = 0; voice < 6; voice++) {
			bytes.write(sound, 39, 3);
		}
		bytes.write(sound, 42, sound.length - 42);
		SoundSynthesizer patch = new SoundSynthesizer();
		patch.readPatch(new ByteStream(bytes.toByteArray()));
		int peak = 0;
		for (int value : patch.synthesize(patch.duration * 22050 / 1000, patch.duration)) {
			peak = Math.max(peak, value);
		}
		assertTrue(peak > 0);
	}

	@Test
	public void aScriptsSoundEffectPlaysIntoTheMixer() throws Exception {
		CaptureMixer.startAudio();
		CaptureMixer mixer = new CaptureMixer(TerrainLighter.sharedCache);
		Archive12Ref.archive12 = TestServer.archive(12, 8);
		ActionEvent2 event = new ActionEvent2();
		event.arguments = new Object[] {8};
		SoundEvents.count = 0;
		ScriptInterpreter.loadScript(event);
		assertEquals(1, SoundEvents.count);
		// the game tick starts the queued sound once it is due and loaded
		ElementSource.update(0);
		assertTrue(mixer.mix() > 100000);
		// played once: it ends, and leaves the queue
		mixer.mix();
		ElementSource.update(0);
		assertEquals(0, SoundEvents.count);
		assertEquals(0, mixer.mix());
	}

	@Test
	public void aLocsAreaSoundIsLouderNearer() throws Exception {
		CaptureMixer.startAudio();
		CaptureMixer mixer = new CaptureMixer(TerrainLighter.sharedCache);
		// a loc sounding sound effect 0 (opcode 78, a range of 5 tiles) at volume 200 (104)
		ObjectDefinition4 loc = new ObjectDefinition4();
		loc.readOpcodes(new ByteStream(new byte[] {78, 0, 0, 5, 104, (byte) 200, 0}), 0);
		// placed at tile 10, 10 of the scene, as the region's loc placement does
		LocationSpawn.spawn(null, 0, null, 10, loc, 0, true, 10);
		ActorEntity player = new ActorEntity();
		MipmapGenerator.lastTexture = player;
		int[] peaks = new int[3];
		for (int i = 0; i < 3; i++) {
			// the player 6, 4 and 2 tiles west of the loc; each game tick's area sound pass
			player.colorValue = (4 + 2 * i) * 512;
			player.frameIndex = 10 * 512;
			CacheIndex.process((byte) -119);
			peaks[i] = mixer.mix();
		}
		assertEquals(0, peaks[0]);
		assertTrue(peaks[1] > 0 && peaks[2] > peaks[1]);
		// the region's scene rebuilt: the old scene's loc falls silent until the new one places it
		ObjectCache.clear(false);
		CacheIndex.process((byte) -119);
		assertEquals(0, mixer.mix());
		MipmapGenerator.lastTexture = null;
	}

	@Test
	public void aLocsOptionIsAnsweredWithASoundAtThePlayersTile() throws Exception {
		CaptureMixer.startAudio();
		CaptureMixer mixer = new CaptureMixer(TerrainLighter.sharedCache);
		SpotRefs.spotTypes = new SpotTypeLoader(null, 0, true, TestServer.archive(18, 0), TestServer.archive(7, -1));
		DefinitionLoaders.modelBuilders = new SpotAnimationLoader(null, 0, TestServer.archive(21, 0), TestServer.archive(7, -1));
		NpcRefs.npcTypes = new NpcTypeLoader(null, 0, true, TestServer.archive(16, -1), TestServer.archive(7, -1));
		ClientGlobals.musicPlayer = new AnimationLoader(TestServer.archive(20, -1), TestServer.archive(0, -1), TestServer.archive(1, -1));
		Archives.mapArchive = TestServer.archive(5, -1);
		TestServer.login(6);
		SphereMapEffect.pendingState = 10;
		MipmapGenerator.lastTexture = null;
		for (int tick = 0; MipmapGenerator.lastTexture == null && tick < 300; tick++) {
			poll();
		}
		Keyboard.instance = new Keyboard(new Canvas());
		SceneData.collisionMaps[0] = new CollisionMap(104, 104);
		SoundEvents.count = 0;
		// the chest's "Open" (loc 259, a centrepiece at scene tile 53, 50), as its menu entry holds it
		FrameRenderer.runEntry(new ChatRecord("Open", "Chest", 0, 17, -1, 259L << 32 | 10 << 14, 53, 50, true, false));
		ConnectionState.connection.write(Output.stream.data, 0, -11679, Output.stream.position);
		Output.stream.position = 0;
		for (int tick = 0; SoundEvents.count == 0 && tick < 600; tick++) {
			poll();
		}
		// the zone's sound effect at his tile, once he is there; the game tick moves him there
		assertEquals(1, TextureBuilder.slots[0].id);
		ActorEntity player = MipmapGenerator.lastTexture;
		player.colorValue = player.pathX[0] << 9;
		player.frameIndex = player.pathZ[0] << 9;
		ElementSource.update(0);
		assertTrue(mixer.mix() > 100000);
	}

	private static void poll() throws Exception {
		while (MemoryCleaner.poll(-38)) {
		}
		Thread.sleep(10);
	}
}
