/*
 * Reads a workbook's header sheet into NUCID, DSID, extra ENSDF lines and a DataControl, then
 * reads its data sheet row by row into level, gamma, decay and delayed-particle records of a new
 * ENSDFWrap. readHeaderSheet has to run before readDataSheet, because the data sheet uses NUCID,
 * DSID, the header lines and the control settings. After the rows are grouped, gammas that carry
 * ELI move to their levels, a reference dataset may place gammas further, levels are sorted and
 * the column operations run. Problems are appended to message instead of thrown, and writeHeader
 * and writeData print the result.
 */
package privavik.xls2ens;

import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.ensdf.XDX2SDS;
import ensdfparser.nds.ensdf.EnsdfConfig;
import ensdfparser.nds.util.Str;

import excelapi.excel.Excel;
import excelapi.excel.Table;

import privavik.ens2xls.ENS2XLS;
import privavik.ensdf.DataControl;
import privavik.ensdf.DecayWrap;
import privavik.ensdf.DelayWrap;
import privavik.ensdf.ENSDFRecord;
import privavik.ensdf.ENSDFWrap;
import privavik.ensdf.GammaWrap;
import privavik.ensdf.Header;
import privavik.ensdf.LevelWrap;
import privavik.ensdf.Util;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Converts a workbook (a header sheet and a data sheet, see WORKBOOK layout) into an ENSDF dataset.
 */
public class XLS2ENS {
	/**
	 * setYesNo sends any key it has no case for to its default, PRINTPUDDFIRST, so a key added
	 * here also needs a case there.
	 */
	private static final List<String> yesNoKeys = Arrays.asList("ALLNEWCOMMENTLINE", "A2INCOMMENT", "DCOINCOMMENT",
			"POLINCOMMENT", "PRINTLUDDFIRST", "PRINTGUDDFIRST", "PRINTDUDDFIRST", "PRINTPUDDFIRST");
	
	/**
	 * Stays null after the no-argument constructor or a failed read; table() then returns null and
	 * both read methods do nothing.
	 */
	private Excel excel = null;
	private DataControl control = new DataControl();
	private String message = "";
	private String headerSheetName = "";
	private String dataSheetName = "";
	
	/**
	 * NUCID, DSID and headerLinesV are filled by readHeaderSheet and used by readDataSheet; only
	 * resetENSDF clears them, so ENSDF lines from repeated header reads pile up.
	 */
	private String NUCID = "";
	private String DSID = "";
	private Vector<String> headerLinesV = new Vector<String>();
	private ENSDFWrap ensWrap = null;
	private ENSDFWrap refWrap = null;
	/**
	 * Set once placeByReference moves at least one gamma.
	 */
	private boolean hasUsedReferenceEnsdf = false;
	
	public XLS2ENS(){
	}
	
	/**
	 * A failed read leaves excel null and puts the error into message.
	 */
	public XLS2ENS(String path){
		try {
			excel = new Excel(path);
		} catch (Exception e) {
			writeMessageln("Error: cannot read workbook " + path + ": " + e.getMessage());
		}
	}
	
	public DataControl getControl(){ return control; }
	
	/** Copies the settings of c into the converter's own control. */
	public void setControl(DataControl c){ control.copyFrom(c); }
	
	public String getMessage(){ return message; }
	
	public void clearMessage(){ message = ""; }
	
	/**
	 * Messages only grow; the caller clears them with clearMessage.
	 */
	public void writeMessageln(String s){ message += s + "\n"; }
	
	public void setHeaderSheetName(String s){ headerSheetName = s; }
	
	public void setDataSheetName(String s){ dataSheetName = s; }
	
	public void setReferenceDataset(ENSDFWrap ref){ refWrap = ref; }
	
	public boolean hasUsedReferenceEnsdf(){ return hasUsedReferenceEnsdf; }
	
	/** The converted dataset, null before a data sheet is read. */
	public ENSDFWrap getENSDF(){ return ensWrap; }
	
	/**
	 * The control is left as it is, so settings and column operations read from earlier header
	 * sheets remain.
	 */
	public void resetENSDF(){
		NUCID = "";
		DSID = "";
		headerLinesV.clear();
		ensWrap = null;
		hasUsedReferenceEnsdf = false;
	}
	
