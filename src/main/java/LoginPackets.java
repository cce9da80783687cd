/**
 * The first byte of a request sent on a fresh connection (TerrainRegion.pollNetwork,
 * LoginScreen.poll): it tells the server which request follows. The ids are this client's own
 * choice (the stand-in server reads the same ones).
 */
final class LoginPackets {
	/** The game login: LoginScreen.poll, to the game or to the lobby. */
	static LoginPackets game = new LoginPackets(16);
	static LoginPackets lobby = new LoginPackets(17);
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
