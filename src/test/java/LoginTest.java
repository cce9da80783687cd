import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import org.junit.Test;

/** The game login against the stand-in server: the RSA block, the reply, then packets under ISAAC. */
public class LoginTest {
	@Test
	public void aLoginIsAcceptedAndTheFirstPacketDecodes() throws Exception {
		TestServer.start();
		RsaKeyHolder.modulus = TestServer.modulus;
		RsaKeys.publicExponent = new BigInteger(System.getProperty("rsa.exponent"), 16);
		if (Platform.instance == null) {
			Platform.instance = new Platform(null, 0, "test");
		}
		Flags server = new Flags();
		server.host = "127.0.0.1";
		server.worldId = TestServer.WORLD;
		server.primaryPort = 40000 + TestServer.WORLD;
		server.secondaryPort = 50000 + TestServer.WORLD;
		ConfigStore.store = server;

		LoginScreen.setStep(-22149, 6);
		LoginScreen.login(-1, "tester", "secret", false);
		for (int tick = 0; LoginScreen.stage != 0 && tick < 1000; tick++) {
			LoginScreen.poll(0);
			Thread.sleep(10);
		}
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
