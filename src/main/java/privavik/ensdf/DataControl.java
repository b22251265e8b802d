/*
 * Carries the formatting and matching settings for a conversion run: output flags,
 * uncertainty-format choices, an error limit, an energy tolerance, and per-column dictionaries and
 * operations. Several setters record the Field of the setting they change in updatedFields, so
 * copyUpdatedFieldsFrom can later apply only those changes to another instance. copyFrom copies
 * the listed settings wholesale, and clone builds a fresh instance through copyFrom. reset
 * restores defaults and empties every map, and the constructor calls it, so each new instance
 * starts from the reset values.
 */
package privavik.ensdf;

import ensdfparser.base.BaseControl;

import privavik.xls2ens.ColumnOperation;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Vector;

/**
 * Settings that control how the output will be formatted. 
 *
 */
public class DataControl extends BaseControl {
	public static final String version = "06/06/2025";
	public static final String title = "*** Excel and ENSDF converter "+version+"**";
	public static final String name = "PrivaVik";
	
	// default error limit inherited from BaseControl
	static {
		// Assigns the inherited static default once, when the class loads, so the value is shared
		// by every instance rather than set per object.
		errorLimit = 99;
	}
	
	private String decayType = "";
	private String delayType = "";
	
	private boolean isAllNewCommentLine = false;
	/**
	 * The constructor's call to reset replaces this initial value with 35, so errorLimit() on a
	 * new instance returns 35, not the static 99.
	 */
	private int currErrorLimit = errorLimit;
	private boolean isLowerCase = true;
	private boolean isENSDFUncForAll = true;
	private boolean isRealUncForAll = false;
	private boolean isMixedUncFormat = false;
	
	public boolean isUseMaxMinEP = false;
	public boolean isUseNormEP = true;
	public boolean isUseMCEP = false;
	

	/**
	 * Static, so one value is shared by all instances, and reset on any instance sets it back to
	 * true.
	 */
	public static boolean isNewOutpath = true;
	
	private float deltaEGForMatching = 1;
	
	private boolean overridePlacement = false;
	
	private boolean exactMatchDEG = false;
	
	private boolean isA2InComment = false;
	private boolean isDCOInComment = false;
	private boolean isPOLInComment = false;
	
	private boolean isPrintLUDDFirst = false;
	private boolean isPrintGUDDFirst = false;
	private boolean isPrintDUDDFirst = false;
	private boolean isPrintPUDDFirst = false;
	
	/**
	 * Accessors below return these live maps, so callers fill them directly; getAltName, getUnit,
	 * getKeynumber and errorLimit(String) read them.
	 */
	private HashMap<String, Boolean> newLineMap = new HashMap<>();
	private HashMap<String, String> nameDict = new HashMap<String, String>();
	private HashMap<String, String> unitDict = new HashMap<String, String>();
	private HashMap<String, String> keynumberDict = new HashMap<String, String>();
	private HashMap<String, String> columnErrorFormatMap = new HashMap<String, String>();
	private HashMap<String, Integer> columnErrorLimitMap = new HashMap<String, Integer>();
	
	private Vector<ColumnOperation> columnOperationsV = new Vector<ColumnOperation>();
	
	/**
	 * Holds, without duplicates, the Field objects of settings changed through a marking setter;
	 * copyUpdatedFieldsFrom walks the source instance's list.
	 */
	private Vector<Field> updatedFields = new Vector<Field>();
	
	public DataControl() {
		reset();
	}
	
	public void reset() {
		this.decayType = "";
		this.delayType = "";
		this.isAllNewCommentLine = false;
		this.isLowerCase = true;
		this.isENSDFUncForAll = true;
		this.isRealUncForAll = false;
		this.isMixedUncFormat = false;
		this.currErrorLimit = 35;
		this.isUseMaxMinEP =false;
		this.isUseNormEP = true;
		this.isUseMCEP = false;
		this.deltaEGForMatching = 1;
		this.overridePlacement = false;
		this.exactMatchDEG = false;
		this.isA2InComment = false;
		this.isDCOInComment = false;
		this.isPOLInComment = false;
		this.isPrintLUDDFirst = false;
		this.isPrintGUDDFirst = false;
		this.isPrintDUDDFirst = false;
		this.isPrintPUDDFirst = false;
		this.newLineMap.clear();	
		this.nameDict.clear();
		this.unitDict.clear();
		this.keynumberDict.clear();
		this.columnErrorFormatMap.clear();
		this.columnErrorLimitMap.clear();
		this.columnOperationsV.clear();
		// With updatedFields cleared, a freshly reset instance reports no updated fields and
		// passes none on through copyUpdatedFieldsFrom.
		isNewOutpath = true;
		updatedFields.clear();
	}
	
