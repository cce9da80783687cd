/** Number of region files still missing in the last StaticElementLoader.loadStatics pass. */
final class LoadCounters {
	static int missingFiles;
}
