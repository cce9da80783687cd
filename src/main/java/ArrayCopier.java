import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks the gzip data of a cache container (any kind but 0 and 1) into a buffer of the
 * unpacked size. ImageCache.sharedBuffer is the one instance.
 */
final class ArrayCopier {
	final void decompress(byte check, ByteStream stream, byte[] out) {
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(stream.data, stream.position, stream.data.length - stream.position))) {
			int done = 0;
			while (done < out.length) {
				int read = gzip.read(out, done, out.length - done);
				if (read < 0)
					throw new RuntimeException("Invalid GZIP data");
				done += read;
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Logs out after a protocol fault or on request (script 5616): the game connection is dropped,
	 * the world's state is reset for the next session (SpriteTile.resetWorldState, its disk
	 * blocks kept) and the client goes back to the login screen.
	 */
	static final void reserve(int check, boolean lobby) {
		StateSwitch.setState(-22149, 3);
		ObjectPool.dropConnection((byte) 0);
		SpriteTile.resetWorldState(40);
		// the chat history's lines go with the session, so that the next login's box starts empty
		AsyncOutputBuffer.clearSlots((byte) -100);
	}

	/** A fresh unpacker for ImageCache.sharedBuffer (ScaleFilter.resetTextureState). */
	static final void refresh(int check) {
		ImageCache.sharedBuffer = new ArrayCopier();
	}

	// TileDrawer's name for reserve.
	static final void pause(int check, boolean lobby) {
		reserve(check, lobby);
	}
}
