/** Regions reported loaded (StaticElementLoader.loadStatics, with a Telemetry session). */
final class EventCounters {
	static int regionLoads;
}
