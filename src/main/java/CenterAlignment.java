final class CenterAlignment {
	/** Vertical alignment to the centre of the area (LayoutNode.computeOffset). */
	static LayoutNode value = new LayoutNode();
}
