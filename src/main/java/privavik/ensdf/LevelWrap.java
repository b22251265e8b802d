/*
 * Wraps a parsed level together with wraps of the gamma, decay and delayed-particle records under
 * it, all read through the level field map. updateRecords fills the level fields and appends a
 * wrap for each child record. printENSDF writes the level and then its children. setControl and
 * copy both reach down into the three child lists. The list of feeding gammas is only exposed here
 * and is filled elsewhere.
 */
package privavik.ensdf;

import ensdfparser.ensdf.Alpha;
import ensdfparser.ensdf.Beta;
import ensdfparser.ensdf.DParticle;
import ensdfparser.ensdf.ECBP;
import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.Level;
import ensdfparser.ensdf.Record;
import ensdfparser.nds.ensdf.EnsdfConfig;

import java.util.Vector;

/**
 * Wraps one ENSDF level record with the gamma, decay and delayed-particle records placed under it.
 * feedingGammasV holds the gammas that end on this level; ENSDFWrap fills it.
 */
public class LevelWrap extends ENSDFRecord {
	private Vector<GammaWrap> gammaWrapsV = new Vector<GammaWrap>();
	/**
	 * Not filled in this class; callers fill it through feedingGammasV().
	 */
	private Vector<GammaWrap> feedingGammasV = new Vector<GammaWrap>();
	private Vector<DecayWrap> decayWrapsV = new Vector<DecayWrap>();
	private Vector<DelayWrap> delayWrapsV = new Vector<DelayWrap>();
	
	public LevelWrap(String NUCID){
		this.recordTypeName = "LEVEL";
		this.recordTypeTag = "L";
		this.commentTypeName = "CL";
		this.documentTypeName = "DL";
		setNUCID(NUCID);
		for (String key : EnsdfConfig.levelFieldMap.keySet()){
			dataMap.put(key, "");
		}
	}
	
	public LevelWrap(Level level, String NUCID){
		this(NUCID);
		updateRecords(level);
	}
	
	/**
	 * Child wraps are appended to the existing lists, so each call adds another set of gammas,
	 * decays and delayed particles.
	 */
	public void updateRecords(Level level){
		this.e = level.EF();
		this.de = level.DEF();
		
		dataMap.put("EL", level.ES());
		dataMap.put("DEL", level.DES());
		dataMap.put("JPI", level.JPiS());
		dataMap.put("T", level.T12S());
		dataMap.put("DT", level.DT12S());
		dataMap.put("TU", level.T12Unit());
		dataMap.put("L", level.LS());
		dataMap.put("S", level.SS());
		dataMap.put("DS", level.DSS());
		dataMap.put("LFLAG", level.flag());
		dataMap.put("MS", level.msS());
		dataMap.put("LQUE", level.q());
		updateTexts(level, EnsdfConfig.levelFieldMap);
		
		for (Gamma gamma : level.gammasV()){
			gammaWrapsV.add(new GammaWrap(gamma, NUCID));
		}
		// Alpha is tested first, then ECBP before the plain Beta cast, because an ECBP is also a
		// Beta; any other record reaching the last branch throws ClassCastException.
		for (Record r : level.decaysV()){
			if (r instanceof Alpha) decayWrapsV.add(new DecayWrap((Alpha) r, NUCID));
			else if (r instanceof ECBP) decayWrapsV.add(new DecayWrap((ECBP) r, NUCID));
			else decayWrapsV.add(new DecayWrap((Beta) r, NUCID));
		}
		for (DParticle p : level.dparticlesV()){
			delayWrapsV.add(new DelayWrap(p, NUCID));
		}
	}
	
	/**
	 * The level record with its continuation, comment and document lines, then its decay,
	 * delayed-particle and gamma records.
	 */
	public String printENSDF(){
		StringBuilder out = new StringBuilder();
		out.append(printRecordLine());
		out.append(printTexts("L", control.isPrintLUDDFirst()));
		// Each child adds its own record line and texts.
		for (DecayWrap d : decayWrapsV) out.append(d.printENSDF());
		for (DelayWrap d : delayWrapsV) out.append(d.printENSDF());
		for (GammaWrap g : gammaWrapsV) out.append(g.printENSDF());
		return out.toString();
	}
	
	public String printRecordLine(){
		return printRecordLine("  L ", EnsdfConfig.levelFieldMap);
	}
	
	/**
	 * Hands the same control to every child so that their printENSDF reads the same print options;
	 * children added after this call do not receive it.
	 */
	public void setControl(DataControl c){
		super.setControl(c);
		for (ENSDFRecord r : gammaWrapsV) r.setControl(c);
		for (ENSDFRecord r : decayWrapsV) r.setControl(c);
		for (ENSDFRecord r : delayWrapsV) r.setControl(c);
	}
	
	/*********************
	 *      Getters      *
	 ********************/
	public String ES(){
		return dataMap.get("EL");
	}
	
	public String DES(){
		return dataMap.get("DEL");
	}
	
	public String JPI(){
		return get("JPI");
	}
	
	public Vector<GammaWrap> gammaWrapsV(){
		return gammaWrapsV;
	}
	
	public Vector<GammaWrap> feedingGammasV(){
		return feedingGammasV;
	}
	
	public Vector<DecayWrap> decayWrapsV(){
		return decayWrapsV;
	}
	
	public Vector<DelayWrap> delayWrapsV(){
		return delayWrapsV;
	}
	
	/**
	 * The children are copied one by one into new wraps, but feedingGammasV is not copied and
	 * stays empty in the copy.
	 */
	public LevelWrap copy(){
		LevelWrap rec = new LevelWrap(NUCID);
		copyTo(rec);
		for (GammaWrap g : gammaWrapsV) rec.gammaWrapsV.add(g.copy());
		for (DecayWrap d : decayWrapsV) rec.decayWrapsV.add(d.copy());
		for (DelayWrap d : delayWrapsV) rec.delayWrapsV.add(d.copy());
		return rec;
	}
}
