/** The tile texts queued by LandscapeGrid.queueLabel, oldest first. */
final class LabelQueues {
	static NodeList2 active = new NodeList2();
}
