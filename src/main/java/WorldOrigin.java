/** Tile x of the south-west corner of the loaded map area; its y is ModelDecoder.releaseCount. */
final class WorldOrigin {
	static int baseX;
	/** Where region loads are reported (Telemetry stand-in); never set. */
	static Telemetry metrics;
}
