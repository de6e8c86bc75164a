/*
 * Holds a diphone database index: each diphone name maps to a data file in one directory and the
 * number of spectrum rows to read from it. All rows share one width. getDiphoneData reads those
 * rows from disk on every call, and the other methods report or check which names are present.
 */
package others;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DTWDiphoneList {
	/**
	 * Keyed by names such as "a b".
	 */
	private Map<String, Prop> diphones = new HashMap<String, Prop>();
	private String directory;
	private int spectrumNum;
	
	public DTWDiphoneList(String directory, int spectrumNum) {
		this.spectrumNum = spectrumNum;
		this.directory = directory;
	}
	
	public void addDiphone(String name, String filename, int segments) {
		diphones.put(name, new Prop(filename, segments));
	}
	
	/**
	 * Returns a segments by spectrumNum array, and name must be in the list. A line whose token
	 * count differs from spectrumNum is skipped, as is a line with leading whitespace, which
	 * splits into an extra empty token. Rows the file does not fill stay zero. A read or parse
	 * error is printed, and the rows read so far are returned, the failing row possibly
	 * part-filled.
	 */
	public int[][] getDiphoneData(String name) {
		Prop p = diphones.get(name);
		int[][] out = new int[p.getSegments()][spectrumNum];
		try (BufferedReader br = new BufferedReader(new FileReader(directory + System.getProperty("file.separator") + p.getFilename()))) {
			int lineNum = 0;
			for(String line = br.readLine(); line != null && lineNum < p.getSegments(); line = br.readLine()) {
				String[] freq = line.split("\\s+");
				if(freq.length == spectrumNum) {
					for(int i = 0; i < spectrumNum; i++) {
						out[lineNum][i] = Integer.parseInt(freq[i]);
					}
					lineNum++;
				}
			}
		}catch(Exception ex) {
			System.err.println(ex.toString());
		}
		return out;
	}
	
	public int getSpectrumNum() {
		return spectrumNum;
	}
	
	public void showContent() {
		System.out.println("Directory: " + directory);
		System.out.println("Spectrum number: " + spectrumNum);
		Set<String> keys = diphones.keySet();
		Iterator<String> ki = keys.iterator();
		while (ki.hasNext()) {
			String name = ki.next();
			Prop p = diphones.get(name);
			System.out.println(name + " " + p.getFilename() + " " + p.getSegments());
		}
	}
	/**
	 * Names with spaces removed, each followed by a space, so "a b" becomes "ab "; the order
	 * follows the HashMap and is unspecified.
	 */
	public String diphoneListContentToString() {
		StringBuilder sb = new StringBuilder();
		Set<String> keys = diphones.keySet();
		Iterator<String> ki = keys.iterator();
		while (ki.hasNext()) {
			String name = ki.next();
			sb.append(name.replaceAll(" ", ""));
			sb.append(" ");
		}
		return sb.toString();
	}
	
	/**
	 * Joins the missing names with ", ", so missing "_ a" and "c _" gives "_ a, c _". None missing
	 * gives "", and the trailing separator is cut off.
	 */
	public String checkDiphoneListForDiphones(String[] diphonesArray) {
		StringBuilder sb = new StringBuilder();
		Set<String> keys = diphones.keySet();
		for(int i = 0; i < diphonesArray.length; i++) {
			if(!keys.contains(diphonesArray[i])) {
				sb.append(diphonesArray[i]);
				sb.append(", ");
			}
		}
		String out = sb.toString();
		if(out.length() > 3) out = out.substring(0, out.length() - 2);
		return out;
	}
	
	private class Prop {
		private String filename;
		private int segments;
		
		public Prop(String filename, int segments) {
			this.filename = filename;
			this.segments = segments;
		}
		
		public String getFilename() {
			return filename;
		}
		
		public int getSegments() {
			return segments;
		}
	}
}
