package privavik.ensdf;

import java.util.LinkedHashMap;

/**
 * The fields of a PN record (column 7 P, column 8 N): NR*BR, NT*BR, NB*BR, NP with their
 * uncertainties, COM (column 77) and the option PNOPT (column 78).
 */
public class PNRecordWrap {
	private static final String[] fields = {"NRBR", "DNRBR", "NTBR", "DNTBR", "NBBR", "DNBBR", "NP", "DNP", "COM", "PNOPT"};
	/**
	 * Columns are 1-based and inclusive: {10,19} becomes substring(9, 19), ten characters.
	 */
	private static final int[][] columns = {{10,19}, {20,21}, {22,29}, {30,31}, {42,49}, {50,55}, {56,62}, {63,64}, {77,77}, {78,78}};
	
	private LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
	
	public PNRecordWrap(String line){
		// Padding to 80 ensures every column range exists.
		line = String.format("%-80s", line);
		for (int i=0; i<fields.length; i++){
			dataMap.put(fields[i], line.substring(columns[i][0]-1, columns[i][1]).trim());
		}
	}
	
	public String get(String name){
		String s = dataMap.get(name);
		// An unknown name gives "" rather than null.
		return s==null ? "" : s;
	}
}
