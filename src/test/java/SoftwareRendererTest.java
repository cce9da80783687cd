import static org.junit.Assert.assertEquals;

import java.awt.Canvas;
import org.junit.Test;

/** The pure-Java toolkit drawing into its canvas's pixels: clipped fills, blends and lines. */
public class SoftwareRendererTest {
	@Test
	public void fillsAndLinesLandOnTheirPixels() {
		Canvas canvas = new Canvas();
		canvas.setSize(64, 48);
		SoftwareRenderer2 renderer = (SoftwareRenderer2) ToolkitFactory.create((byte) 0, 0, canvas, 0, null, null);
		assertEquals(64, renderer.width);
		renderer.fillRectBlend(-10, -10, 20, 20, 0xff00ff00, 1);
		assertEquals(0x00ff00, renderer.pixels[9 * 64 + 9] & 0xffffff);
		assertEquals(0, renderer.pixels[10 * 64 + 10] & 0xffffff);
		// half of white over the green
		renderer.fillRectBlend(0, 0, 4, 4, 0x80ffffff, 1);
		assertEquals(0x7fff7f, renderer.pixels[0] & 0xffffff, 0x010101);
		renderer.drawLine(20, 30, 40, 30, 0xffff0000, 1);
		assertEquals(0xff0000, renderer.pixels[30 * 64 + 30] & 0xffffff);
		assertEquals(0, renderer.pixels[31 * 64 + 30] & 0xffffff);
	}
}