	/**
	 * The sheet is found by exact name in getSheetNames; a missing sheet is reported and gives
	 * null.
	 */
	private Table table(String sheetName){
		if (excel==null) return null;
		int i = excel.getSheetNames().indexOf(sheetName);
		if (i<0){
			writeMessageln("Error: no sheet named " + sheetName);
			return null;
		}
		return excel.getTableOfSheetAt(i);
	}
	
	public void parseHeaderSheet(String sheetName){
		readHeaderSheet(sheetName);
	}
	
	public void readHeaderSheet(String sheetName){
		readHeaderSheet(sheetName, control);
		// Only NUCID is checked; an empty DSID is not reported.
		if (NUCID.isEmpty()) writeMessageln("Error: no NUCID in header sheet " + sheetName);
	}
	
	/**
	 * Read the header sheet: NUCID, DSID and ENSDF lines into this converter, the settings rows
	 * into c.
	 */
	public void readHeaderSheet(String sheetName, DataControl c){
		// Column A holds the key, B the value or column name, C the per-column value; for example
		// "ERRORLIMIT | 35 |" sets the global limit, while "ERRORLIMIT | EG | 25" sets the limit
		// for EG only.
		Table t = table(sheetName);
		if (t==null) return;
		for (int i=0; i<t.nRows(); i++){
			// Keys are trimmed and upper-cased, so they are matched regardless of case.
			String key = t.valueAt(i, 0).trim().toUpperCase();
			String b = t.valueAt(i, 1).trim(), v = t.valueAt(i, 2).trim();
			String row = "row " + (i+1) + " of header sheet: ";
			// Only the ERRORLIMIT parses throw here; catching per row lets the later rows still be
			// read.
			try {
				// Order matters: the ERRORLIMIT and UNCFORMAT forms with an empty C cell are
				// tested before their per-column forms. ENSDF lines take cell B with only a right
				// trim, keeping their leading columns. A NEWLINE row whose C is not YES is skipped
				// without a warning.
				if (key.isEmpty()) continue;
				else if (key.equals("NUCID")) NUCID = b;
				else if (key.equals("DSID")) DSID = b;
				else if (key.equals("ENSDF")) headerLinesV.add(Str.rtrim(t.valueAt(i, 1)));
				else if (key.equals("ERRORLIMIT") && v.isEmpty()) c.setErrorLimit(Integer.parseInt(b));
				else if (key.equals("ERRORLIMIT")) c.columnErrorLimitMap().put(b.toUpperCase(), Integer.parseInt(v));
				else if (key.equals("CASE")) c.setLowerCase(b.equalsIgnoreCase("LOWER"));
				else if (key.equals("UNCFORMAT") && v.isEmpty()){
					// b matches at most one of ENSDF, REAL and MIXED, so one flag at most ends up
					// set, and any other value clears all three.
					c.setENSDFUncForAll(b.equalsIgnoreCase("ENSDF"));
					c.setRealUncForAll(b.equalsIgnoreCase("REAL"));
					c.setIsMixedUncFormat(b.equalsIgnoreCase("MIXED"));
				}
				else if (key.equals("UNCFORMAT")) c.columnErrorFormatMap().put(b.toUpperCase(), v.toUpperCase());
				else if (key.equals("DECAYTYPE")) c.setDecayType(b.toUpperCase());
				else if (key.equals("DELAYTYPE")) c.setDelayType(b.toUpperCase());
				else if (yesNoKeys.contains(key)) setYesNo(c, key, b.equalsIgnoreCase("YES"));
				else if (key.equals("NAME")) c.nameDict().put(b.toUpperCase(), v);
				else if (key.equals("UNIT")) c.unitDict().put(b.toUpperCase(), v);
				else if (key.equals("KEYNUMBER")) c.keynumberDict().put(b.toUpperCase(), v);
				else if (key.equals("NEWLINE") && v.equalsIgnoreCase("YES")) c.newLineMap().put(b.toUpperCase(), true);
				else if (key.equals("OPERATION")) c.columnOperationsV().addAll(parseOperations(b.toUpperCase(), v, row));
				else if (!key.equals("NEWLINE")) writeMessageln("Warning: " + row + "unknown key " + key);
			} catch (NumberFormatException e) {
				writeMessageln("Error: " + row + "not an integer for " + key);
			}
		}
	}
	
