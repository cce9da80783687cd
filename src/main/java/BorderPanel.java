/**
 * Draws a bordered progress bar over the sprite held by AbstractWidget2: setPosition strokes an
 * outer rectangle in the Interpolator's border colour and an inner one in colour 0, and setBounds
 * fills the bar. Static counters record each call.
 */
final class BorderPanel extends AbstractWidget2 {
	final void setPosition(int arg0, int x, int y, boolean arg3) {
		paintCount++;
		LocationSpawn.activeRenderer.drawRect(x - 2, y, sprite.width + 4,
				sprite.height + 2, ((Interpolator) sprite).borderColour, 0);
		LocationSpawn.activeRenderer.drawRect(x - 1, y - -1, sprite.width + 2,
				sprite.height, 0, 0);
		if (arg0 < 124) {
			BorderPanel.visibility = (boolean[][]) null;
		}

	}

	static int tickCount;
	static boolean[][] visibility;
	public final void setState(byte arg0) {
		tickCount++;
		// setState passes -125, so hasFocus returns false there and enabledCount stays unchanged.
		if (arg0 >= -5) {
			hasFocus(-125);
		}
	}
	public final boolean hasFocus(int arg0) {
		if (arg0 != -29581) {
			return false;
		}
		enabledCount++;
		return true;
	}

	final void setBounds(int arg0, boolean arg1, int x, int y) {
		drawCount++;
		if (arg0 >= -72) {
			BorderPanel.visibility = (boolean[][]) null;
		}
		// Fill width is PacketWriter.counter percent of the sprite width: counter 40 with width
		// 250 gives 100 pixels in fillColour, and the remaining 150 pixels starting at barWidth +
		// x get colour 0.
		int barWidth = (PacketWriter.counter * sprite.width) / 100;
		LocationSpawn.activeRenderer.fillRectBlend(x, y + 2, barWidth, sprite.height - 2,
				((Interpolator) sprite).fillColour, 0);
		LocationSpawn.activeRenderer.fillRectBlend(barWidth + x, y - -2,
				sprite.width - barWidth, sprite.height - 2, 0, 0);
	}
	static int enterCount;
	static int enabledCount;

	static int hoverCount;

	static int drawCount;

	static int paintCount;

	static final void handleSelect(int arg0, int arg1, int arg2, int arg3, boolean arg4) {
		if (arg0 != -2) {
			return;
		}
		enterCount++;
		if (!FrameTransform.isVisible(arg1, 0)) {
			return;
		}
		EntityBatch.updateActors(-1, arg2,
				ModelBuilder.modelData[arg1], arg4, (byte) -125,
				arg3);
	}

	public static void clearVisibility(int arg0) {
		if (arg0 != 0) {
			return;
		}
		visibility = (boolean[][]) null;
	}
	BorderPanel(Interpolator anim) {
		super(anim);
	}
}
