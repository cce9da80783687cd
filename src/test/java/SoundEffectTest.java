import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A sound effect from the synth archive, synthesized and played when a script plays it. */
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
	public void aScriptsSoundEffectPlaysIntoTheMixer() throws Exception {
		CaptureMixer.startAudio();
		CaptureMixer mixer = new CaptureMixer(TerrainLighter.sharedCache);
		Archive12Ref.archive12 = TestServer.archive(12, 8);
		ActionEvent2 event = new ActionEvent2();
		event.arguments = new Object[] {8};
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
}
