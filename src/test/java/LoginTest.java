import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The game login against the stand-in server: the RSA block, the reply, then packets under ISAAC. */
public class LoginTest {
	@Test
	public void aLoginIsAcceptedAndTheFirstPacketDecodes() throws Exception {
		TestServer.login(6);
		assertEquals(2, LoginResponse.code);

		// the server's keep-alive packet, its opcode masked by the cipher both ends seeded
		for (int tick = 0; !ConnectionState.connection.isAvailable((byte) 110, 1) && tick < 1000; tick++) {
			Thread.sleep(10);
		}
		ConnectionState.connection.read(StaticCaches.modelCache.data, 1, 65, 0);
		StaticCaches.modelCache.position = 0;
		assertEquals(52, StaticCaches.modelCache.readOpcode((byte) -6));
	}
}
