/**
 * The first byte of a request that TerrainRegion.pollNetwork sends on a fresh connection: it
 * tells the server which request follows. The ids are this client's own choice (the stand-in
 * server reads the same ones).
 */
final class LoginPackets {
	/** Name check: AudioEnvelope.resetLoginState (the name as a long). */
	static LoginPackets request = new LoginPackets(20);
	/** Account details: SceneState2.resetState. */
	static LoginPackets details = new LoginPackets(21);
	/** Account submit: LoginSession.sendLogin, fresh and with the saved name. */
	static LoginPackets login = new LoginPackets(22);
	static LoginPackets reconnect = new LoginPackets(23);
	int id;

	LoginPackets(int id) {
		this.id = id;
	}
}
