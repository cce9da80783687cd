import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import org.junit.Test;

/** The toolkit switch: OpenGL and Direct3D without their native libraries fall back to the pure-Java toolkit. */
public class ToolkitTest {
	@Test
	public void theHardwareToolkitsFallBackToThePureJavaOne() {
		Canvas canvas = new Canvas();
		canvas.setSize(64, 48);
		AbstractWidget.canvas = canvas;
		for (int kind = 1; kind <= 2; kind++) {
			SceneHelper2.initRenderer(-12087, kind, false);
			assertEquals(0, RendererInfo.type);
			assertTrue(LocationSpawn.activeRenderer instanceof PixelRenderer);
		}
	}
}