	/**
	 * The default branch covers PRINTPUDDFIRST, the last key of yesNoKeys.
	 */
	private void setYesNo(DataControl c, String key, boolean b){
		switch (key){
		case "ALLNEWCOMMENTLINE": c.setAllNewCommentLine(b); break;
		case "A2INCOMMENT": c.setIsA2InComment(b); break;
		case "DCOINCOMMENT": c.setIsDCOInComment(b); break;
		case "POLINCOMMENT": c.setIsPOLInComment(b); break;
		case "PRINTLUDDFIRST": c.setIsPrintLUDDFirst(b); break;
		case "PRINTGUDDFIRST": c.setIsPrintGUDDFirst(b); break;
		case "PRINTDUDDFIRST": c.setIsPrintDUDDFirst(b); break;
		default: c.setIsPrintPUDDFirst(b);
		}
	}
	
	public void parseDataSheet(String sheetName){
		readDataSheet(sheetName);
	}
	
	/**
	 * Read the data sheet into records: a row whose level columns hold a value starts a level;
	 * gamma, decay and delayed-particle columns of it and the following rows belong to that level.
	 */
	public void readDataSheet(String sheetName){
		// A missing sheet returns before ensWrap is replaced, so getENSDF keeps any earlier
		// result.
		Table t = table(sheetName);
		if (t==null) return;
		ensWrap = new ENSDFWrap();
		ensWrap.setNUCID(NUCID);
		ensWrap.setDSID(DSID);
		// The control's types are stored as given, possibly empty; the local fallbacks below apply
		// only to the records built here.
		ensWrap.setDecayType(control.decayType());
		ensWrap.setDelayType(control.delayType());
		ensWrap.setHeader(makeHeader());
		
		// Row 0 holds the column titles; types maps each column to 0 level, 1 gamma, 2 decay, 3
		// delayed particle or -1.
		String[] titles = new String[t.nColumns()];
		int[] types = new int[titles.length];
		for (int j=0; j<titles.length; j++){
			titles[j] = t.valueAt(0, j).trim().toUpperCase();
			types[j] = columnType(titles[j]);
			if (types[j]<0 && !titles[j].isEmpty()) writeMessageln("Warning: unknown column " + titles[j] + " in data sheet");
		}
		String decayType = control.decayType();
		// With no DECAYTYPE, an EA column gives "A", else an IE column gives "E", else "B"; titles
		// EL, EG, EB, IB give "B". An empty delay type becomes "N".
		if (decayType.isEmpty()) decayType = Arrays.asList(titles).contains("EA") ? "A" : Arrays.asList(titles).contains("IE") ? "E" : "B";
		String delayType = control.delayType().isEmpty() ? "N" : control.delayType();
		
		// The level last started in the sheet; rows before the first level go to the unplaced
		// lists.
		LevelWrap level = null;
		for (int i=1; i<t.nRows(); i++){
			// Each row gets fresh records of all four kinds, but only those with a non-empty cell
			// (has[k]) are kept.
			ENSDFRecord[] recs = {new LevelWrap(NUCID), new GammaWrap(NUCID), new DecayWrap(decayType, NUCID), new DelayWrap(delayType, NUCID)};
			boolean[] has = new boolean[4];
			for (int j=0; j<titles.length; j++){
				String s = t.valueAt(i, j).trim();
				if (types[j]<0 || s.isEmpty()) continue;
				has[types[j]] = true;
				putCell(recs[types[j]], titles[j], s);
			}
			for (int k=0; k<4; k++){
				if (!has[k]) continue;
				// i+1 is the 1-based sheet row used in warnings.
				readUncertainties(recs[k], i+1);
				recs[k].setControl(control);
				recs[k].convertEnergy();
			}
			// The level is stored before its row's other records so that they attach to the level
			// started in the same row.
			if (has[0]){
				level = (LevelWrap) recs[0];
				ensWrap.levelWrapsV().add(level);
			}
			if (has[1]) (level==null ? ensWrap.unpGammaWrapsV() : level.gammaWrapsV()).add((GammaWrap) recs[1]);
			if (has[2]) (level==null ? ensWrap.unpDecayWrapsV() : level.decayWrapsV()).add((DecayWrap) recs[2]);
			if (has[3]) (level==null ? ensWrap.unpDelayWrapsV() : level.delayWrapsV()).add((DelayWrap) recs[3]);
		}
		
		// a gamma-only sheet may give the initial level of a gamma
		for (GammaWrap g : new Vector<GammaWrap>(ensWrap.unpGammaWrapsV())){
			// Iterating over a copy allows removal from the unplaced list; the level's DEL and JPI
			// come from DELI and JI only where still empty.
			if (g.get("ELI").isEmpty()) continue;
			ensWrap.unpGammaWrapsV().remove(g);
			LevelWrap lev = findOrAddLevel(g.get("ELI"), null);
			lev.gammaWrapsV().add(g);
			if (lev.get("DEL").isEmpty()) lev.put("DEL", g.get("DELI"));
			if (lev.get("JPI").isEmpty()) lev.put("JPI", g.get("JI"));
		}
		// Runs after the ELI placement, so with override set it can move gammas placed by ELI.
		if (refWrap!=null) placeByReference();
		// Sorting comes after placement because findOrAddLevel appends new levels at the end.
		Util.sortByEnergy(ensWrap.levelWrapsV());
		
		// The combined gamma list holds the unplaced gammas first, then each level's in level
		// order, and gamma-column operations are applied to it.
		ensWrap.gammaWrapsV().addAll(ensWrap.unpGammaWrapsV());
		for (LevelWrap lev : ensWrap.levelWrapsV()) ensWrap.gammaWrapsV().addAll(lev.gammaWrapsV());
		
		// A column is tested as a level column first, so a name that also counts as a gamma column
		// is applied to levels only. Decay and delay operations reach both the unplaced and the
		// per-level lists.
		for (ColumnOperation op : control.columnOperationsV()){
			String name = op.columnName;
			if (EnsdfConfig.isLevelColumn(name)) doColumnOperation(op, ensWrap.levelWrapsV());
			else if (EnsdfConfig.isGammaColumn(name)) doColumnOperation(op, ensWrap.gammaWrapsV());
			else if (EnsdfConfig.isDecayColumn(name)){
				doColumnOperation(op, ensWrap.unpDecayWrapsV());
				for (LevelWrap lev : ensWrap.levelWrapsV()) doColumnOperation(op, lev.decayWrapsV());
			} else if (EnsdfConfig.isDelayColumn(name)){
				doColumnOperation(op, ensWrap.unpDelayWrapsV());
				for (LevelWrap lev : ensWrap.levelWrapsV()) doColumnOperation(op, lev.delayWrapsV());
			}
		}
	}
	
