import java.awt.Canvas;
import java.awt.Container;
import java.awt.Insets;

/**
 * The game canvas was moved or resized (WindowLayout): the canvas goes to the component that now
 * holds it, the full-screen frame while there is one, and the whole screen is drawn again.
 */
final class CanvasManager {
	static final void refresh(boolean check) {
		Container host = TileDefinition.frame != null ? (Container) TileDefinition.frame
				: GameShell.frame != null ? (Container) GameShell.frame : GameShell.container;
		Canvas canvas = AbstractWidget.canvas;
		if (host != null && canvas.getParent() != host) {
			// taken from its old host by add; then as WindowLayout lays it out when the host stays:
			// its size, the toolkit, its place
			host.setLayout(null);
			host.add(canvas);
			canvas.setSize(TileRenderer3.cullMode, CanvasHeight.height);
			LocationSpawn.activeRenderer.setCanvas(canvas);
			Insets insets = host.getInsets();
			canvas.setLocation(insets.left + CanvasOffset.x, insets.top + CanvasOffset.y);
			canvas.requestFocus();
		}
		Redraw.pending = true;
	}
}