	private void mark(String fieldName) {
		addToUpdatedFields(fieldName);
	}
	
	private void addToUpdatedFields(String fieldName) {
		try {
			// Looks the name up among the fields declared on the runtime class; a name with no
			// matching field is ignored and records nothing.
			Field f = this.getClass().getDeclaredField(fieldName);
			if (!updatedFields.contains(f))
				updatedFields.add(f);
		} catch (NoSuchFieldException | SecurityException e) {
		} catch (Exception e) {
			
		}
		
	}

	/**
	 * Matches by field name, so it answers true only for settings marked by a setter or by
	 * copyUpdatedFieldsFrom since the last reset.
	 */
	public boolean isFieldUpdated(String fieldName) {
		for (Field f : updatedFields) {
			if (f.getName().equals(fieldName))
				return true;
		}
		
		return false;
	}
	
	public String decayType() {
		return this.decayType;
	}
	
	public String delayType() {
		return this.delayType;
	}
	
	public boolean isAllNewCommentLine() {
		return this.isAllNewCommentLine;
	}
	
	public boolean isLowerCase() {
		return this.isLowerCase;
	}
	
	public boolean isENSDFUncForAll() {
		return this.isENSDFUncForAll;
	}
	
	public boolean isRealUncForAll() {
		return this.isRealUncForAll;
	}
	
	public boolean isMixedUncFormat() {
		return this.isMixedUncFormat;
	}
	
	public int errorLimit() {
		return this.currErrorLimit;
	}
	
	public boolean isOverridePlacement() {
		return this.overridePlacement;
	}
	
	public boolean isExactMatchDEG() {
		return this.exactMatchDEG;
	}
	
	public float deltaEGForMatching() {
		return this.deltaEGForMatching;
	}
	
	public void setDecayType(String t) {
		decayType = t;
		this.mark("decayType");
	}
	
	public void setDelayType(String type) {
		this.delayType = type;
		this.mark("delayType");
	}
	
	public void setAllNewCommentLine(boolean b) {
		isAllNewCommentLine = b;
		this.mark("isAllNewCommentLine");
	}
	
	public void setLowerCase(boolean b) {
		isLowerCase = b;
		this.mark("isLowerCase");
	}
	
	public void setENSDFUncForAll(boolean b) {
		isENSDFUncForAll = b;
		this.mark("isENSDFUncForAll");
	}
	
	public void setRealUncForAll(boolean b) {
		isRealUncForAll = b;
		this.mark("isRealUncForAll");
	}
	
	public void setIsMixedUncFormat(boolean b) {
		isMixedUncFormat = b;
		this.mark("isMixedUncFormat");
	}
	
	public void setErrorLimit(int aErrorLimit) {
		currErrorLimit = aErrorLimit;
		// Marks currErrorLimit, the instance field, not the inherited static errorLimit.
		this.mark("currErrorLimit");
	}
	
	public void setDeltaEGForMatching(float limit) {
		deltaEGForMatching = limit;
		this.mark("deltaEGForMatching");
	}
	
	public void setOverridePlacement(boolean b) {
		overridePlacement = b;
		this.mark("overridePlacement");
	}
	
	public void setExactMatchDEG(boolean m) {
		exactMatchDEG = m;
	}
	
	public boolean isA2InComment() {
		return this.isA2InComment;
	}
	
	public boolean isDCOInComment() {
		return this.isDCOInComment;
	}
	
	public boolean isPOLInComment() {
		return this.isPOLInComment;
	}
	
	public void setIsA2InComment(boolean b) {
		isA2InComment = b;
	}
	
	public void setIsDCOInComment(boolean b) {
		isDCOInComment = b;
	}
	
	public void setIsPOLInComment(boolean b) {
		isPOLInComment = b;
	}
	
	public void setIsPrintLUDDFirst(boolean b) {
		isPrintLUDDFirst = b;
	}
	
	public void setIsPrintGUDDFirst(boolean b) {
		isPrintGUDDFirst = b;
	}
	
	public void setIsPrintDUDDFirst(boolean b) {
		isPrintDUDDFirst = b;
	}
	
	public void setIsPrintPUDDFirst(boolean b) {
		isPrintPUDDFirst = b;
	}
	
	public boolean isPrintLUDDFirst() {
		return this.isPrintLUDDFirst;
	}
	
	public boolean isPrintGUDDFirst() {
		return this.isPrintGUDDFirst;
	}
	
	public boolean isPrintDUDDFirst() {
		return this.isPrintDUDDFirst;
	}
	
	public boolean isPrintPUDDFirst() {
		return this.isPrintPUDDFirst;
	}
	
