import java.awt.Component;
import java.awt.Point;
import java.awt.image.BufferedImage;

/** Sets the cursor of a component from ARGB pixels, or back to the default one. */
final class CursorHandler {
	/** A null argb restores the default cursor; hotspot is the pixel that points. */
	final void setCursor(int height, Point hotspot, Component component, int[] argb, int width, int check) {
		if (argb == null) {
			component.setCursor(null);
			return;
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, argb, 0, width);
		component.setCursor(component.getToolkit().createCustomCursor(image, hotspot, null));
	}
}
