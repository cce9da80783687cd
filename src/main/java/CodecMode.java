/** The mode ResourceCache6.initConnection last applied; 0 resets the active values. */
final class CodecMode {
	static int value;
}