	/**
	 * The operations of a header OPERATION row, written as in the ENSDF operation tool: an
	 * expression after "EXPR:", or a sequence such as "*1.23(4)" or "+0.5(1)/2".
	 */
	Vector<ColumnOperation> parseOperations(String column, String text, String row){
		// "*1.23(4)" gives MULTIPLY 1.23 with uncertainty 4; "+0.5(1)/2" gives ADD 0.5(1) then
		// DIVIDE 2; a leading digit gets "+", so "5" means ADD 5.
		Vector<ColumnOperation> out = new Vector<ColumnOperation>();
		if (text.toUpperCase().startsWith("EXPR:")){
			out.add(new ColumnOperation(column, "", text.substring(5).trim()));
			return out;
		}
		String s = text.replace(" ", "");
		if (!s.isEmpty() && Str.isDigit(s.charAt(0))) s = "+" + s;
		// \G anchors each match where the last ended, so operations must follow one another; with
		// "*2x" the match ends at 2 of 3 characters and the row is rejected.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\G([-+*/])([0-9.]+(?:[eE][-+]?\\d+)?(?:\\([^)]*\\))?)").matcher(s);
		int end = 0;
		while (m.find()){
			String op = m.group(1).equals("+") ? "ADD" : m.group(1).equals("-") ? "SUBTRACT" : m.group(1).equals("*") ? "MULTIPLY" : "DIVIDE";
			out.add(new ColumnOperation(column, op, Util.parseDataEntry(m.group(2))));
			end = m.end();
		}
		// An invalid row adds no operation at all instead of a partial sequence.
		if (end<s.length() || out.isEmpty()){
			writeMessageln("Error: " + row + "invalid operation " + text);
			out.clear();
		}
		return out;
	}
	
