/** Group ids of the underwater terrain files (um) of the loaded regions, -1 for none. */
final class UnderwaterFileIds {
	static int[] underwaterTerrainIds;
	/** The usage reporter (Telemetry stand-in); never set, so no region event is sent. */
	static Telemetry reporter;
}
