package privavik.ensdf;

import ensdfparser.ensdf.ENSDF;

import java.util.Vector;

/**
 * The header of a dataset: the identification record and, in file order, the history, general
 * comments, Q, parent, normalization and PN records. Parents are kept as ParentWrap; the other
 * lines as they are.
 */
public class Header {
	private String idLine = "";
	private Vector<Object> itemsV = new Vector<Object>();
	private Vector<ParentWrap> parentWrapsV = new Vector<ParentWrap>();
	private PNRecordWrap pn = null;
	
	public Header(ENSDF ens){
		idLine = ens.idLine();
		boolean inParent = false;
		for (String line : ens.headerLinesV()){
			// Padding to 80 lets charAt(5) to charAt(7) work on short lines.
			String s = String.format("%-80s", line);
			char c6 = s.charAt(5), c7 = s.charAt(6), c8 = s.charAt(7);
			// The n-th parent line is paired with the n-th parsed parent, so ens.parentsV() must
			// list the parents in file order, one for each such line.
			if (c6==' ' && c7==' ' && c8=='P'){
				ParentWrap parent = new ParentWrap(ens.parentsV().get(parentWrapsV.size()));
				parentWrapsV.add(parent);
				itemsV.add(parent);
				inParent = true;
				continue;
			}
			// a parent's own continuation, comment and document lines are printed by its ParentWrap
			if (inParent && c8=='P') continue;
			// Any other line ends the parent's group.
			inParent = false;
			// The PN line is also kept in itemsV, so it is printed back unchanged.
			if (c6==' ' && c7=='P' && c8=='N') pn = new PNRecordWrap(line);
			itemsV.add(line);
		}
	}
	
	public String printENSDF(){
		StringBuilder out = new StringBuilder();
		if (!idLine.isEmpty()) out.append(idLine).append("\n");
		for (String s : linesV()) out.append(s).append("\n");
		return out.toString();
	}
	
	public String idLine(){
		return idLine;
	}
	
	/**
	 * The header lines after the identification record, parents printed by their ParentWrap.
	 */
	public Vector<String> linesV(){
		Vector<String> out = new Vector<String>();
		for (Object item : itemsV){
			if (item instanceof ParentWrap){
				// A ParentWrap prints several lines; they are split so linesV holds one line per
				// entry.
				for (String s : ((ParentWrap) item).printENSDF().split("\n")) out.add(s);
			} else out.add((String) item);
		}
		return out;
	}
	
	public boolean hasPN(){
		return pn!=null;
	}
	
	public PNRecordWrap pn(){
		return pn;
	}
}
