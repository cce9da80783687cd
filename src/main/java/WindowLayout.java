/*
 * Sizes and places the game canvas for a display mode. A fullscreen frame is kept only for mode 3
 * with the stored fullscreen size; otherwise it is released, and for mode 3 it is recreated. If
 * creation fails, the method calls itself with the saved display mode. It then measures the
 * hosting component. When check is below -8 it positions the canvas, sets the resizable flag,
 * refreshes dependent state and sets flags 0..99 before marking the screen changed.
 */
import java.awt.Component;
import java.awt.Insets;

final class WindowLayout {
	static int callCount;

	static final void updateLayout(int tag, int height, int mode, int width, boolean skipCanvas, byte check) {
		int debug = client.debugFlag;
		if (TileDefinition.frame != null && (~mode != -4 || Preferences.instance.fullscreenWidth != width
				|| Preferences.instance.fullscreenHeight != height)) {
			WindowLocator.releaseFrame(Platform.instance, TileDefinition.frame, 28);
			TileDefinition.frame = null;
		}
		callCount++;
		if (mode == 3 && TileDefinition.frame == null) {
			// On success the size is stored and saved, so a later call with the same size keeps
			// this frame.
			TileDefinition.frame = WindowLocator.findWindow(0, Platform.instance, -1, width, height, 0);
			if (TileDefinition.frame != null) {
				Preferences.instance.fullscreenHeight = height;
				Preferences.instance.fullscreenWidth = width;
				Preferences.instance.save(0, Platform.instance);
			}
		}
		if (~mode == -4 && TileDefinition.frame == null) {
			// The retry passes skipCanvas true, so the canvas is not resized, and check -35, which
			// passes the -8 test.
			updateLayout(tag, -1, Preferences.instance.displayMode, -1, true, (byte) -35);
		} else {
			Component component;
			// pick the component that hosts the canvas and take its size
			select: {
				if (TileDefinition.frame != null) {
					FrameSize.width = width;
					FrameSize.height = height;
					component = TileDefinition.frame;
					if (debug == 0)
						break select;
				}
				if (GameShell.frame != null) {
					Insets insets = GameShell.frame.getInsets();
					// The frame size includes its border insets, so they are subtracted to get the
					// drawable area.
					FrameSize.width = GameShell.frame.getSize().width + -insets.left - insets.right;
					FrameSize.height = GameShell.frame.getSize().height + -insets.bottom + -insets.top;
					component = GameShell.frame;
					if (debug == 0)
						break select;
				}
				if (GameShell.applet == null)
					component = GameShell.container;
				else
					component = GameShell.applet;
				if (debug != 0)
					component = GameShell.applet;
				FrameSize.width = component.getSize().width;
				FrameSize.height = component.getSize().height;
			}
			if (check < -8) {
				if (mode != 1)
					LayoutHelper.updateLayout(81);
				if (mode == 1 || debug != 0) {
					CanvasOffset.y = 0;
					TileRenderer3.cullMode = FixedWidth.width;
					// Fixed mode centres a canvas of FixedWidth: an area 1000 wide with width 765
					// gives x = 117.
					CanvasOffset.x = (FrameSize.width - FixedWidth.width) / 2;
					CanvasHeight.height = FixedHeight.height;
				}
				if (WindowLocator.frameState != HostMode.current
						&& (TileRenderer3.cullMode < 1024 && ~CanvasHeight.height > -769)) {
				}
				if (!skipCanvas) {
					AbstractWidget.canvas.setSize(TileRenderer3.cullMode, CanvasHeight.height);
					LocationSpawn.activeRenderer.setCanvas(AbstractWidget.canvas);
					// Inside the game frame the insets are added, because frame coordinates
					// include the border; other hosts use the offset as it is.
					if (GameShell.frame != component) {
						AbstractWidget.canvas.setLocation(CanvasOffset.x, CanvasOffset.y);
						if (debug != 0) {
							Insets insets = GameShell.frame.getInsets();
							AbstractWidget.canvas.setLocation(insets.left + CanvasOffset.x,
									insets.top - -CanvasOffset.y);
						}
					} else {
						Insets insets = GameShell.frame.getInsets();
						AbstractWidget.canvas.setLocation(insets.left - -CanvasOffset.x,
								insets.top - -CanvasOffset.y);
					}
					if (debug != 0) {
						CanvasManager.refresh(false);
					}
				} else {
					CanvasManager.refresh(false);
				}
				// Same as mode >= 2, so modes 2 and 3 are resizable.
				if (~mode <= -3) {
					ResizableMode.enabled = true;
					if (debug != 0)
						ResizableMode.enabled = false;
				} else
					ResizableMode.enabled = false;
				if (ProgramUtil.activeGroupId != -1)
					DefinitionStore.refresh(true, true);
				if (GlobalRefs.selected != null && StateCheck.isActive((byte) 107, SphereMapEffect.pendingState))
					StateFlusher.flushState((byte) 103);
				int h = 0;
				boolean i = true;
				while (i) {
					// It sets flags 0..99, so TextureLoader.flags needs at least 100 entries.
					if (~h <= -101) {
						ScreenState.changed = true;
						return;
					}
					TextureLoader.flags[h++] = true;
					i = true;
				}
			}
		}
	}
}
