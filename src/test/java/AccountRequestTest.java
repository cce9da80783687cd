import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The account requests sent to the server and their replies read (TerrainRegion.pollNetwork): an
 * account made (script op 5605) is done, and its name checked (op 5604) is then taken, with the
 * free names that the server made from it.
 */
public class AccountRequestTest {
	@Test
	public void aNameMadeIsTakenWithFreeNames() throws Exception {
		TestServer.useServer();
		SpriteTile.cachedHandler = ImageCache.mainGame;
		LoginSession.sendLogin((byte) 104, NameCodec.encode("newcomer", 28484), "secret", false);
		assertEquals(-3, HslColor.state);
		poll();
		assertEquals(2, HslColor.state);
		AudioEnvelope.resetLoginState(NameCodec.encode("newcomer", 28484), 0);
		poll();
		assertEquals(21, HslColor.state);
		assertArrayEquals(new String[] {"newcomer1", "newcomer2", "newcomer3"}, WorldNames.names);
	}

	/** Polls the request to its end, as the client's tick does. */
	private static void poll() throws Exception {
		for (int tick = 0; WorldListFetch.stage != 0 && tick < 1000; tick++) {
			TerrainRegion.pollNetwork((byte) 25);
			Thread.sleep(10);
		}
	}
}
