/** Width of the open menu; MenuBounds.left, ScaleSettings.scaleSteps and FlushStats.flushCount hold its other bounds. */
final class LoadStats {
	static int loadCount;
}
