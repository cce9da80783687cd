/**
 * The quick-chat message a script is putting together (opcodes 5058 to 5069): the phrase and one
 * value for each of its dynamic parts.
 */
final class QuickChatInput {
	int phraseId;
	QuickChatPhrase phrase;
	int[] values;
}