	public <T extends ENSDFRecord> void doColumnOperation(ColumnOperation op, Vector<T> recordsV){
		for (T rec : recordsV) doSingleRecordOperation(op, rec);
	}
	
	/**
	 * Apply an operation to a field of one record; the result, rounded with the control's error
	 * limit, goes to op.moveToColumnName and its uncertainty to "D" + that name. A record whose
	 * field is empty, or not a number for arithmetic, or whose mark is "NO", is left as it is.
	 */
	public void doSingleRecordOperation(ColumnOperation op, ENSDFRecord rec){
		String val = rec.get(op.columnName), unc = rec.get("D" + op.columnName);
		String name = op.operation==null ? "" : op.operation.toUpperCase();
		// SETDRI is not handled here and leaves the record unchanged.
		if (val.isEmpty() || rec.mark().equals("NO") || name.equals("SETDRI")) return;
		// Text operations skip the number check; arithmetic needs a numeric value.
		boolean isText = name.startsWith("APPEND") || name.equals("REPLACE") || name.equals("REMOVEUNC");
		if (!isText && !Str.isNumeric(val)) return;
		
		// The value and uncertainty are parsed with the global error limit; the expression's R and
		// the arithmetic results start from this x.
		SDS2XDX x = new SDS2XDX(val, unc, control.errorLimit());
		SDS2XDX c = op.constant;
		String s = val, ds = unc;
		if (op.useExpression){
			x = new Expression(op.expression, rec, x).value();
			if (x==null){
				writeMessageln("Error: cannot evaluate " + op.expression + " at " + op.columnName + "=" + val);
				return;
			}
		} else if (name.equals("APPENDBEFORE")) s = c.s() + val;
		else if (name.equals("APPENDAFTER")) s = val + c.s();
		else if (name.equals("REPLACE")){ s = c.s(); ds = c.ds(); }
		else if (name.equals("REMOVEUNC")) ds = "";
		else if (name.equals("ADD")) x = x.add(c.s(), c.ds());
		else if (name.equals("SUBTRACT") || name.equals("SUBSTRACT")) x = x.add(negative(c.s()), c.ds());
		else if (name.equals("MULTIPLY")) x = x.multiply(Double.parseDouble(c.s()), c.dxf());
		else if (name.equals("DIVIDE")) x = x.divided(c.s(), c.ds());
		else if (name.equals("EXTRAUNC(%)")){
			// For xf 100, dxf 3 and a constant of 4, extra is 4 and dx is sqrt(9+16)=5, so the two
			// are added in quadrature.
			double extra = x.xf() * Double.parseDouble(c.s()) / 100;
			double dx = Math.sqrt(Math.pow(x.dxf(), 2) + extra * extra);
			x = SDS2XDX.of(x.xf(), dx, dx, control.errorLimit());
		} else if (name.equals("DECORR")){
			// A is the number part of the NUCID; with a value of 1000 and A 60,
			// 1000²/(2·60·931494.1) ≈ 0.00895 is subtracted.
			double A = Double.parseDouble(Util.getNumberPart(rec.NUCID()));
			double e = Double.parseDouble(val);
			x = x.add(negative(String.valueOf(e * e / (2 * A * 931494.1))), "");
		}
		// Text operations keep s and ds as set above; all others take the ENSDF strings of x.
		if (!isText){
			s = x.s();
			ds = x.ds();
		}
		rec.put(op.moveToColumnName, s);
		// A D field is written only when there is an uncertainty or the field already exists, so
		// no empty D field is added.
		if (!ds.isEmpty() || rec.dataMap().containsKey("D" + op.moveToColumnName)) rec.put("D" + op.moveToColumnName, ds);
	}
	
	/**
	 * Negates by flipping a leading minus on the text: "-3" becomes "3", "3" becomes "-3".
	 */
	static String negative(String s){
		return s.startsWith("-") ? s.substring(1) : "-" + s;
	}
	
