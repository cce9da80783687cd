import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import org.junit.Test;

/**
 * Archives downloaded from the stand-in server as the client fetches them: the handshake, the
 * master index checked against the server's RSA key, a reference table, then a group.
 */
public class ArchiveDownloadTest {
	@Test
	public void aGroupArrivesThroughTheVerifiedIndex() throws Exception {
		assertArrayEquals(TestServer.GROUP, TestServer.archive(2, 5).getFile(5, 0, 1));
	}

	@Test
	public void groupsAreFoundByTheirNames() throws Exception {
		GroupCache archive = TestServer.archive(2, 5);
		assertEquals(9, archive.getGroupId("huffman", (byte) 8));
		assertEquals(-1, archive.getGroupId("details", (byte) 8));
	}

	@Test(expected = RuntimeException.class)
	public void anIndexSignedWithAnotherKeyIsRefused() throws Exception {
		TestServer.index(TestServer.connect(), TestServer.modulus.add(BigInteger.valueOf(2)));
	}
}
