/*
 * Loads a text resource from the JAR into named sections and serves its lines as wrapped display
 * text. load reads the bytes, decodeUtf8 turns them into text starting at the first '[', and each
 * non-blank line under a "[name]" header goes through expandProperties and is stored in entries
 * under that name. getLines picks one line by section and index through lookup, which keeps only
 * the text after the first '=', and wrapText splits that text to a pixel width. Failures come back
 * as marker strings such as "error: key" rather than as exceptions.
 */
package dalbeto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * Utility class for loading localized strings from a sectioned resource file
 * contained in a JAR archive
 * 
 */
public final class LocalizedStrings {

	/**
	 * Maps each section name to its lines in file order; a repeated section name replaces the
	 * earlier array.
	 */
	Hashtable entries = new Hashtable();
	StringBuffer buffer = new StringBuffer();
	/**
	 * Set by load and substituted for ${app.locale}.
	 */
	String baseName = null;

	/**
	 * Creating Resource 
	 */
	public LocalizedStrings(MIDlet midlet, String stringsPropertiesName)
			throws IOException {
		super();
		load(midlet, stringsPropertiesName);
	}

	public LocalizedStrings() {
	}

	/**
	 * Wraps text into lines no wider than maxWidthInPixels; a literal "\n"
	 * forces a line break.
	 */
	private static String[] wrapText(String s, Font font, int maxWidthInPixels) {
		// Short strings skip measuring and become one line, escapes included; for example, width
		// 176 gives 176/20+1 = 9, so strings of up to 8 characters.
		if (s.length() < (maxWidthInPixels / 20) + 1) {
			return new String[] { s };
		}
		char c;
		int lastChar = 0;
		int lineWidth = 0;
		int textLength = s.length() - 1;
		int lastLineBreak = 0;
		Vector lines = new Vector(10);
		while (lastChar <= textLength) {
			StringBuffer lineBuffer = new StringBuffer();
			lastLineBreak = lineWidth = 0;
			do {
				c = s.charAt(lastChar);
				lineWidth += font.charWidth(c);
				// A trailing backslash makes charAt throw, which getLines turns into "error: key".
				if (c == '\\' && s.charAt(lastChar + 1) == 'n') {
					c = ' ';
					lastChar += 2;
					break;
				}

				// The character that reaches the width is not appended, and lastChar stays on it,
				// so it starts the next line.
				if (lineWidth >= maxWidthInPixels) {
					break;
				}

				if (c == ' ') {
					lastLineBreak = lineBuffer.length();
				}
				lineBuffer.append(c);
			} while (++lastChar <= textLength);
			String line = lineBuffer.toString();
			// Backs off to the last space when the line ends mid-word; a forced "\n" break leaves
			// c as ' ', so it never backs off. Example: buffer "ab cd" with lastLineBreak 2 gives
			// line "ab " and lastChar moves back 5-2-1 = 2, so "cd" is read again.
			if ((lastChar <= textLength) && (c != ' ')
					&& (s.charAt(lastChar - 1) != ' ') && (lastLineBreak > 0)) {
				line = line.substring(0, lastLineBreak + 1);
				lastChar -= lineBuffer.length() - lastLineBreak - 1;
			}
			// The space kept by a word break is dropped from the start of the following line.
			if (line.length() > 0 && line.charAt(0) == ' ') {
				line = line.substring(1, line.length());
				lines.addElement(line);
			} else {
				lines.addElement(line);
			}
		}
		String[] strings = new String[lines.size()];
		lines.copyInto(strings);
		return strings;
	}
	/**
	 * Looks up a string and wraps it to the given width.
	 */
	public final String[] getLines(String key, int minorKey, Font fnt, int width) {
		// Any exception, such as a null font, yields the single line "error: key".
		try {
			if (key == null) {
				throw new NullPointerException("key is null");
			}
			String result = lookup(key, minorKey);
			String array[] = wrapText(result, fnt, width);
			if (array != null) {
				return array;
			} else {
				return new String[] { "null: " + key };
			}
		} catch (Exception e) {
			return new String[] { "error: " + key };
		}
	}
/**
 * Returns the value at index minorKey of the given section, without any
 * "name=" prefix.
 */
	private String lookup(String key, int minorKey) {
		try {

			if (key == null) {
				throw new NullPointerException("key is null");
			}

			if (entries.get(key) == null) {
				return "null: " + key + "[" + minorKey + "]";
			}

			String[] arr = (String[]) entries.get(key);

			// A negative index throws here and is returned as "error: key[index]".
			if (minorKey >= arr.length) {
				return "out: " + key + "[" + minorKey + "]";
			}

			// "title = Hello" gives "Hello"; lines without '=' are returned untrimmed.
			if (arr[minorKey].indexOf("=") == -1) {
				return arr[minorKey];
			} else {
				return arr[minorKey].substring(arr[minorKey].indexOf("=") + 1,
						arr[minorKey].length()).trim();
			}
		} catch (Exception e) {
			return "error: " + key + "[" + minorKey + "]";
		}
	}

	// Returns the file name of a path without directory and extension
	private static String baseNameOf(String path) {
		// "/lang/en.txt" gives "en"; the cut is at the first dot, so "a/b.c.d" gives "b".
		if (path.indexOf('/') != -1) {
			path = path.substring(path.lastIndexOf('/') + 1, path.length());
		}

		if (path.indexOf('.') != -1) {
			path = path.substring(0, path.indexOf('.'));
		}
		return path;
	}

