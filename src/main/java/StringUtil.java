/**
 * Text helpers of the error report.
 */
final class StringUtil {
	/** text with every occurrence of find replaced by replacement, left to right. */
	static final String replaceAll(String find, String replacement, String text, byte check) {
		StringBuffer result = new StringBuffer();
		int start = 0;
		for (int index = text.indexOf(find); index != -1; index = text.indexOf(find, start)) {
			result.append(text, start, index).append(replacement);
			start = index + find.length();
		}
		return result.append(text.substring(start)).toString();
	}
}
