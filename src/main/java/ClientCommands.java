/** Client commands and the camera reset. */
final class ClientCommands {
	/** A client command typed by the player, sent to the server as a string (5429). */
	static TypeFactory commandPacket = new TypeFactory(97, -1);

	static final void execute(boolean check, String command, int guard, boolean echo) {
		// Before a login (the console over the login screen) there is no server to send it to, nor the
		// cipher that its opcode is written with.
		if (ConnectionState.connection == null) {
			return;
		}
		ItemSlotRenderer.showMessage((byte) 118, commandPacket);
		Output.stream.writeByte((byte) -82, ChatText.encodedLength(1, command));
		Output.stream.writeString(command, -128);
	}

	/** Returns the camera to the player, easing back from where it is (5503). */
	static final void resetCamera(int check) {
		NoiseGenerator2.resetSceneState(0);
	}
}
