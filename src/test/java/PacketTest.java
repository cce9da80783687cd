import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Game packets: opcodes masked by ISAAC on both ends, and the bit-packed blocks of the updates. */
public class PacketTest {
	@Test
	public void opcodesSurviveTheCipherOnBothEnds() {
		int[] keys = {11, 22, 33, 44};
		PacketBuffer out = new PacketBuffer(16);
		out.initCipher(keys, (byte) 40);
		out.writeOpcode(-2079959225, 37);
		out.writeOpcode(-2079959225, 99);
		PacketBuffer in = new PacketBuffer(out.data);
		in.initCipher(keys, (byte) 40);
		assertEquals(37, in.readOpcode((byte) -6));
		assertEquals(99, in.readOpcode((byte) -6));
	}

	@Test
	public void largeOpcodesTakeTwoBytes() {
		int[] keys = {1, 2, 3, 4};
		PacketBuffer out = new PacketBuffer(16);
		out.initCipher(keys, (byte) 40);
		out.writeOpcode(-2079959225, 128 + 1);
		out.writeOpcode(-2079959225, 5);
		PacketBuffer in = new PacketBuffer(out.data);
		in.initCipher(keys, (byte) 40);
		assertEquals(261, in.readOpcode((byte) -6));
	}

	@Test
	public void bitsAreReadHighestFirstAcrossBytes() {
		// 101 | 1100 1 | 0011 1111 1 ...: fields of 3, 5 and 9 bits
		PacketBuffer in = new PacketBuffer(new byte[] {(byte) 0xB9, (byte) 0x3F, (byte) 0x80, 0});
		in.initBitAccess(8);
		assertEquals(5, in.readBits(0, 3));
		assertEquals(25, in.readBits(0, 5));
		assertEquals(127, in.readBits(0, 9));
		in.finishBitAccess(-83);
		assertEquals(3, in.position);
	}
}
