/*
 * Writes a JSON array text from strings, quoting each one with JSONObject.quote and writing null
 * elements as a bare null.
 */
package yao.core.utilities;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

public class Json {

	/** A JSON array of the strings; null gives "[]". */
	public static String toJson(String[] values) {
		return toJson(values == null ? null : Arrays.asList(values).iterator());
	}

	public static String toJson(Iterator<String> values) {
		StringBuilder sb = new StringBuilder("[");
		while (values != null && values.hasNext()) {
			String v = values.next();
			// A length above 1 means something already follows "[", so every element except the
			// first gets a comma, e.g. {"a",null} gives ["a",null].
			if (sb.length() > 1)
				sb.append(',');
			sb.append(v == null ? "null" : JSONObject.quote(v));
		}
		return sb.append(']').toString();
	}
}
