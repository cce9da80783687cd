import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** An account request (script op 5612's login by name) sent to the server and its reply read. */
public class AccountRequestTest {
	@Test
	public void theServersReplyBecomesTheRequestsState() throws Exception {
		TestServer.useServer();
		SpriteTile.cachedHandler = ImageCache.mainGame;
		LoginSession.sendLogin((byte) 104, NameCodec.encode("tester", 28484), "secret", false);
		assertEquals(-3, HslColor.state);
		for (int tick = 0; WorldListFetch.stage != 0 && tick < 1000; tick++) {
			TerrainRegion.pollNetwork((byte) 25);
			Thread.sleep(10);
		}
		assertEquals(2, HslColor.state);
	}
}
