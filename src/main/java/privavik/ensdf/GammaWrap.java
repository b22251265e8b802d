/*
 * Holds one gamma-ray record as string fields in the inherited dataMap, keyed by
 * EnsdfConfig.gammaFieldMap, along with a numeric intensity, two level indices and an offset, and
 * writes the record back out as ENSDF text. updateRecords fills the fields, comments and documents
 * from a parsed Gamma, and turns each continuation record into either a field or a comment line.
 * printENSDF then emits the record line, the continuation lines, the comments and the documents in
 * a fixed order; the DataControl chooses the order of two parts and where the angular data goes.
 * printRecordLine shares commentBuffer and continuationBuffer with the inherited line formatting,
 * so it resets both before building a line.
 */
package privavik.ensdf;

import ensdfparser.ensdf.Comment;
import ensdfparser.ensdf.ContRecord;
import ensdfparser.ensdf.Gamma;
import ensdfparser.nds.ensdf.EnsdfConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class GammaWrap extends ENSDFRecord {
	/**
	 * Both indices are -1 until they come from a Gamma or a setter, and reset returns them to -1.
	 */
	private int ILI=-1, FLI=-1;
	/**
	 * The offset defaults to 0.1 and reset restores that value; this class only stores and copies
	 * it.
	 */
	private float offset=0.1f;
	/**
	 * Numeric forms of the intensity and its uncertainty, taken in updateRecords; -1 until then.
	 */
	private float ri=-1, dri=-1;
	
	/**
	 * Every key of gammaFieldMap is entered as an empty string, so the getters return "" rather
	 * than null for fields not yet set.
	 */
	public GammaWrap(String NUCID){
		this.recordTypeName = "GAMMA";
		this.recordTypeTag = "G";
		this.commentTypeName = "CG";
		this.documentTypeName = "DG";
		setNUCID(NUCID);
		for (String key : EnsdfConfig.gammaFieldMap.keySet()){
			dataMap.put(key, "");
		}
	}
	
	public GammaWrap(Gamma gamma, String NUCID){
		this(NUCID);
		updateRecords(gamma);
	}
	
	public GammaWrap(String NUCID, DataControl control){
		this(NUCID);
		setControl(control);
	}
	
	public GammaWrap(Gamma gamma, String NUCID, DataControl control){
		this(gamma, NUCID);
		setControl(control);
	}
	
	public String printENSDF(){
		StringBuilder out = new StringBuilder();

		out.append(printRecordLine());
		out.append(printEMs("B G ", EnsdfConfig.gammaEMMap));
		out.append(printContinuation("2 G ", EnsdfConfig.iccFieldMap, "ICC"));
		out.append(printContinuation("2 G ", "DCO"));
		out.append(printPOL());
		out.append(printAngular());
		
		if (control.isPrintGUDDFirst()){
			out.append(printUserDefined("G", " cG "));
			out.append(printCommentData("G", " cG "));
		} else {
			out.append(printCommentData("G", " cG "));
			out.append(printUserDefined("G", " cG "));
		}
		
		out.append(printTexts(" cG ", commentsV));
		out.append(printTexts(" dG ", documentsV));
		
		return out.toString();
	}
	
	public String printRecordLine(){
		return printRecordLine(true);
	}
	
	/**
	 * Each field passes through printRecordInENSDFLine in turn, which returns the line with that
	 * field placed. The six fields in the first list are placed plainly, and RI and MUL get an
	 * indent argument of " ". FL and any extra flags go on "F G " lines, which appear only when
	 * printCONT is true. Items in continuationBuffer always get a "2 G " line.
	 */
	public String printRecordLine(boolean printCONT){
		String out="", continuation="", val="", temp="";
		String prefix = this.NUCIDPrefix + "  G ";
		String line = prefix;
		
		ArrayList<String> gammaRecordNames1 = new ArrayList<String>(Arrays.asList( "EG", "MR", "CC", "TI", "GCOIN", "GQUE"));
		ArrayList<String> gammaRecordNames2 = new ArrayList<String>(Arrays.asList( "RI", "MUL"));
		// A previous call prepended commentBuffer to commentsV, so those entries are removed
		// before the buffers are cleared; without this, printing twice would duplicate them.
		commentsV.removeAll(commentBuffer);
		commentBuffer.clear();
		continuationBuffer.clear();
		for (int i=0; i<gammaRecordNames1.size(); i++){
			line = printRecordInENSDFLine(gammaRecordNames1.get(i), line);
		}
		
		for (int i=0; i<gammaRecordNames2.size(); i++){
			line = printRecordInENSDFLine(gammaRecordNames2.get(i), line, " ");
		}
		
		//FL
		val = get("FL");
		if (val.length()>0){
			try {
				// On IOException a warning is written and continuation stays empty, so no FL line
				// is printed.
				continuation = Util.fixLength(this.NUCIDPrefix + "F G " + "FL=" + val, 80);
			} catch (IOException e) {
				writeMessage("Warning in FL at E(gamma)="+ES()+": "+e.getMessage());
			}
		}
		//GFLAG
		val = get("GFLAG");
		if (val.length()>0){
			// For example, GFLAG "AB" prints "A" in the flag column of the main line, and "B" goes
			// to an "F G FLAG=B" line.
			temp = "" + val.charAt(0);
			// GFLAG in dataMap holds the first flag only while it is printed, then all flags again.
			put("GFLAG", temp);
			line = printRecordInENSDFLine("GFLAG", line);
			put("GFLAG", val);
			val = val.substring(1).trim();
			if (val.length()>0){
				prefix = this.NUCIDPrefix + "F G ";
				// If an FL line already exists, the FLAG line follows it on a new line.
				if (continuation.length()>0) continuation += "\n";
				continuation += prefix + "FLAG=" + val;
			}
		}
				
		//output
		out = line;
		if (continuation.length()>0 && printCONT){
			out += "\n" + continuation;
		}
		if (continuationBuffer.size()>0){
			prefix = this.NUCIDPrefix + "2 G ";
			for (String s : continuationBuffer){
				s = prefix + s;
				out += "\n" + s;
			}
		}
		if (commentBuffer.size()>0){
			// The next call first takes these comments out of commentsV again.
			commentsV.addAll(0, commentBuffer);
		}
		// The result always ends in a newline, so printENSDF can join its parts directly.
		return out + "\n";
	}

	public String printPOL(){
		String out = "";
		String name = "POL";
		String val = get(name);
		
		// An empty POL produces no output at all.
		if (val.isEmpty()) return "";
		
		if (name.charAt(0)!='D'){ //skip uncertainty fields
			// no sign given: add + as default 
			if (val.indexOf("-")<0 && val.indexOf("+")<0){
				val = "+"+val;
			}
		}
		
		// The signed value is written back into dataMap, so it stays after printing and
		// printContinuation reads it from there.
		put(name, val);

		out = printContinuation("2 G ", "POL");
		
		return out;
	}
	
	public String printAngular(){
		// Every non-empty angular field gets the same default "+" sign, except names starting with
		// D, which are uncertainties.
		for (String name: EnsdfConfig.angularFieldMap.keySet()){
			String val = get(name);
			if (val.isEmpty()) continue;
			if (name.charAt(0)!='D'){ 
				// no sign given: add + as default 
				if (val.indexOf("-")<0 && val.indexOf("+")<0){
					val = "+"+val;
				}
			}
			put(name, val);			
		}
		
		String out = "";
		
		// The control decides whether the angular coefficients are written as " cG " comment text
		// or as "2 G " continuation lines.
		if (control.isA2InComment()){
			out = printContInComment(" cG ", EnsdfConfig.angularFieldMap, "angular");
		} else {
			out = printContinuation("2 G ", EnsdfConfig.angularFieldMap, "angular");
		}
		
		return out;
	}
	
	/*********************
	 *  Update methods   *
	 ********************/
	/** Update records from the given gamma
	 * @param gamma
	 */
	public void updateRecords(Gamma gamma){
		
		// The numeric energy and its uncertainty go into the inherited e and de.
		this.e = gamma.EF();
		de = gamma.DEF();

		ri = (float) gamma.RID();
		dri = (float) gamma.DRID();
		
		dataMap.put("EG", gamma.ES());
		dataMap.put("DEG", gamma.DES());
		dataMap.put("RI", gamma.RIS());
		dataMap.put("DRI", gamma.DRIS());
		dataMap.put("MUL", gamma.MS());
		dataMap.put("MR", gamma.MRS());
		dataMap.put("DMR", gamma.DMRS());
		dataMap.put("CC", gamma.CCS());
		dataMap.put("DCC", gamma.DCCS());
		dataMap.put("TI", gamma.TIS());
		dataMap.put("DTI", gamma.DTIS());
		dataMap.put("GCOIN", gamma.coinS());
		dataMap.put("GQUE", gamma.q());
		dataMap.put("FL", gamma.FLRecord());
		// "?" and "^" are removed from the flags before they are stored.
		String flags = gamma.flag().replace("?","").replace("^","");
		dataMap.put("GFLAG", flags);
		

		ILI = gamma.ILI();
		FLI = gamma.FLI();
		
		//comments
		commentsV.clear();
		for (int i=0; i<gamma.commentV().size(); i++){
			Comment c = gamma.commentAt(i);
			// Comments with an empty body are dropped, and each kept comment is stored as
			// head$body.
			if (c.body().length()>0){
				commentsV.add(c.head()+"$"+c.body());
			}
		}
		
		//documents
		documentsV.clear();
		for (int i=0; i<gamma.documentV().size(); i++){
			Comment c = gamma.documentAt(i);
			if (c.body().length()>0){
				documentsV.add(c.head()+"$"+c.body());
			}
		}
		
		//continuation records
		String name0="", name="", s="", ds="", unit = "", ref = "";
		HashMap<String, Integer> countMap = new HashMap<String, Integer>();
		for (int i=0; i<gamma.contRecsV().size(); i++){
			ContRecord cont = gamma.contRecsV().get(i);
			name = cont.name().toUpperCase();
			name0 = name;

			s = cont.s();
			ds = cont.ds();		
			unit = cont.units();
			ref = cont.ref();
			
			// Continuation names E and M are mapped to the field names EG and MUL.
			if (name0.equals("E")){
				name0 = "EG";
			} else if (name0.equals("M")){
				name0 = "MUL";
			}
			
			// If the field already holds a value, the record is stored under a numbered key. For
			// example, a first extra MR record becomes MR_1 and the next becomes MR_2. On the
			// first occurrence countMap.get returns null, unboxing it throws, and count stays 0.
			// Lookups in the config still use name0.
			if (dataMap.containsKey(name0) && !dataMap.get(name0).isEmpty()){
				int count = 0;
				try {
					count = countMap.get(name0);
				} catch (Exception e){
					//ok
				}
				count++;
				name = name0 + "_" + count;
				countMap.put(name0, count);
			}
			
			// A field with an uncertainty partner stores both values. A known field without a
			// partner stores only the value. An unknown record that is not suppressed becomes a
			// comment line, with its reference appended in parentheses.
			if (EnsdfConfig.gammaFieldMap.containsKey(name0) && EnsdfConfig.gammaFieldMap.containsKey("D"+name0)){
				dataMap.put(name, s);
				dataMap.put("D"+name, ds);
			} else if (EnsdfConfig.gammaFieldMap.containsKey(name0)){
				dataMap.put(name, s);
			} else if (!cont.isSuppressed()){
				try {
					String line = Util.printValueInComment("$"+name0, s, ds, unit, true).trim();
					if (ref.length()>0){
						line += " (" + ref + ")";
					}
					commentsV.add( line);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// The reference is kept under name_REF only when the config lists name0_REF.
			if (EnsdfConfig.gammaFieldMap.containsKey(name0+"_REF")){
				dataMap.put(name+"_REF", ref);
			}
		}
	}
	
	public String printRecordInENSDFLine(String colName, String ENSDFLine){
		return printRecordInENSDFLine(colName, ENSDFLine, EnsdfConfig.gammaFieldMap);
	}
	
	public String printRecordInENSDFLine(String colName, String ENSDFLine, String indent){
		return printRecordInENSDFLine(colName, ENSDFLine, EnsdfConfig.gammaFieldMap, indent);
	}
	
	/*********************
	 *      Getters      *
	 ********************/
	public String ES(){
		return dataMap.get("EG");
	}
	
	public String DES(){
		return dataMap.get("DEG");
	}
	
	public String RIS(){
		return dataMap.get("RI");
	}
	
	public String DRIS(){
		return dataMap.get("DRI");
	}
	
	public String MS(){
		return dataMap.get("MUL");
	}
	
	public String MRS(){
		return dataMap.get("MR");
	}
	
	public String DMRS(){
		return dataMap.get("DMR");
	}
	
	public String TIS(){
		return dataMap.get("TI");
	}
	
	public String DTIS(){
		return dataMap.get("DTI");
	}
	
	public float RI(){
		return this.ri;
	}
	
	public float DRI(){
		return this.dri;
	}
	
	public void setOffset(float x){
		offset = x;
	}
	
	public float offset(){
		return offset;
	}
	
	public int ILI(){
		return this.ILI;
	}
	
	public int FLI(){
		return this.FLI;
	}
	
	public void setILI(int ili){
		this.ILI = ili;
	}
	
	public void setFLI(int fli){
		this.FLI = fli;
	}
	

	/**
	 * The base reset runs first, then this class's defaults are restored; any exception is
	 * silently ignored.
	 */
	public void reset(){
		try {
			super.reset();
			offset = 0.1f;
			ILI=-1;
			FLI=-1;
			ri = -1;
			dri = -1;			
		} catch (Exception e){}
	}
	
	public void copyTo(GammaWrap gam){
		try {
			// The target is reset first, so fields that super.copyTo does not write do not keep
			// old values.
			gam.reset();
			super.copyTo(gam);
			
			gam.offset = this.offset;
			gam.ILI = this.ILI;
			gam.FLI = this.FLI;
			gam.ri = this.ri;
			gam.dri = this.dri;
		} catch(Exception e) {}
	}
	
	public GammaWrap copy(){
		GammaWrap rec = new GammaWrap(NUCID);
		copyTo(rec);
		return rec;
	}

}
