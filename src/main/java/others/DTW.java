/*
 * Aligns an input sequence of spectrum frames with a reference built from recorded diphones, and
 * returns where each diphone starts in the input. loadDiphoneData must succeed first, because it
 * reads an XML index into the DTWDiphoneList that the alignment and the database queries use.
 * getDiphonePositionsDTW pairs neighbouring transcription tokens into diphone names and joins
 * their stored frames into one reference. It then fills a cumulative cost table by dynamic time
 * warping and walks the cheapest path back to find the boundaries. performFFTonSegment turns one
 * sample segment into a row of normalized amplitudes.
 */
package others;

import edu.princeton.cs.algorithms.Complex;
import edu.princeton.cs.algorithms.FFT;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DTW {
	private boolean loaded = false;
	private DTWDiphoneList diphoneList;
	private String dbFilename;
	/**
	 * Amplitude that the strongest frequency bin of a segment is scaled to, so every output value
	 * lies between 0 and this.
	 */
	public static final int MAX_VALUE = 200; 
	
	public DTW() {}
	
	/**
	 * A missing file is ignored, and any parse or read error is only printed; in both cases loaded,
	 * dbFilename and the diphone list keep their old values.
	 */
	public void loadDiphoneData(String filename) {
		File f = new File(filename);
		if(f.exists()) {
    		try {		    		
		    	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		    	//do not resolve external entities
		    	dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    	dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    	DocumentBuilder builder = dbFactory.newDocumentBuilder();
		        Document document = builder.parse(f);    		
		        //get segmentlength from directory info file
		        NodeList segmentLengths = document.getElementsByTagName("segmentlength");
		        // Only the first segmentlength element counts, and its value becomes the number of
		        // values in every stored spectrum row.
		        int segmentLength = Integer.parseInt(segmentLengths.item(0).getTextContent());
		        
		    	NodeList datas = document.getElementsByTagName("data");
	    		Node data = datas.item(0);
	            //constructing DTWDiphoneList
	            DTWDiphoneList list = new DTWDiphoneList(f.getAbsoluteFile().getParent(), segmentLength);
	            NodeList diphones = data.getChildNodes();
	            for(int i = 0; i < diphones.getLength(); i++) {
	                Node diphone = diphones.item(i);	    			
	                // Text between the entries, such as indentation, is no diphone.
	                if(diphone.getNodeType() != Node.ELEMENT_NODE) continue;
	    			NodeList diphoneData = diphone.getChildNodes();
	                // Each diphone entry holds name, filename and segmentnumber children, and any
	                // child that is absent leaves its default of empty string or zero.
	                String name = "";
	                String dFilename = "";
	                int segmentNumber = 0;
	    	        for(int j = 0; j < diphoneData.getLength(); j++) {
	    	        	if(diphoneData.item(j).getNodeName().equals("name")) {
	    	        		name = diphoneData.item(j).getTextContent();
	    	        	}
	    	        	if(diphoneData.item(j).getNodeName().equals("filename")) {
	    	        		dFilename = diphoneData.item(j).getTextContent();
	    	        	}
	    	        	if(diphoneData.item(j).getNodeName().equals("segmentnumber")) {
	    	        		segmentNumber = Integer.parseInt(diphoneData.item(j).getTextContent());
	    	        	}
	    	        }
	    	        //add diphone to diphone list
	    	        list.addDiphone(name, dFilename, segmentNumber);
	    		}	        
	            // State changes only after the whole file was read, so a failure partway through
	            // keeps the previous database in use.
	            diphoneList = list;
	            loaded = true;	
	            dbFilename = filename;
	        }catch (Exception ex) {
	            System.err.println(ex.toString());
	        }
		}
	}
	
	public String getDbFilename() {
		return dbFilename;
	}
	
	/**
	 * Returns one amplitude per FFT bin, scaled so the largest becomes MAX_VALUE; amplitudes 4, 2
	 * and 1 become 200, 100 and 50. An all-zero segment gives 0/0, which is NaN, and
	 * Math.round(NaN) is 0, so every output is 0.
	 */
	public static int[] performFFTonSegment(int[] segment) {
	    int[] out = new int[segment.length];
	    Complex[] segmentSamples = new Complex[segment.length];
	    for(int i = 0; i < segment.length; i++) {
	        segmentSamples[i] = new Complex(segment[i], 0.0);
	    }
	    Complex[] spectrum = FFT.fft(segmentSamples);
	    Double[] amplitudes = new Double[spectrum.length];
	    //finding max amplitude index
	    int maxAmplitude = 0;
	    for(int i = 0; i < spectrum.length; i++) {
	        amplitudes[i] = spectrum[i].abs();
	        if(amplitudes[maxAmplitude] < amplitudes[i]) {
	            maxAmplitude = i;
	        }
	    }
	    for(int i = 0; i < amplitudes.length; i++) {
	        out[i] = (int)Math.round((amplitudes[i]/amplitudes[maxAmplitude])*MAX_VALUE);
	    }
	    return out;
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * One cell D(i,j) of the alignment table: input frame positionX matched to reference frame
	 * positionY, the cumulative cost of the cheapest path reaching it, and the neighbour that path
	 * came from, which is null only at the origin.
	 */
	private class TableData {
		private int positionX;
		private int positionY;
		private TableData ancestor; 
		private int sum;
		
		public TableData(int positionX, int positionY, TableData ancestor, int sum) {
			this.positionX = positionX;
			this.positionY = positionY;
			this.ancestor = ancestor;
			this.sum = sum;
		}
		
		public TableData getAncestor() {
			return ancestor;
		}
		
		public int getPositionX() {
			return positionX;
		}
		
		public int getPositionY() {
			return positionY;
		}
		
		public int getSum() {
			return sum;
		}
	}
	
	/**
	 * Holds the reference frames joined from all diphones of a transcription. diphonePositions[k]
	 * is the first row of diphone k, and the last entry is the total row count.
	 */
	private class SpectrumSequence {
		private int[][] spectrumSequence;
		private int[] diphonePositions;
		
		public SpectrumSequence (int[][] spectrumSequence, int[] diphonePositions) {
			this.spectrumSequence = spectrumSequence;
			this.diphonePositions = diphonePositions;
		}
		
		public int[] getDiphonePositions() {
			return diphonePositions;
		}
		
		public int[][] getSpectrumSequence() {
			return spectrumSequence;
		}
	}
	
	//generates diphone names in diphone list that are in transcription
	private String[] getDiphoneNamesFromTranscription(String transcription) {
		// Tokens are paired with their neighbours and padded with _ at both ends, so "a b c" gives
		// "_ a", "a b", "b c" and "c _", one more name than tokens.
		String[] cut = transcription.split("\\s+");
		String[] out = new String[cut.length + 1];
		for(int i = 0; i < cut.length + 1; i++) {
			String dn = "";
			if(i == 0) dn = "_ " + cut[0];
			if(i > 0 && i < cut.length) dn = cut[i - 1] + " " + cut[i];
			if(i == cut.length) dn = cut[i - 1] + " _";
			out[i] = dn;
		}
		return out;
	}
	
	//gets array with spectrum sequence (raw data from db files) and array with positions of diphones
	private SpectrumSequence getReferenceWordSpectrumSequence(String transcription) {
		//get names of diphones in transcription
		String[] diphones = getDiphoneNamesFromTranscription(transcription);
		//create array with actual positions of diphones
		int[] diphonePositions = new int[diphones.length + 1];
		diphonePositions[0] = 0;
		//array list for spectrum sequence
		List<int[]> finalSpectrumSequence = new ArrayList<int[]>();
		for(int i = 0; i < diphones.length; i++) {
			//merge all spectrum sequences to one
			int[][] diphoneSequence = diphoneList.getDiphoneData(diphones[i]);
			finalSpectrumSequence.addAll(Arrays.asList(diphoneSequence));
			diphonePositions[i + 1] = finalSpectrumSequence.size();
		}
		//create new reference array
		int[][] fSS = new int[finalSpectrumSequence.size()][diphoneList.getSpectrumNum()];
		ListIterator<int[]> li = finalSpectrumSequence.listIterator();
  		while(li.hasNext()){
  		    // Each row slot receives the array returned by getDiphoneData at its list index.
  		    fSS[li.nextIndex()] = li.next();
  		}
  		return new SpectrumSequence(fSS, diphonePositions);
	}
	
	/**
	 * On ties the earliest argument wins.
	 */
	private int getMinimum(int x, int y, int z) {
		int out;
		if(x <= y && x <= z) out = x;
		else if(y <= x && y <= z) out = y;
		else out = z;
		return out;
	}
	
	/**
	 * On equal sums the earliest argument wins, so in the table fill a tie prefers the step from
	 * the previous input frame, then the diagonal.
	 */
	private TableData getMinimum(TableData x, TableData y, TableData z) {
		TableData out;
		if(x.getSum() <= y.getSum() && x.getSum() <= z.getSum()) out = x;
		else if(y.getSum() <= x.getSum() && y.getSum() <= z.getSum()) out = y;
		else out = z;
		return out;
	}
	
	private TableData getMinimum(TableData x, TableData y) {
		TableData out;
		if(x.getSum() <= y.getSum()) out = x;
		else out = y;
		return out;
	}
	
	/**
	 * Compares only bins 1 up to but excluding n/2 - n/16, for n values per row; with n = 64 that
	 * is bins 1 to 27. Bin 0 is skipped, and so is the upper half, which for FFT amplitudes of a
	 * real signal mirrors the lower half. s2 needs at least as many values as s1.
	 */
	private int getDistanceFromSpectrumSequences(int[] s1, int[] s2) {
		int sum = 0;
		for(int i = 1; i < s1.length/2 - s1.length/16; i++) {
			sum += Math.abs(s1[i] - s2[i]);
		}
		return sum;
	}
	
	//generates positions of diphones using DTW
	public int[] getDiphonePositionsDTW(int[][] spectrumSequence, String transcription) {
		//reference spectrum sequence array
		SpectrumSequence refData = getReferenceWordSpectrumSequence(transcription);
		// Table rows are input frames and columns are reference frames, and both sequences must be
		// non-empty.
		int[][] referenceSpecSequence = refData.getSpectrumSequence();
		//global path distance measure D(i,j) array
		TableData[][] tab = new TableData[spectrumSequence.length][referenceSpecSequence.length];
		//initialize first coordinates
		tab[0][0] = new TableData(0, 0, null, getDistanceFromSpectrumSequences(
				spectrumSequence[0], referenceSpecSequence[0]));
		//initialize first column
		for(int i = 1; i < spectrumSequence.length; i++) {
			// Edge cells can only be reached along the edge, so their costs accumulate and each
			// points to its edge neighbour.
			tab[i][0] = new TableData(i, 0, tab[i - 1][0], tab[i - 1][0].getSum() + getDistanceFromSpectrumSequences(
					spectrumSequence[i], referenceSpecSequence[0]));
		}
		//initialize first row
		for(int j = 1; j < referenceSpecSequence.length; j++) {
			tab[0][j] = new TableData(0, j, tab[0][j - 1], tab[0][j - 1].getSum() + getDistanceFromSpectrumSequences(
					spectrumSequence[0], referenceSpecSequence[j]));
		}
		//filling the array using dynamic programming
		for(int i = 1; i < spectrumSequence.length; i++) {
			for(int j = 1; j < referenceSpecSequence.length; j++) {
				// D(i,j) = d(i,j) + min of the three neighbours. For example, neighbours 10 above,
				// 7 diagonal and 7 left with d = 3 pick the diagonal and give 10.
				TableData min = getMinimum(tab[i-1][j],
						tab[i-1][j-1],
						tab[i][j-1]);
				tab[i][j] = new TableData(i, j, min, min.getSum() + getDistanceFromSpectrumSequences(spectrumSequence[i],
						referenceSpecSequence[j]));
			}
		}
		int[] refDiphonePositions = refData.getDiphonePositions();
		// One entry per diphone plus one: entry 0 is 0, the entries in between are diphone starts
		// as input frame indexes, and the last is the final input frame index.
		int[] diphonePositions = new int[refDiphonePositions.length];
		TableData fin = tab[spectrumSequence.length - 1][referenceSpecSequence.length - 1];
		diphonePositions[0] = 0;
		diphonePositions[diphonePositions.length - 1] = fin.getPositionX();
		int actDiphone = diphonePositions.length -2;
		// Walking back from the end, the last cell found on a diphone's start reference row gives
		// the earliest input row aligned to that start. Index 0 stays fixed at 0.
		while(fin != null && actDiphone > 0) {
			if(fin.getPositionY() == refDiphonePositions[actDiphone]) {
				diphonePositions[actDiphone] = fin.getPositionX();
				if(fin.getAncestor() == null || fin.getAncestor().getPositionY() < fin.getPositionY()) {
					actDiphone--;
					System.out.println("---");
				}
			}
			// Prints to standard output each visited cell as "x y", with "---" whenever a diphone
			// boundary is passed.
			System.out.println(fin.getPositionX() + " " + fin.getPositionY());
			fin = fin.getAncestor();
		}
		return diphonePositions;
	}
	
	public void showDatabase() {
		// Prints nothing until a database is loaded.
		if(loaded) {
			diphoneList.showContent();
		}
	}
	
	public String databaseContentToString() {
		String out = "";
		// Gives an empty string until a database is loaded.
		if(loaded) {
			out = diphoneList.diphoneListContentToString();
		}
		return out;
	}
	
	public String checkDatabaseForDiphones(String transcription) {
		// Lists the transcription's diphones that are missing from the database, and needs a
		// successful loadDiphoneData first.
		String[] diphones = getDiphoneNamesFromTranscription(transcription);
		return diphoneList.checkDiphoneListForDiphones(diphones);
	}
}