	/**
	 * Loads the "[section]" blocks of the resource into entries, skipping
	 * "[version]" and "[ignore]".
	 */
	
	private void load(MIDlet midlet, String stringsPropertiesURL)
			throws IOException {
		int k = 0;
		int st = 0;
		String line = null;
		String section = null;
		Vector thisSection = new Vector();
		String text = decodeUtf8(stringsPropertiesURL);
		baseName = baseNameOf(stringsPropertiesURL);
		while (true) {
			k = text.indexOf("\n", k);
			// lines end with "\r\n" or "\n"; the last line runs to the end of the text
			line = text.substring(st, k == -1 ? text.length() : k > st && text.charAt(k - 1) == '\r' ? k - 1 : k);
			// A last line with no newline is added here, because the branch below stores the
			// section and breaks before it can add values.
			if (k == -1) {
				// adding the last line of the text
				if (section != null && line != null && line.trim().length() > 0) {
					thisSection.addElement(expandProperties(line, midlet));
				}
			}
			// at a section header or the end, store the collected section
			if (((line.startsWith("[") && (line.endsWith("]"))) || (k == -1))) {
				if (section != null && thisSection.size() > 0) {
					String[] arr = new String[thisSection.size()];
					thisSection.copyInto(arr);
					entries.put(section, arr);
					thisSection = new Vector();
				}
				if (k == -1) {
					break;
				}
				// These headers set section to null, so their lines are skipped until the next
				// header.
				if (line.equals("[version]") || line.equals("[ignore]")) {
					section = null;
				} else {
					// get section name and init it
					section = line.substring(1, line.length() - 1);
					thisSection = new Vector();
				}
			} else {
				// add new value to section
				if (section != null) {
					if (line != null && line.trim().length() > 0) {
						thisSection.addElement(expandProperties(line, midlet));
					}
				}
			}
			k++;
			st = k;
		}
	}

	// MIDlet property expansion
	private String expandProperties(String s, MIDlet midlet) {
		String key = null;
		buffer.setLength(0);
		int start = 0;
		int end = 0;
		int propertyfound = 0;
		// Example: with baseName "en", "${app.locale}.png" becomes "en.png"; an app property of
		// the same name wins, and an unknown key is removed.
		while ((propertyfound = s.indexOf("${", start)) != -1) {
			buffer.append(s.substring(start, propertyfound));
			end = s.indexOf("}", propertyfound);
			if (end == -1) {
				// An unclosed "${" and everything after it are kept as written.
				start = propertyfound;
				break;
			}

			key = s.substring(propertyfound + 2, end);

			if (midlet != null && midlet.getAppProperty(key) != null) {
				buffer.append(midlet.getAppProperty(key));
				start = end + 1;
				continue;
			}

			if (key.equals("app.locale")) {
				buffer.append(baseName);
				start = end + 1;
				continue;
			}

			// otherwise, drop the placeholder
			start = end + 1;
		}
		buffer.append(s.substring(start));
		return buffer.toString();
	}

	// Decodes the resource as UTF-8 and returns the text from the first '['
	private String decodeUtf8(String stringsPropertiesURL) throws IOException {
		int pos = 0;
		int i = 0;
		byte[] data = readResource(stringsPropertiesURL);
		char[] escString = new char[data.length];
		int numChars = data.length;
		for (; pos < numChars;) {
			// The high nibble selects a 1-, 2- or 3-byte form; truncated or malformed input and
			// lead nibbles 8-11 or 15 fall back to decoding all bytes with the platform default
			// encoding, which also keeps any text before the first '['.
			int c = data[pos] & 0xff;
			switch (c >> 4) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7: {
				pos++;
				escString[i++] = (char) c;
				break;
			}
			case 12:
			case 13: {
				pos += 2;
				if (pos > numChars) {
					return new String(data, 0, data.length);
				}
				int char2 = data[pos - 1];
				if ((char2 & 0xc0) != 0x80) {
					return new String(data, 0, data.length);
				}
				// Bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9.
				escString[i++] = (char) (((c & 0x1f) << 6) | (char2 & 0x3f));
				break;
			}
			case 14: {
				pos += 3;
				if (pos > numChars) {
					return new String(data, 0, data.length);
				}
				int char2 = data[pos - 2];
				int char3 = data[pos - 1];
				if (((char2 & 0xc0) != 0x80) || ((char3 & 0xc0) != 0x80)) {
					return new String(data, 0, data.length);
				}
				escString[i++] = (char) (((c & 0x0f) << 12)
						| ((char2 & 0x3f) << 6) | ((char3 & 0x3f) << 0));
				break;
			}
			default:
				return new String(data, 0, data.length);
			}
		}
		int st;
		// With no '[', st equals i and the result is empty.
		for (st = 0; st < i && escString[st] != '['; st++) {
		}
		return new String(escString, st, i - st);
	}

	private byte[] readResource(String stringsPropertiesURL) {
		InputStream is = null;
		byte[] data = null;
		try {
			is = this.getClass().getResourceAsStream(stringsPropertiesURL);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int i = 0;
			// A missing resource gives a null stream, so read throws and null is returned;
			// decodeUtf8 then throws a NullPointerException at data.length.
			while ((i = is.read()) != -1) {
				out.write(i);
			}
			data = out.toByteArray();
			is.close();
			is = null;
			out.close();
			out = null;
		} catch (Exception e) {
		}
		return data;
	}
}
