/**
 * A loading-screen element read from the loading screen's template (LocSpawn.readTemplate).
 */
interface LoadRequest {
	LoadState getState(byte code);
}
