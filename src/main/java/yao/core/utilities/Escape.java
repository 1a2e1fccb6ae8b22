/*
 * Percent-encodes a string one UTF-16 char at a time, in the same way as JavaScript's escape().
 */
package yao.core.utilities;

public class Escape {

	/** Like JavaScript's escape(): %XX below 256, %uXXXX above; A-Z a-z 0-9 @*_+-./ stay. */
	public static String escape(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| "@*_+-./".indexOf(c) >= 0)
				sb.append(c);
			else if (c < 256)
				sb.append(String.format("%%%02X", (int) c));
			else
				sb.append(String.format("%%u%04X", (int) c));
		}
		return sb.toString();
	}
}