	/**
	 * An expression of values with uncertainties: R is the field's own value, other names are
	 * fields of the record, literals are written value(unc); + - * / and parentheses. An
	 * expression that begins with an operator applies it to R.
	 */
	private static class Expression {
		private final String text;
		private final ENSDFRecord rec;
		private final SDS2XDX r;
		/**
		 * The read position, advanced by sum, product and factor as they descend.
		 */
		private int pos = 0;
		
		Expression(String text, ENSDFRecord rec, SDS2XDX r){
			text = text.replace(" ", "");
			// A leading operator gets R in front, so "*2" becomes "R*2".
			this.text = !text.isEmpty() && "+-*/".indexOf(text.charAt(0))>=0 ? "R" + text : text;
			this.rec = rec;
			this.r = r;
		}
		
		/**
		 * Any exception or unread text left over, as in "R*2)", gives null, which the caller
		 * reports.
		 */
		SDS2XDX value(){
			try {
				SDS2XDX v = sum();
				return pos==text.length() ? v : null;
			} catch (Exception e) {
				return null;
			}
		}
		
		/**
		 * The lowest precedence, left to right: "R-1-2" is (R-1)-2, each subtraction done as
		 * adding the negated value with its uncertainty.
		 */
		private SDS2XDX sum(){
			SDS2XDX v = product();
			while (pos<text.length() && "+-".indexOf(text.charAt(pos))>=0){
				char op = text.charAt(pos++);
				SDS2XDX w = product();
				v = v.add(op=='+' ? w.s() : negative(w.s()), w.ds());
			}
			return v;
		}
		
		/**
		 * * and / bind tighter than + and -, so "R+2*3" adds 6.
		 */
		private SDS2XDX product(){
			SDS2XDX v = factor();
			while (pos<text.length() && "*/".indexOf(text.charAt(pos))>=0){
				char op = text.charAt(pos++);
				SDS2XDX w = factor();
				v = op=='*' ? v.multiply(Double.parseDouble(w.s()), w.dxf()) : v.divided(w.s(), w.ds());
			}
			return v;
		}
		
