/**
 * State of the connection request that SceneState2.resetState starts; -3 once it is written.
 */
final class ConnectionStage {
	static int state;
}
