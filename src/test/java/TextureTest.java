import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A procedural texture: its definition and program from the archives, rendered at a size. */
public class TextureTest {
	@Test
	public void aGradientProgramRendersRowByRow() throws Exception {
		TextureSource textures = new TextureSource(TestServer.archive(26, 0), TestServer.archive(27, 0), null);
		assertEquals(true, textures.getDefinition(0, 0).opaque);
		int[] pixels = textures.getPixels(false, 1.0F, 0, 4, 4, 0);
		assertEquals(0xff000000, pixels[0]);
		// row 2 of 4 is half way: grey 127 in every column
		for (int column = 0; column < 4; column++) {
			assertEquals(0xff7f7f7f, pixels[2 * 4 + column]);
		}
		assertEquals(0xff3f3f3f, pixels[4]);
	}
}
