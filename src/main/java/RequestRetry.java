/** A request that failed its entry check is dropped and the next one is tried (TerrainShader.nextRequest). */
final class RequestRetry {
	static final QueuedRequest next(int mode) {
		return TerrainShader.nextRequest(mode);
	}
}
