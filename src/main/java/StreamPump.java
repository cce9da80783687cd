import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Answers the server's reflection checks (queued by NewsFetcher.readScriptEntry) once the
 * platform has looked up every field and method of the oldest one.
 */
final class StreamPump {
	// The wall flags of the four rotations for the corner shapes 1 and 3 (AnimationFrame.lookupTable).
	/** The rows that TileLoader's layers draw into. */
	static final void setGlobalTable(int[][] rows, byte check) {
		TextureLayer.rows = rows;
	}

	static int[] swappedOffsets = {16, 32, 64, 128};
	/** Outgoing: the answers to one reflection check. */
	static TypeFactory replyPacket = new TypeFactory(70, -1);

	/**
	 * Per entry, a status byte (0, or the negative lookup or evaluation error) and for a read
	 * an int (field value or modifiers), for a call a result tag (0 null, 1 number as a long,
	 * 2 string, 3 other) and its value.
	 */
	static final void process(int check, CacheNode2 node, PacketBuffer out) {
		ModelLoader5 request = (ModelLoader5) node;
		if (request == null) {
			return;
		}
		for (int i = 0; i < request.count; i++) {
			Connection lookup = request.connections[i] != null ? request.connections[i] : request.groups[i];
			if (lookup != null && lookup.status == 0) {
				return;
			}
			if (lookup != null && lookup.status == 2) {
				request.vertexTypes[i] = -5;
			}
		}
		ItemSlotRenderer.showMessage((byte) 118, replyPacket);
		out.writeByte((byte) -82, 0);
		int start = out.position;
		out.writeInt(-1, request.depth);
		for (int i = 0; i < request.count; i++) {
			if (request.vertexTypes[i] != 0) {
				out.writeByte((byte) -82, request.vertexTypes[i]);
				continue;
			}
			try {
				int type = request.colors[i];
				if (type <= 2) {
					Field field = (Field) request.connections[i].result;
					if (type == 1) {
						field.setInt(null, request.heights[i]);
					}
					out.writeByte((byte) -82, 0);
					if (type != 1) {
						out.writeInt(-1, type == 0 ? field.getInt(null) : field.getModifiers());
					}
				} else {
					Method method = (Method) request.groups[i].result;
					if (type == 4) {
						out.writeByte((byte) -82, 0);
						out.writeInt(-1, method.getModifiers());
						continue;
					}
					byte[][] data = request.tileFlags[i];
					Object[] args = new Object[data.length];
					for (int a = 0; a < data.length; a++) {
						args[a] = new ObjectInputStream(new ByteArrayInputStream(data[a])).readObject();
					}
					Object result = method.invoke(null, args);
					out.writeByte((byte) -82, 0);
					if (result == null) {
						out.writeByte((byte) -82, 0);
					} else if (result instanceof Number) {
						out.writeByte((byte) -82, 1);
						out.writeLong(((Number) result).longValue(), -22205);
					} else if (result instanceof String) {
						out.writeByte((byte) -82, 2);
						out.writeString((String) result, -1);
					} else {
						out.writeByte((byte) -82, 3);
					}
				}
			} catch (Throwable t) {
				out.writeByte((byte) -82, -6);
			}
		}
		out.writeSizeByte(-12951, out.position - start);
		node.unlink(30604);
	}
}
