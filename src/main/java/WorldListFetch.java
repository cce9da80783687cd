/**
 * Stage of the request that TerrainRegion.pollNetwork drives (name check, account creation:
 * LoginSession.sendLogin, SceneState2.resetState, AudioEnvelope.resetLoginState start it with
 * stage 1); 0 is idle. Its result is HslColor.state: -2 idle, -3 running, else the reply.
 */
final class WorldListFetch {
	static int stage;
}
