package server;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayDeque;

/**
 * The stand-in server's archive service, for the connection the client opens with a request of
 * its build (client.connectCache) and then keeps for its downloads (ServerConnection). Each of the
 * client's messages is 4 bytes, a kind and 3 bytes: 0 and 1 ask for a group (index << 16 |
 * group), 1 first, 0 when nothing else waits; 4 sets the key every later byte of a reply is
 * masked with; 2, 3, 6 and 7 (logged-in state, start, heartbeat) need no answer. A reply is the
 * index, the group, the container's kind (with 128 added for a request of kind 0) and its
 * length, then the rest of the container, in blocks of 512 bytes of which each after the first
 * starts with 255.
 */
final class ArchiveService {
	private final ArchiveData data;
	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	private final ArrayDeque<Integer> waiting = new ArrayDeque<>();
	private int key;

	ArchiveService(ArchiveData data, Socket socket, DataInputStream in) throws IOException {
		this.data = data;
		this.socket = socket;
		this.in = in;
		this.out = new BufferedOutputStream(socket.getOutputStream(), 8192);
	}

	void run() throws IOException {
		while (true) {
			if (in.available() < 4 && !waiting.isEmpty()) {
				send(waiting.poll(), false);
				if (in.available() < 4 && waiting.isEmpty()) {
					out.flush();
				}
				continue;
			}
			out.flush();
			int kind = in.readUnsignedByte();
			int value = in.readUnsignedByte() << 16 | in.readUnsignedShort();
			if (kind == 1) {
				send(value, true);
			} else if (kind == 0) {
				waiting.add(value);
			} else if (kind == 4) {
				key = value >>> 16;
			}
		}
	}

	private void send(int request, boolean urgent) throws IOException {
		int index = request >>> 16;
		int group = request & 0xffff;
		byte[] container = data.get(index, group);
		if (container == null) {
			// nothing held under that id: an empty group, which the client's checks then refuse
			System.out.println("[server] no data for index " + index + " group " + group);
			container = new byte[5];
		}
		// what a client asks for, so that a start that reuses its disk cache can be told by the log
		System.out.println("[server] sends index " + index + " group " + group);
		write(index);
		write(group >>> 8);
		write(group);
		write(container[0] | (urgent ? 0 : 128));
		int block = 4;
		for (int i = 1; i < container.length; i++) {
			if (block == 512) {
				write(255);
				block = 1;
			}
			write(container[i]);
			block++;
		}
	}

	private void write(int value) throws IOException {
		out.write((value ^ key) & 0xff);
	}
}
