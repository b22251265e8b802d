/*
 * Turns one parsed B-, EC/B+ or alpha record into a map of field name to text, and prints it back
 * as an ENSDF record line followed by its texts. The string constructor runs first in every path:
 * its tag picks the field map, which sets the keys present and the print layout. The record
 * constructors then fill in values, and copy builds a new wrap with the same tag before copying
 * data into it.
 */
package privavik.ensdf;

import ensdfparser.ensdf.Alpha;
import ensdfparser.ensdf.Beta;
import ensdfparser.ensdf.ECBP;
import ensdfparser.nds.ensdf.EnsdfConfig;

import java.util.LinkedHashMap;

/**
 * Wraps one B-, EC/B+ or alpha decay record; recordTypeTag is the record type (B, E or A), which
 * also picks the field map.
 */
public class DecayWrap extends ENSDFRecord {
	/**
	 * Set once from the tag and used by both updateTexts and printRecordLine, so reading and
	 * printing follow the same layout.
	 */
	private LinkedHashMap<String, EnsdfConfig.EntryInfo> fieldMap;
	
	public DecayWrap(String type, String NUCID){
		this.recordTypeName = "DECAY";
		this.recordTypeTag = type;
		this.commentTypeName = "C" + type;
		this.documentTypeName = "D" + type;
		setNUCID(NUCID);
		// Any tag other than "A" or "E" falls through to the beta map, so "B" and unknown tags
		// both get beta fields.
		if (type.equals("A")) fieldMap = EnsdfConfig.alphaFieldMap;
		else if (type.equals("E")) fieldMap = EnsdfConfig.ecFieldMap;
		else fieldMap = EnsdfConfig.betaFieldMap;
		// Every field of the map starts as "", so dataMap.get on it gives "" rather than null
		// until a value is put.
		for (String key : fieldMap.keySet()){
			dataMap.put(key, "");
		}
	}
	
	public DecayWrap(Beta beta, String NUCID){
		// The tag is "E" for an ECBP and "B" for any other Beta.
		this(beta instanceof ECBP ? "E" : "B", NUCID);
		this.e = beta.EF();
		this.de = beta.DEF();
		dataMap.put("EB", beta.ES());
		dataMap.put("DEB", beta.DES());
		dataMap.put("IB", beta.IBS());
		dataMap.put("DIB", beta.DIBS());
		dataMap.put("LOGFT", beta.LOGFTS());
		dataMap.put("DLOGFT", beta.DLOGFTS());
		dataMap.put("UN", beta.UN());
		// Only EC/B+ records carry the EC and total intensities; a B- wrap keeps these fields as
		// the constructor left them.
		if (beta instanceof ECBP){
			ECBP ec = (ECBP) beta;
			dataMap.put("IE", ec.IES());
			dataMap.put("DIE", ec.DIES());
			dataMap.put("TIE", ec.TIS());
			dataMap.put("DTIE", ec.DTIS());
		}
		updateFlags(beta);
	}
	
	public DecayWrap(ECBP ec, String NUCID){
		// The cast selects the Beta constructor, which tests for ECBP itself; passing the ECBP
		// type would select this same constructor.
		this((Beta) ec, NUCID);
	}
	
	public DecayWrap(Alpha alpha, String NUCID){
		this("A", NUCID);
		this.e = alpha.EF();
		this.de = alpha.DEF();
		dataMap.put("EA", alpha.ES());
		dataMap.put("DEA", alpha.DES());
		dataMap.put("IA", alpha.IAS());
		dataMap.put("DIA", alpha.DIAS());
		dataMap.put("HF", alpha.HFS());
		dataMap.put("DHF", alpha.DHFS());
		updateFlags(alpha);
	}
	
	/**
	 * Both decay kinds store the flag and question mark under DFLAG and DQUE; updateTexts then
	 * takes the texts with this wrap's own field map.
	 */
	private void updateFlags(ensdfparser.ensdf.Record rec){
		dataMap.put("DFLAG", rec.flag());
		dataMap.put("DQUE", rec.q());
		updateTexts(rec, fieldMap);
	}
	
	public String printENSDF(){
		return printRecordLine() + printTexts("D", control.isPrintDUDDFirst());
	}
	
	public String printRecordLine(){
		// The prefix is two spaces, the tag and a space, so tag "E" gives "  E ".
		return printRecordLine("  " + recordTypeTag + " ", fieldMap);
	}
	
	public String ES(){
		// Alpha energy is kept under EA; beta and EC energy under EB.
		return dataMap.get(recordTypeTag.equals("A") ? "EA" : "EB");
	}
	
	public String DES(){
		return dataMap.get(recordTypeTag.equals("A") ? "DEA" : "DEB");
	}
	
	public DecayWrap copy(){
		DecayWrap rec = new DecayWrap(recordTypeTag, NUCID);
		copyTo(rec);
		return rec;
	}
}
