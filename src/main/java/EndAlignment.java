final class EndAlignment {
	/** Vertical alignment to the end of the area (LayoutNode.computeOffset). */
	static LayoutNode value = new LayoutNode();
}
