import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Chat text coded with the Huffman table that loading builds, as public chat is sent and read. */
public class ChatTextTest {
	@Test
	public void chatTextSurvivesTheCodeAndIsCut() {
		// 9-bit codes for every byte value, shorter ones for the common letters
		byte[] lengths = new byte[256];
		java.util.Arrays.fill(lengths, (byte) 9);
		lengths['e'] = 2;
		lengths[' '] = 3;
		lengths['t'] = 4;
		HuffmanHolder.set(new Huffman(lengths), -12392);
		PacketBuffer packet = new PacketBuffer(100);
		MiscUtils.writeString(packet, "Meet at the tree \u20ac5", true);
		int written = packet.position;
		packet.position = 0;
		assertEquals("Meet at the tree \u20ac5", TextDecoder.decode(80, packet, 0));
		assertEquals(written, packet.position);
		packet.position = 0;
		assertEquals("Meet", TextDecoder.decode(4, packet, 0));
	}
}
