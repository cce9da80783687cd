import java.util.ArrayList;
import java.util.List;

/**
 * Where requests are submitted: the current context, the entries their keys name and the session
 * an entry must permit (TerrainShader.nextRequest).
 */
final class RequestContext {
	static RequestContext current;
	static RequestEntries entries = new RequestEntries();
	static int session;
	final List<QueuedRequest> submitted = new ArrayList<QueuedRequest>();
}
