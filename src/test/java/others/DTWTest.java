/*
 * Builds a small diphone database in a temporary directory from synthetic sine segments, then
 * checks loading, listing, coverage checks, spectrum scaling and DTW alignment against it. Each
 * database file holds spectrum rows made by DTW.performFFTonSegment itself, so word rows built
 * from the same tones give identical spectra.
 */
package others;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DTWTest {
	@TempDir
	File dir;

	// 64 samples of a sine with the given number of cycles; 0 gives silence
	private static int[] tone(int cycles) {
		int[] out = new int[64];
		for(int i = 0; i < out.length; i++) {
			// With a whole number of periods in 64 samples, a tone of n cycles peaks at bins n and
			// 64 - n.
			out[i] = (int)Math.round(60 * Math.sin(2 * Math.PI * cycles * i / 64));
		}
		return out;
	}

	private static String rows(int... cycles) {
		StringBuilder sb = new StringBuilder();
		for(int c : cycles) {
			for(int v : DTW.performFFTonSegment(tone(c))) sb.append(v).append(' ');
			sb.append('\n');
		}
		return sb.toString();
	}

	private void write(String name, String text) throws IOException {
		Files.writeString(new File(dir, name).toPath(), text);
	}

	// "_ a": silence, 4 cycles; "a b": 5, 12 cycles; "b _": 14 cycles, silence
	private String writeDatabase() throws IOException {
		write("_a.txt", "# spectrum rows\n" + rows(0, 4));
		write("ab.txt", rows(5, 12));
		write("b_.txt", rows(14, 0));
		StringBuilder xml = new StringBuilder("<db>\n  <segmentlength>64</segmentlength>\n  <data>\n");
		String[][] entries = {{"_ a", "_a.txt"}, {"a b", "ab.txt"}, {"b _", "b_.txt"}};
		for(String[] e : entries) {
			xml.append("    <diphone>\n      <name>" + e[0] + "</name>\n      <filename>" + e[1]
					+ "</filename>\n      <segmentnumber>2</segmentnumber>\n    </diphone>\n");
		}
		write("db.xml", xml.append("  </data>\n</db>\n").toString());
		return new File(dir, "db.xml").getPath();
	}

	private DTW loaded() throws IOException {
		DTW dtw = new DTW();
		dtw.loadDiphoneData(writeDatabase());
		return dtw;
	}

	@Test
	void loadsDatabaseAndKeepsItWhenALaterLoadFails() throws IOException {
		DTW dtw = new DTW();
		dtw.loadDiphoneData(new File(dir, "none.xml").getPath());
		assertFalse(dtw.isLoaded());
		assertNull(dtw.getDbFilename());

		String xml = writeDatabase();
		dtw.loadDiphoneData(xml);
		assertTrue(dtw.isLoaded());
		assertEquals(xml, dtw.getDbFilename());

		write("broken.xml", "<db><segmentlength>x</segmentlength></db>");
		// A non-numeric segment length and then a missing file both fail, yet the database and
		// file name from the earlier good load remain.
		dtw.loadDiphoneData(new File(dir, "broken.xml").getPath());
		dtw.loadDiphoneData(new File(dir, "none.xml").getPath());
		assertTrue(dtw.isLoaded());
		assertEquals(xml, dtw.getDbFilename());
	}

	@Test
	void listsEachDiphoneOnce() throws IOException {
		assertEquals("", new DTW().databaseContentToString());
		DTW dtw = loaded();
		String content = dtw.databaseContentToString();
		// Names come without their inner space and in no fixed order, hence the set. The length
		// check rules out duplicates: three two-letter names, each followed by a space, make nine
		// characters.
		assertEquals(Set.of("_a", "ab", "b_"), Set.of(content.trim().split(" ")));
		assertEquals("_a ab b_ ".length(), content.length());

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			dtw.showDatabase();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Spectrum number: 64"));
		assertTrue(printed.toString().contains("a b ab.txt 2"));
		assertEquals(5, printed.toString().lines().count());
	}

	@Test
	void namesMissingDiphones() throws IOException {
		DTW dtw = loaded();
		assertEquals("", dtw.checkDatabaseForDiphones("a b"));
		// For a b c the needed diphones are _ a, a b, b c and c _; the last two are absent and
		// come back comma-joined in that order.
		assertEquals("b c, c _", dtw.checkDatabaseForDiphones("a b c"));
	}

	@Test
	void scalesSpectrumToMaxValue() {
		int[] spectrum = DTW.performFFTonSegment(tone(4));
		// A 4-cycle tone peaks at bins 4 and 60, both scaled to MAX_VALUE, while bin 10 is 0;
		// silence yields all zeros.
		assertEquals(DTW.MAX_VALUE, spectrum[4]);
		assertEquals(DTW.MAX_VALUE, spectrum[60]);
		assertEquals(0, spectrum[10]);
		assertArrayEquals(new int[64], DTW.performFFTonSegment(new int[64]));
	}

	@Test
	void alignsWordRowsToDiphoneStarts() throws IOException {
		DTW dtw = loaded();
		int[] parts = {0, 0, 0, 4, 4, 5, 5, 5, 12, 12, 14, 14, 14, 0, 0};
		int[][] spectrumRows = new int[parts.length][];
		for(int i = 0; i < parts.length; i++) {
			spectrumRows[i] = DTW.performFFTonSegment(tone(parts[i]));
		}
		// Rows 0-4 cover _ a (silence then 4 cycles), rows 5-9 cover a b (5 then 12 cycles) and
		// rows 10-14 cover b _ (14 cycles then silence). The result lists each diphone's first
		// row, 0, 5 and 10, then the last row, 14.
		assertArrayEquals(new int[] {0, 5, 10, 14}, dtw.getDiphonePositionsDTW(spectrumRows, "a b"));
	}
}
