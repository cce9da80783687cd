/** The queue TerrainShader.nextRequest takes requests from. */
final class RequestQueues {
	static RequestQueue pending = new RequestQueue();
}
