/** Values that component op 1302 accepts. */
final class ModeValues {
	/** The third value that component op 1302 accepts; StateHolder2.pendingCount and FrameConfig.altMode are the others. */
	static int thirdMode = 2;
}