		private SDS2XDX factor(){
			// At the end of the text charAt throws, which value() turns into null.
			char c = text.charAt(pos);
			if (c=='('){
				pos++;
				SDS2XDX v = sum();
				if (text.charAt(pos++)!=')') throw new IllegalArgumentException(text);
				return v;
			}
			if (c=='-'){
				pos++;
				SDS2XDX v = factor();
				return new SDS2XDX(negative(v.s()), v.ds(), r.errorLimit());
			}
			// Matches a literal with an optional (unc), or a name; \G with find(pos) anchors the
			// match at pos.
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\G(?:([0-9.]+(?:[eE][-+]?\\d+)?)(?:\\(([^)]*)\\))?|([A-Za-z][A-Za-z0-9]*))").matcher(text);
			if (!m.find(pos)) throw new IllegalArgumentException(text);
			pos = m.end();
			if (m.group(1)!=null) return new SDS2XDX(m.group(1), m.group(2)==null ? "" : m.group(2), r.errorLimit());
			String name = m.group(3).toUpperCase();
			// R is the field's own parsed value, not read again from the record.
			if (name.equals("R")) return r;
			// An empty or non-numeric field ends the whole expression with an exception.
			if (!Str.isNumeric(rec.get(name))) throw new IllegalArgumentException(name);
			return new SDS2XDX(rec.get(name), rec.get("D" + name), r.errorLimit());
		}
	}
	
	/** 0 level, 1 gamma, 2 decay, 3 delayed particle, -1 unknown. */
	private int columnType(String title){
		// _REF, _LABEL and _UNIT suffixes are dropped, so "ECC_REF" is classed as ECC.
		String base = title.replaceAll("_(REF|LABEL|UNIT)$", "");
		// "GUDD" gives 1 through G; "DCD2" gives 2 through the second D.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^D?([LGDP])(UD[NDU]|CD)\\d*$").matcher(base);
		if (m.find()) return "LGDP".indexOf(m.group(1));
		// Comment and document columns: CL or DL for levels, CG or DG for gammas, CB, CE, CA, DB,
		// DE or DA for decays, CD or DD for delayed particles.
		if (base.matches("[CD]L")) return 0;
		if (base.matches("[CD]G")) return 1;
		if (base.matches("[CD][BEA]")) return 2;
		if (base.matches("[CD]D")) return 3;
		if (EnsdfConfig.isLevelColumn(base)) return 0;
		// Placement keys are gamma columns.
		if (EnsdfConfig.isGammaColumn(base) || ENS2XLS.placementKeys.contains(base)) return 1;
		if (EnsdfConfig.isDecayColumn(base)) return 2;
		if (EnsdfConfig.isDelayColumn(base)) return 3;
		return -1;
	}
	
	private void putCell(ENSDFRecord rec, String title, String s){
		// Comment and document cells become one entry per non-blank, trimmed line; other cells are
		// stored unchanged.
		if (title.equals(rec.commentTypeName()) || title.equals(rec.documentTypeName())){
			Vector<String> textV = title.equals(rec.commentTypeName()) ? rec.commentsV() : rec.documentsV();
			for (String line : s.split("\n")) if (!line.trim().isEmpty()) textV.add(line.trim());
			return;
		}
		rec.put(title, s);
	}
	
	/**
	 * Turn the uncertainties of a record into ENSDF form, each column read in the format its
	 * header setting gives: ENSDF, REAL (absolute) or MIXED (in the value's own cell).
	 */
	private void readUncertainties(ENSDFRecord rec, int row){
		// Walks a copy of the keys, and only fields whose D field came from the sheet are
		// converted.
		for (String name : new Vector<String>(rec.dataMap().keySet())){
			String val = rec.get(name);
			if (val.isEmpty() || !rec.dataMap().containsKey("D" + name)) continue;
			// REAL for all overrides per-column formats; otherwise a column's own format, then
			// MIXED or ENSDF by default; ENSDF leaves the fields as they are.
			String format = control.isRealUncForAll() ? "REAL" : control.columnErrorFormatMap().get(name);
			if (format==null) format = control.isMixedUncFormat() ? "MIXED" : "ENSDF";
			if (format.equals("MIXED")){
				// "1.23(4)" becomes the value 1.23 and uncertainty 4.
				String[] a = Util.parseDataEntry(val);
				rec.put(name, a[0]);
				if (a.length>1) rec.put("D" + name, a[1]);
			} else if (format.equals("REAL")){
				String unc = rec.get("D" + name);
				// Two capital letters, ENSDF markers such as LT, are kept as written.
				if (unc.isEmpty() || unc.matches("[A-Z]{2}")) continue;
				// "+0.3-0.2" gives upper 0.3 and lower 0.2; "0.004" alone serves as both.
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\+?([0-9.Ee-]+?)(?:-([0-9.Ee-]+))?$").matcher(unc);
				if (!Str.isNumeric(val) || !m.find() || !Str.isNumeric(m.group(1))){
					writeMessageln("Warning: row " + row + ": " + name + "=" + val + " " + unc + " is not a number with an uncertainty");
					continue;
				}
				String dl = m.group(2)==null ? m.group(1) : m.group(2);
				int limit = control.errorLimit(name);
				// a one-digit uncertainty stays one digit
				if (new BigDecimal(m.group(1)).precision()==1 && new BigDecimal(dl).precision()==1)
					limit = Math.min(limit, 9);
				XDX2SDS x2s = new XDX2SDS(Double.parseDouble(val), Double.parseDouble(m.group(1)), Double.parseDouble(dl), limit);
				// An explicit "+" on the value is kept.
				rec.put(name, (val.startsWith("+") ? "+" : "") + x2s.s());
				rec.put("D" + name, x2s.ds());
			}
		}
	}
	
	private Header makeHeader(){
		Vector<String> linesV = new Vector<String>();
		// The first line is the NUCID prefix, four spaces and DSID; a failure leaves the header
		// null, which writeHeader skips.
		linesV.add(Util.makeNUCIDPrefix(NUCID) + "    " + DSID);
		linesV.addAll(headerLinesV);
		try {
			ENSDF ens = new ENSDF();
			ens.setValues(linesV);
			return new Header(ens);
		} catch (Exception e) {
			writeMessageln("Error in the ENSDF lines of the header sheet: " + e);
			return null;
		}
	}
	
	/** The level of that energy, made (with J and T from ref when given) if the sheet has none. */
	private LevelWrap findOrAddLevel(String es, LevelWrap ref){
		// Matches the energy string case-insensitively; a new level copies DEL, JPI, T, DT and TU
		// from ref and is appended, to be sorted by the caller.
		for (LevelWrap lev : ensWrap.levelWrapsV()){
			if (lev.ES().equalsIgnoreCase(es)) return lev;
		}
		LevelWrap lev = new LevelWrap(NUCID);
		lev.put("EL", es);
		if (ref!=null){
			for (String key : new String[]{"DEL", "JPI", "T", "DT", "TU"}) lev.put(key, ref.get(key));
		}
		lev.setControl(control);
		lev.convertEnergy();
		ensWrap.levelWrapsV().add(lev);
		return lev;
	}
	
	/**
	 * Match each gamma to the reference gammas by energy and place it on the levels of the best
	 * match, as WORKBOOK.md says.
	 */
	private void placeByReference(){
		// A snapshot, since the loop moves gammas between lists.
		Vector<GammaWrap> gammasV = new Vector<GammaWrap>(ensWrap.unpGammaWrapsV());
		for (LevelWrap lev : ensWrap.levelWrapsV()) gammasV.addAll(lev.gammaWrapsV());
		float delta = control.deltaEGForMatching();
		for (GammaWrap g : gammasV){
			if (g.e()<0) continue;
			// The exact window is tried first; the widened one only when that fails and exact
			// matching is off.
			GammaWrap match = closest(g, delta, false);
			if (match==null && !control.isExactMatchDEG()) match = closest(g, delta, true);
			if (match==null || match.get("ELI").isEmpty()) continue;
			
			LevelWrap owner = null;
			for (LevelWrap lev : ensWrap.levelWrapsV()) if (lev.gammaWrapsV().contains(g)) owner = lev;
			// A gamma already on a level stays unless override is set, and always stays when it
			// sits on the matched ELI level.
			if (owner!=null && (!control.isOverridePlacement() || owner.ES().equalsIgnoreCase(match.get("ELI")))) continue;
			if (owner!=null){
				owner.gammaWrapsV().remove(g);
				g.commentsV().add("$placed from " + owner.ES() + " level in the sheet");
			} else ensWrap.unpGammaWrapsV().remove(g);
			
			// Only the initial level takes the gamma; the final level is only made to exist. The
			// placement keys are then copied from the match.
			findOrAddLevel(match.get("ELI"), refLevel(match.get("ELI"))).gammaWrapsV().add(g);
			if (!match.get("ELF").isEmpty()) findOrAddLevel(match.get("ELF"), refLevel(match.get("ELF")));
			for (String key : ENS2XLS.placementKeys) g.put(key, match.get(key));
			hasUsedReferenceEnsdf = true;
		}
		// Moved gammas were appended, so each level's gammas are sorted again.
		for (LevelWrap lev : ensWrap.levelWrapsV()) Util.sortGammas(lev.gammaWrapsV());
	}
	
	/**
	 * Null when the reference has no level at that energy, and findOrAddLevel then copies nothing.
	 */
	private LevelWrap refLevel(String es){
		for (LevelWrap lev : refWrap.levelWrapsV()) if (lev.ES().equalsIgnoreCase(es)) return lev;
		return null;
	}
	
	/** The reference gamma closest in energy within delta, or widened by both uncertainties. */
	private GammaWrap closest(GammaWrap g, float delta, boolean widen){
		// With delta 1, g.de 0.5 and r.de 0.3 the widened window is 1.8; negative uncertainties
		// count as 0, and on equal differences the first gamma found is kept.
		GammaWrap best = null;
		float bestDiff = Float.MAX_VALUE;
		for (GammaWrap r : refWrap.gammaWrapsV()){
			if (r.e()<0) continue;
			float window = widen ? delta + Math.max(g.de(), 0) + Math.max(r.de(), 0) : delta;
			float diff = Math.abs(r.e() - g.e());
			if (diff<=window && diff<bestDiff){
				best = r;
				bestDiff = diff;
			}
		}
		return best;
	}
	
	public void writeHeader(PrintWriter out){
		// Prints nothing before a data sheet is read or when the header lines failed.
		if (ensWrap!=null && ensWrap.header()!=null) out.print(ensWrap.header().printENSDF());
	}
	
	public void writeData(PrintWriter out){
		if (ensWrap!=null) out.print(ensWrap.printRecords());
	}
}
