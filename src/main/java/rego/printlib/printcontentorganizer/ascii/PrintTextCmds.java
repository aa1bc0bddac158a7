package rego.printlib.printcontentorganizer.ascii;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import rego.printlib.printutil.XMLParser;

/**
 * Builds command bytes from the templates in /assets/printcmd.xml: the element named by the key in
 * the model's section, or in the general section. A template is a list of tokens separated by
 * blanks:
 * <ul><li>XX: the byte with these two hex digits</li>
 * <li>"text": the text itself; \r, \n, \" and \\ inside stand for those characters</li>
 * <li>%n: parameter n (from 1); a number goes out as one byte, a text parameter in the charset</li>
 * <li>%n:m: parameter n times 16 plus parameter m, one byte</li>
 * <li>^n: the high byte of parameter n</li>
 * <li>$n: parameter n as decimal text</li>
 * <li>{n:A,B,...}: the word at the position parameter n gives</li>
 * <li>%*: every parameter, one byte each</li>
 * <li>%s: the text given with the command, in the charset</li></ul>
 * Alternatives are separated by |. One that starts with #n takes only n parameters; the first that
 * has all the parameters it names is used.
 */
public class PrintTextCmds {
	private XMLParser mParser = new XMLParser();
	private HashMap<String, String> mTemplates = new HashMap<String, String>();

	public PrintTextCmds() {
		mParser.SetParserType(XMLParser.ParserType.PT_COMMAND);
	}

	/**
	 * @return the command, null if the model has no template for the key or none fits the
	 *         parameters
	 */
	public byte[] GetCommandBuffer(String printName, String key, Integer[] params, String text, String encoding) {
		return build(printName, key, params == null ? new Object[0] : params, text, encoding);
	}

	/**
	 * The list form: every parameter is text, the last one usually the content.
	 */
	public byte[] GetCommandBuffer(String printName, String key, ArrayList<String> params, String encoding) {
		return build(printName, key, params == null ? new Object[0] : params.toArray(), null, encoding);
	}

	private byte[] build(String printName, String key, Object[] params, String text, String encoding) {
		String id = printName + "\n" + key;
		if (!mTemplates.containsKey(id)) {
			mTemplates.put(id, mParser.GetXMLText(printName, key));
		}
		String template = mTemplates.get(id);
		if (template == null) {
			return null;
		}
		String charset = encoding == null ? "gb2312" : encoding;
		try {
			for (ArrayList<String> tokens : parse(template)) {
				byte[] cmd = fill(tokens, params, text, charset);
				if (cmd != null) {
					return cmd;
				}
			}
		} catch (IOException e) {
			// an unknown charset
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Splits a template into its alternatives, each a list of tokens. A quoted text keeps its
	 * opening quote as a mark.
	 */
	private static ArrayList<ArrayList<String>> parse(String template) {
		ArrayList<ArrayList<String>> alternatives = new ArrayList<ArrayList<String>>();
		ArrayList<String> tokens = new ArrayList<String>();
		alternatives.add(tokens);
		int i = 0;
		while (i < template.length()) {
			char c = template.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '|') {
				tokens = new ArrayList<String>();
				alternatives.add(tokens);
				i++;
			} else if (c == '"') {
				StringBuilder sb = new StringBuilder("\"");
				for (i++; i < template.length() && template.charAt(i) != '"'; i++) {
					char d = template.charAt(i);
					if (d == '\\' && i + 1 < template.length()) {
						d = template.charAt(++i);
						d = d == 'r' ? '\r' : d == 'n' ? '\n' : d;
					}
					sb.append(d);
				}
				tokens.add(sb.toString());
				i++;
			} else {
				int start = i;
				while (i < template.length() && !Character.isWhitespace(template.charAt(i))
						&& template.charAt(i) != '|' && template.charAt(i) != '"') {
					i++;
				}
				tokens.add(template.substring(start, i));
			}
		}
		return alternatives;
	}

	/**
	 * @return the bytes, null when the alternative does not fit the parameters
	 */
	private static byte[] fill(ArrayList<String> tokens, Object[] p, String text, String charset)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (String t : tokens) {
				char c = t.charAt(0);
				if (c == '#') {
					if (Integer.parseInt(t.substring(1)) != p.length) {
						return null;
					}
				} else if (c == '"') {
					out.write(t.substring(1).getBytes("ISO-8859-1"));
				} else if (t.equals("%s")) {
					if (text != null) {
						out.write(text.getBytes(charset));
					}
				} else if (t.equals("%*")) {
					for (Object v : p) {
						out.write(number(v));
					}
				} else if (c == '{') {
					int colon = t.indexOf(':');
					String[] words = t.substring(colon + 1, t.length() - 1).split(",");
					out.write(words[number(param(p, t.substring(1, colon)))].getBytes(charset));
				} else if (c == '%' || c == '^' || c == '$') {
					String[] index = t.substring(1).split(":");
					Object v = param(p, index[0]);
					if (c == '$' || v instanceof String) {
						out.write(v.toString().getBytes(charset));
					} else if (c == '^') {
						out.write(number(v) >> 8);
					} else if (index.length > 1) {
						out.write(number(v) * 16 + number(param(p, index[1])));
					} else {
						out.write(number(v));
					}
				} else {
					out.write(Integer.parseInt(t, 16));
				}
			}
		} catch (RuntimeException e) {
			// a parameter the alternative names is missing or no number, or a choice is out of range
			return null;
		}
		return out.toByteArray();
	}

	private static Object param(Object[] p, String index) {
		int i = Integer.parseInt(index) - 1;
		return i < p.length ? p[i] : null;
	}

	private static int number(Object v) {
		return v instanceof Integer ? (Integer) v : Integer.parseInt((String) v);
	}
}
