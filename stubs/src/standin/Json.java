/*
 * Part of the stand-in for the game's servers and the SDK sign-in/billing platform (see StandInServer):
 * a small JSON reader and writer for its data files and replies.
 * Objects are Maps (insertion order kept), arrays Lists, numbers Longs or Doubles.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		p.space();
		if (p.i != p.s.length()) {
			throw p.error("trailing text");
		}
		return v;
	}

	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(v, sb);
		return sb.toString();
	}

	private static void write(Object v, StringBuilder sb) {
		if (v instanceof Map) {
			String sep = "{";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sep);
				quote(String.valueOf(e.getKey()), sb);
				sb.append(':');
				write(e.getValue(), sb);
				sep = ",";
			}
			sb.append(sep.equals("{") ? "{}" : "}");
		} else if (v instanceof List) {
			String sep = "[";
			for (Object o : (List<?>) v) {
				sb.append(sep);
				write(o, sb);
				sep = ",";
			}
			sb.append(sep.equals("[") ? "[]" : "]");
		} else if (v == null || v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			quote(v.toString(), sb);
		}
	}

	private static void quote(String str, StringBuilder sb) {
		sb.append('"');
		for (char c : str.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}

	private Object value() {
		space();
		char c = i < s.length() ? s.charAt(i) : '\0';
		if (c == '{' || c == '[') {
			i++;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			List<Object> l = new ArrayList<Object>();
			char end = c == '{' ? '}' : ']';
			space();
			if (!peek(end)) {
				do {
					if (c == '{') {
						space();
						String k = string();
						space();
						expect(':');
						m.put(k, value());
					} else {
						l.add(value());
					}
					space();
				} while (peek(','));
				expect(end);
			}
			return c == '{' ? (Object) m : (Object) l;
		}
		if (c == '"') {
			return string();
		}
		for (String word : new String[] { "true", "false", "null" }) {
			if (s.startsWith(word, i)) {
				i += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = i;
		// A number is read as any run of the characters + - 0-9 . e E, so text that the JSON
		// grammar refuses is still accepted: "+5" fails the -?\d+ test and becomes Double 5.0, and
		// "007" passes it and becomes Long 7.
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
			i++;
		}
		String num = s.substring(start, i);
		if (num.isEmpty()) {
			throw error("unexpected '" + c + "'");
		}
		return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
	}

	private String string() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		// Control characters inside a string are taken as they stand, although JSON requires them
		// to be escaped.
		while (i < s.length() && s.charAt(i) != '"') {
			char c = s.charAt(i++);
			if (c != '\\' || i >= s.length()) {
				sb.append(c);
				continue;
			}
			char e = s.charAt(i++);
			int k = "nrtbf".indexOf(e);
			if (k >= 0) {
				sb.append("\n\r\t\b\f".charAt(k));
			} else if (e == 'u') {
				sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				i += 4;
			} else {
				sb.append(e);
			}
		}
		expect('"');
		return sb.toString();
	}

	private void space() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	private boolean peek(char c) {
		boolean at = i < s.length() && s.charAt(i) == c;
		i += at ? 1 : 0;
		return at;
	}

	private void expect(char c) {
		if (!peek(c)) {
			throw error("expected '" + c + "'");
		}
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + i);
	}
}
