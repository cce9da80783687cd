import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A sound effect from the synth archive, synthesized into an 8-bit sample at 22050 Hz. */
public class SoundEffectTest {
	@Test
	public void aSquareWavePatchIsSynthesized() throws Exception {
		ArchiveSource bank = new ArchiveSource(TestServer.archive(4, 3), null);
		ByteRangeBuffer sample = bank.loadBase(3, 0, null);
		assertEquals(22050, sample.type);
		assertEquals(50 * 22050 / 1000, sample.data.length);
		int high = 0;
		int low = 0;
		for (byte value : sample.data) {
			high = Math.max(high, value);
			low = Math.min(low, value);
		}
		assertTrue(high > 64 && low < -64);
	}
}
