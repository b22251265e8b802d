/*
 * Wraps one delayed-particle record as a map of field name to text over the delayed-particle field
 * map, and keeps the particle letter for printing. The DParticle constructor chains to the string
 * one, which sets every field to "", and then fills in the values.
 */
package privavik.ensdf;

import ensdfparser.ensdf.DParticle;
import ensdfparser.nds.ensdf.EnsdfConfig;

/**
 * Wraps one delayed-particle (D) record; the particle (N, P or A) is column 9 of its record line.
 */
public class DelayWrap extends ENSDFRecord {
	/**
	 * Only its first character is printed.
	 */
	private String particle = "";
	
	public DelayWrap(String particle, String NUCID){
		this.recordTypeName = "DELAY";
		this.recordTypeTag = "D";
		this.commentTypeName = "CD";
		this.documentTypeName = "DD";
		this.particle = particle;
		setNUCID(NUCID);
		for (String key : EnsdfConfig.delayFieldMap.keySet()){
			dataMap.put(key, "");
		}
	}
	
	public DelayWrap(DParticle p, String NUCID){
		this(p.particle(), NUCID);
		this.e = p.EF();
		this.de = p.DEF();
		dataMap.put("EP", p.ES());
		dataMap.put("DEP", p.DES());
		dataMap.put("IP", p.IPS());
		dataMap.put("DIP", p.DIPS());
		dataMap.put("EI", p.EIS());
		dataMap.put("TD", p.T12S());
		dataMap.put("DTD", p.DT12S());
		dataMap.put("TDU", p.T12Unit());
		dataMap.put("LD", p.LS());
		dataMap.put("PFLAG", p.flag());
		dataMap.put("PCOIN", p.coinS());
		dataMap.put("PQUE", p.q());
		updateTexts(p, EnsdfConfig.delayFieldMap);
	}
	
	public String printENSDF(){
		return printRecordLine() + printTexts("P", control.isPrintPUDDFirst());
	}
	
	public String printRecordLine(){
		// The appended space makes charAt(0) give a blank for an empty particle instead of
		// throwing; "N" gives "  DN".
		return printRecordLine("  D" + (particle + " ").charAt(0), EnsdfConfig.delayFieldMap);
	}
	
	public String ES(){
		return dataMap.get("EP");
	}
	
	public String DES(){
		return dataMap.get("DEP");
	}
	
	public DelayWrap copy(){
		// The particle is passed on so that the copy prints the same record line.
		DelayWrap rec = new DelayWrap(particle, NUCID);
		copyTo(rec);
		return rec;
	}
}
