// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
final class Blender {
	/** The name of the last login, sent again on a reconnect (LoginSession.sendLogin); "" for none. */
	static String savedName = "";
	static IntCache intCache;
}
