/**
 * Creates two static handles at class load; releaseHandles sets both to null.
 */
final class StateHolder3 {

	static TypeFactory handleA = new TypeFactory(11, 3);
	static ChatMessageSender handleB = new ChatMessageSender(8, 1);

	public static void releaseHandles(int check) {
		handleA = null;
		handleB = null;
		if (check != 0)
			releaseHandles(-65);
	}
}
