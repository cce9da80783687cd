final class StartAlignment {
	/** Vertical alignment to the start of the area (LayoutNode.computeOffset). */
	static LayoutNode value = new LayoutNode();
}
