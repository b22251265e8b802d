/*
 * Holds one parent record's fields in dataMap, keyed by EnsdfConfig.parentFieldMap, and prints
 * them back as an ENSDF "P" line, followed by continuation lines, comments and documents.
 * updateParent builds NUCID from the parent nucleus, copies the level energy, spin-parity,
 * half-life and Q values, and sends each continuation record to a field or a comment line.
 * printRecordLine shares commentBuffer and continuationBuffer with the inherited line formatting
 * and resets them at the start of each call.
 */
package privavik.ensdf;

import ensdfparser.ensdf.Comment;
import ensdfparser.ensdf.ContRecord;
import ensdfparser.ensdf.Parent;
import ensdfparser.nds.ensdf.EnsdfConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ParentWrap extends ENSDFRecord {
	private float offset=0.1f;
	
	public ParentWrap(){
		this.recordTypeName = "PARENT";
		this.recordTypeTag = "P";
		this.commentTypeName = "CP";
		this.documentTypeName = "PDOC";
		// Pre-filling with "" means isEmpty does not concatenate "null" for unset keys that are in
		// the map.
		for (String key : EnsdfConfig.parentFieldMap.keySet()){
			dataMap.put(key, "");
		}
	}
	
	public ParentWrap(String NUCID){
		this();
		setNUCID(NUCID);
	}
	
	/**
	 * Here NUCID comes from updateParent, not from an argument.
	 */
	public ParentWrap(Parent parent){
		this();
		updateParent(parent);
	}
	
	public ParentWrap(String NUCID, DataControl control){
		this(NUCID);
		setControl(control);
	}
	
	public ParentWrap(Parent parent, DataControl control){
		this(parent);
		setControl(control);
	}
	
	public String printENSDF(){
		String out = "";
				
		out += printRecordLine();
		out += printTexts(" cP ", commentsV);
		out += printTexts(" dP ", documentsV);
		
		return out;
	}
	
	public String printRecordLine(){
		String out = "";
		String prefix = "  P ";
		prefix = NUCIDPrefix + prefix;
		String line = prefix;
		
		// EPA, TP and QP are placed plainly, and JPA gets a " " indent.
		ArrayList<String> parentRecordNames = new ArrayList<String>(Arrays.asList( "EPA", "TP", "QP"));
		// This removes the comments that the previous call prepended, so repeated printing does
		// not duplicate them.
		commentsV.removeAll(commentBuffer);
		commentBuffer.clear();
		continuationBuffer.clear();
		for (int i=0; i<parentRecordNames.size(); i++){
			line = printRecordInENSDFLine(parentRecordNames.get(i), line);
		}
		line = printRecordInENSDFLine("JPA", line, " ");
		
		//output
		out = line;
		if (continuationBuffer.size()>0){
			prefix = NUCIDPrefix + "2 P ";
			for (String s : continuationBuffer){
				s = prefix + s;
				out += "\n" + s;
			}
		}
		if (commentBuffer.size()>0){
			// This prepends to commentsV; the next print first takes these out again.
			commentsV.addAll(0, commentBuffer);
		}
		return out + "\n";
	}
	
	public String printRecordInENSDFLine(String colName, String ENSDFLine){
		return printRecordInENSDFLine(colName, ENSDFLine, EnsdfConfig.parentFieldMap);
	}
	
	public String printRecordInENSDFLine(String colName, String ENSDFLine, String indent){
		return printRecordInENSDFLine(colName, ENSDFLine, EnsdfConfig.parentFieldMap, indent);
	}
	
	/**
	 * Returns true when EPA, JPA, TP and QP are all blank or whitespace; uncertainties, comments
	 * and documents are not checked.
	 */
	public boolean isEmpty(){
		String EPA = get("EPA");
		String JPA = get("JPA");
		String TP = get("TP");
		String QP = get("QP");
		String s = EPA+JPA+TP+QP;
		if (s.trim().length()>0){
			return false;
		}
		return true;
	}
	
	public void updateParent(Parent parent){
		
		int A = parent.nucleus().A();
		String EN = parent.nucleus().EN();
		// NUCID is the mass number followed by EN, so A=60 with EN "CO" gives "60CO"; PID is set
		// to the same value below.
		setNUCID( "" + A + EN );
		
		this.e= parent.level().EF(); 
		de = parent.level().DEF();
			
		dataMap.put("PID", NUCID);
		dataMap.put("EPA", parent.level().ES());
		dataMap.put("DEPA", parent.level().DES());
		dataMap.put("JPA", parent.level().JPiS());		
		dataMap.put("TP", parent.level().T12S());
		dataMap.put("DTP", parent.level().DT12S());
		dataMap.put("TPU", parent.level().T12Unit());
		dataMap.put("QP", parent.QS());
		dataMap.put("DQP", parent.DQS());
		
		//comments
		commentsV.clear();
		for (int i=0; i<parent.commentV().size(); i++){
			Comment c = parent.commentAt(i);
			// Comments headed "BR" are skipped, as are comments with an empty body.
			if (!c.head().equals("BR") && c.body().length()>0){
				commentsV.add(c.head()+"$"+c.body());
			}
		}
		
		//documents
		documentsV.clear();
		for (int i=0; i<parent.documentV().size(); i++){
			Comment c = parent.documentAt(i);
			if (c.body().length()>0){
				documentsV.add(c.head()+"$"+c.body());
			}
		}

		//continuation records
		String name = "", s="", ds="", unit="", ref="";
		for (int i=0; i<parent.contRecsV().size(); i++){
			ContRecord cont = parent.contRecsV().get(i);
			name = cont.name().toUpperCase();
			s = cont.s();
			ds = cont.ds();
			unit = cont.units();
			ref = cont.ref();
			// Repeated names overwrite the earlier value here, unlike in GammaWrap. Comment lines
			// are added untrimmed and without the reference.
			if (EnsdfConfig.parentFieldMap.containsKey(name) && EnsdfConfig.parentFieldMap.containsKey("D"+name)){
				dataMap.put(name, s);
				dataMap.put("D"+name, ds);
			} else if (EnsdfConfig.parentFieldMap.containsKey(name)){
				dataMap.put(name, s);
	
			} else if (!cont.isSuppressed()){
				try {
					commentsV.add(Util.printValueInComment("$"+name, s, ds, unit, true));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (EnsdfConfig.parentFieldMap.containsKey(name+"_REF")){
				dataMap.put(name+"_REF", ref);
			}
		}
	}
	
	/*********************
	 *      Getters      *
	 ********************/
	public String ES(){
		return dataMap.get("EPA");
	}
	
	public String DES(){
		return dataMap.get("DEPA");
	}
	
	public void setOffset(float x){
		offset = x;
	}
	
	public float offset(){
		return offset;
	}
	
	/**
	 * Builds a new wrapper with the same NUCID and copies this record's state into it through
	 * copyTo.
	 */
	public ParentWrap copy(){
		ParentWrap rec = new ParentWrap(NUCID);
		this.copyTo(rec);
		return rec;
	}
}