	public HashMap<String, Boolean> newLineMap() {
		return this.newLineMap;
	}
	
	public HashMap<String, String> nameDict() {
		return this.nameDict;
	}
	
	public HashMap<String, String> unitDict() {
		return this.unitDict;
	}
	
	public HashMap<String, String> keynumberDict() {
		return this.keynumberDict;
	}
	
	public HashMap<String, String> columnErrorFormatMap() {
		return this.columnErrorFormatMap;
	}
	
	public HashMap<String, Integer> columnErrorLimitMap() {
		return this.columnErrorLimitMap;
	}
	
	public Vector<ColumnOperation> columnOperationsV() {
		return this.columnOperationsV;
	}
	
	@Override
	public DataControl clone() {
		try {
			// The copy starts from reset defaults and then takes the source's settings;
			// updatedFields is not copied, so the clone reports no fields as updated.
			DataControl c = new DataControl();
			c.copyFrom(this);
			
			return c;
		} catch (Exception e) {
			System.out.println("Cloning not allowed.");
		}
		
		// Reached only if construction or copying throws, in which case the caller gets this same
		// instance instead of a copy.
		return this;
	}
	
	public void copyFrom(DataControl c) {
		try {
			this.decayType = c.decayType;
			this.delayType = c.delayType;
			this.isAllNewCommentLine = c.isAllNewCommentLine;
			this.isLowerCase = c.isLowerCase;
			this.isENSDFUncForAll = c.isENSDFUncForAll;
			this.isRealUncForAll = c.isRealUncForAll;
			this.isMixedUncFormat = c.isMixedUncFormat;
			this.currErrorLimit = c.currErrorLimit;
			this.deltaEGForMatching = c.deltaEGForMatching;
			this.overridePlacement = c.overridePlacement;
			this.exactMatchDEG = c.exactMatchDEG;
			this.isA2InComment = c.isA2InComment;
			this.isDCOInComment = c.isDCOInComment;
			this.isPOLInComment = c.isPOLInComment;
			this.isPrintLUDDFirst = c.isPrintLUDDFirst;
			this.isPrintGUDDFirst = c.isPrintGUDDFirst;
			this.isPrintDUDDFirst = c.isPrintDUDDFirst;
			this.isPrintPUDDFirst = c.isPrintPUDDFirst;
			
			// Maps are cleared and refilled rather than reassigned, so map references handed out
			// earlier by the accessors stay tied to this instance and see the copied entries. The
			// ColumnOperation objects added below are shared with the source, not duplicated.
			this.newLineMap.clear();
			this.nameDict.clear();
			this.unitDict.clear();
			this.keynumberDict.clear();
			
			this.newLineMap.putAll(c.newLineMap);
			this.nameDict.putAll(c.nameDict);
			this.unitDict.putAll(c.unitDict);
			this.keynumberDict.putAll(c.keynumberDict);

			
			this.columnErrorFormatMap.clear();
			this.columnErrorLimitMap.clear();
			this.columnOperationsV.clear();
			
			this.columnErrorFormatMap.putAll(c.columnErrorFormatMap);
			this.columnErrorLimitMap.putAll(c.columnErrorLimitMap);
			this.columnOperationsV.addAll(c.columnOperationsV);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void copyUpdatedFieldsFrom(DataControl c) {
		try {
			// Copies a field only when its value differs from this instance's, then marks it here
			// too so the change can be passed on again. Any exception ends the loop silently,
			// leaving the fields already handled copied.
			for (Field f : c.updatedFields) {
				// For example, if the source marked currErrorLimit after setting it to 50 while
				// this instance holds 35, this takes 50 and marks currErrorLimit; if both hold 50,
				// nothing changes.
				if (!f.get(this).equals(f.get(c))) {
					f.set(this, f.get(c));
					this.addToUpdatedFields(f.getName());
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * An absent key yields an empty string instead of null; getKeynumber and getUnit follow the
	 * same rule.
	 */
	public String getAltName(String s) {
		String name = nameDict.get(s);
		if (name == null)
			return "";
		else
			return name;		
	}
	
	public String getKeynumber(String s) {
		String k = keynumberDict.get(s);
		if (k == null)
			return "";
		else
			return k;
	}
	
	public String getUnit(String s) {
		String unit = unitDict.get(s);
		if (unit == null)
			return "";
		else
			return unit;
	}
	
	public int errorLimit(String level) {
		try {
			// A level with no entry makes get return null, and unboxing that to int throws
			// NullPointerException, which the catch turns into currErrorLimit; after reset with an
			// empty map, errorLimit("X") returns 35.
			return columnErrorLimitMap.get(level);
		} catch (Exception e) {
			return currErrorLimit;
		}
			
	}
}
