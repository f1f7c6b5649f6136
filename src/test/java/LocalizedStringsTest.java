/*
 * Reads /lang/zh.txt once for all tests and checks lookup by section and index, expansion of
 * ${...} properties, and wrapping to a pixel width; entry keeps only the first wrapped line at 230
 * pixels.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dalbeto.LocalizedStrings;

public class LocalizedStringsTest {
	private static LocalizedStrings strings;
	private static Font font;

	@BeforeClass
	public static void load() throws Exception {
		// The running game's MIDlet answers the app properties.
		Phone.start(null);
		font = Font.getDefaultFont();
		strings = new LocalizedStrings(Phone.midlet, "/lang/zh.txt");
	}

	@AfterClass
	public static void stopGame() throws Exception {
		Phone.stop();
	}

	private static String entry(String section, int index) {
		return strings.getLines(section, index, font, 230)[0];
	}

	@Test
	public void sectionsHoldTheirEntriesAndVersionAndIgnoreAreSkipped() {
		// A lookup that misses returns a marker string instead of throwing: an index past the
		// section, or any entry of the skipped version and ignore sections; a null font gives an
		// error marker.
		assertEquals("first", entry("strings", 0));
		assertEquals("value = x", entry("strings", 1));
		assertEquals("out: strings[4]", entry("strings", 4));
		assertEquals("null: version[0]", entry("version", 0));
		assertEquals("null: ignore[0]", entry("ignore", 0));
		assertEquals("error: long", strings.getLines("long", 0, null, 230)[0]);
	}

	@Test
	public void propertiesExpandFromTheAppAndTheLocaleAndUnknownOnesDrop() {
		assertEquals("Hi MicroEmulator zh !", entry("strings", 2));
		// A ${ with no closing brace stays as written.
		assertEquals("open ${unclosed", entry("strings", 3));
	}

	@Test
	public void linesBreakAtBackslashNAndWrapAtWordsWithinTheWidth() {
		// The width holds exactly "one two three ", so the words wrap three to a line, and the \n
		// after seven puts next on its own line.
		String[] lines = strings.getLines("long", 0, font, font.stringWidth("one two three "));
		for (int i = 0; i < lines.length; i++) {
			lines[i] = lines[i].trim();
		}
		assertArrayEquals(new String[] { "one two three", "four five six", "seven", "next" }, lines);
	}

	@Test
	public void aFileWithPlainNewlinesKeepsWholeLinesAndSkipsEmptyOnes() throws Exception {
		LocalizedStrings lf = new LocalizedStrings(Phone.midlet, "/lang/lf.txt");
		assertEquals("first", lf.getLines("strings", 0, font, 230)[0]);
		assertEquals("second", lf.getLines("strings", 1, font, 230)[0]);
	}
}
