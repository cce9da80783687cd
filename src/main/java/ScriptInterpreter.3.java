import java.util.Calendar;
import java.util.Date;

final class ScriptInterpreter {
	static int baseIndex;

	/** Integer arguments copied from the event that started the current script. */
	private static int[] intArgs;

	static int argIndex;

	private static Calendar calendar;

	private static int stringStackPointer;

	/** String arguments copied from the event that started the current script. */
	private static String[] labels;

	private static String[] monthNames;

	private static int depth;

	/**
	 * Copies the event's arguments into intArgs/labels, replacing sentinel values with
	 * the matching event fields, then executes the script.
	 *
	 * @param actionEvent2 the event describing the script and its pre-bound args
	 * @param flags        value passed through to executeScript
	 */
	private static final void loadScriptArgs(ActionEvent2 actionEvent2, int flags) {
		Object[] actionEventArgs = actionEvent2.arguments;
		WidgetPanel widgetPanel = Cp1252Cache.loadOrDecode(-122, ((Integer) actionEventArgs[0]).intValue());
		if (widgetPanel == null) {
			return;
		}

		// Arrays are sized by the panel. Extra Integer or String arguments overflow them.
		// Arguments of any other type are skipped.
		intArgs = new int[widgetPanel.tileX];
		int intArgsIndex = 0;
		labels = new String[widgetPanel.mode];
		int stringArgsIndex = 0;

		// Slot 0 holds the script id, so script arguments start at 1.
		for (int argIndex = 1; argIndex < actionEventArgs.length; ++argIndex) {
			int intArgument;
			if (actionEventArgs[argIndex] instanceof Integer) {
				intArgument = ((Integer) actionEventArgs[argIndex]).intValue();
				// Sentinels run from Integer.MIN_VALUE + 1 to + 9. The checks run in sequence, so
				// a substituted value that equals a later sentinel is substituted again.
				if (intArgument == -2147483647) {
					intArgument = actionEvent2.mouseX;
				}

				if (intArgument == -2147483646) {
					intArgument = actionEvent2.mouseY;
				}

				if (intArgument == -2147483645) {
					// Without a source or target, -1 is stored.
					intArgument = actionEvent2.source != null ? actionEvent2.source.modelKey : -1;
				}

				if (intArgument == -2147483644) {
					intArgument = actionEvent2.opIndex;
				}

				if (intArgument == -2147483643) {
					intArgument = actionEvent2.source != null ? actionEvent2.source.heightClass : -1;
				}

				if (intArgument == -2147483642) {
					intArgument = actionEvent2.target != null ? actionEvent2.target.modelKey : -1;
				}

				if (intArgument == -2147483641) {
					intArgument = actionEvent2.target != null ? actionEvent2.target.heightClass : -1;
				}

				if (intArgument == -2147483640) {
					intArgument = actionEvent2.keyCode;
				}

				if (intArgument == -2147483639) {
					intArgument = actionEvent2.keyChar;
				}

				intArgs[intArgsIndex++] = intArgument;
			} else if (actionEventArgs[argIndex] instanceof String) {
				String string = (String) actionEventArgs[argIndex];
				// Sentinel: event_opbase is replaced by the event's op base
				if (string.equals("event_opbase")) {
					string = actionEvent2.opBase;
				}

				labels[stringArgsIndex++] = string;
			}
		}

		depth = actionEvent2.scriptDepth;

		executeScript(widgetPanel, flags);
	}

	/**
	 * Moves the definition with the given id to the front of its group's array,
	 * copying the group's original array on first use.
	 */
	private static final void promoteCacheEntry(int id) {
		ObjectDefinition objectDefinition = SceneSource.lookupTile(id, (byte) 71);
		if (objectDefinition == null) {
			return;
		}

		// The top 16 bits pick the group, so id 0x00050003 is in group 5.
		int classId = id >>> 16;
		ObjectDefinition[] definitions = ResponseCodes.orderedDefinitions[classId];
		if (definitions == null) {
			ObjectDefinition[] original = ModelBuilder.definitionsByClass[classId];
			int length = original.length;
			// The copy is made once per group, so later reorders leave definitionsByClass
			// untouched.
			definitions = ResponseCodes.orderedDefinitions[classId] = new ObjectDefinition[length];
			ArrayUtil2.copy(original, 0, definitions, 0, original.length);
		}

		int handler;
		for (handler = 0; handler < definitions.length; ++handler) {
			if (definitions[handler] == objectDefinition) {
				break;
			}
		}

		if (handler >= definitions.length) {
			return;
		}

		// Entries before the match move up one slot. For example, [a, b, c, X] becomes [X, a, b,
		// c].
		ArrayUtil2.copy(definitions, 0, definitions, 1, handler);
		definitions[0] = objectDefinition;
	}

	/** Does nothing. */
	static final void reset() {
	}

	/** Runs the event's script with the default flags value. */
	static final void loadScript(ActionEvent2 actionEvent2) {
		loadScriptArgs(actionEvent2, 200000);
	}

	/** Formats a day number (days since epoch minus 11745) as d-Mon-yyyy. */
	private static final String formatDate(int days) {
		// Adds 11745 days, then converts days to milliseconds. For example, days = 1 gives (1 +
		// 11745) * 86400000 ms. Calendar fields 5, 2 and 1 are DAY_OF_MONTH, zero-based MONTH
		// (which indexes monthNames) and YEAR.
		calendar.setTime(new Date(((long) days + 11745L) * 86400000L));
		int day = calendar.get(5);
		int month = calendar.get(2);
		int year = calendar.get(1);
		return new StringBuffer(String.valueOf(day)).append("-").append(monthNames[month]).append("-").append(year).toString();
	}

}
