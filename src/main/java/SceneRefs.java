/** Archive 3, the interfaces (groups "loginscreen" and "lobbyscreen"). */
final class SceneRefs {
	static GroupCache currentScene;
}
