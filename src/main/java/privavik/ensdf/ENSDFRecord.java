package privavik.ensdf;

import ensdfparser.ensdf.Comment;
import ensdfparser.ensdf.ContRecord;
import ensdfparser.ensdf.Record;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.ensdf.EnsdfConfig;
import ensdfparser.nds.ensdf.EnsdfUtil;
import ensdfparser.nds.latex.Translator;
import ensdfparser.nds.util.Str;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * The abstract basic ENSDF record class.
 */
public abstract class ENSDFRecord {
    /**
     * Keys are column names, together with the derived keys the print methods read: "D"+name,
     * name+"U", name+"_UNIT", name+"_REF" and name+"_LABEL". Insertion order is kept.
     */
    protected LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();

    protected Vector<String> commentsV = new Vector<String>();

    protected Vector<String> documentsV = new Vector<String>();

    protected String message = ""; // error or warning message

    /**
     * -1 means the energy was not numeric or has not been converted yet; see convertEnergy().
     */
    protected float e = -1; // the semantic energy

    protected float de = -1; // the semantic energy uncertainty

    protected String NUCID = "";

    protected String NUCIDPrefix = "";

    protected String recordTypeName = "";

    protected String recordTypeTag = "";

    protected String commentTypeName = "";

    protected String documentTypeName = "";

    /*
     * comment and continuation buffers are used to deal with the situation that
     * a value is too long for its field in the record line. Such data are saved
     * to the corresponding buffer instead of the record line.
     */
    protected Vector<String> commentBuffer = new Vector<String>();

    protected Vector<String> continuationBuffer = new Vector<String>();

    protected String mark = ""; // record mark

    protected String label = ""; // record label

    protected DataControl control = new DataControl(); // formatting control

    /**
     * Return a copy of the record as an object of the subclass.
     * 
     * @return the copy
     */
    public abstract <T extends ENSDFRecord> T copy();

    /**
     * Copy data to another ENSDFRecord object. The target is reset first.
     * 
     * @param rec - the object to copy data to.
     */
    protected <T extends ENSDFRecord> void copyTo(T rec) {
        try {
            // The target is reset before copying. If this record is its own target, reset clears
            // the source first, so the copy ends up empty.
            rec.reset();
            rec.dataMap.putAll(dataMap);
            rec.commentsV.addAll(commentsV);
            rec.documentsV.addAll(documentsV);
            rec.commentBuffer.addAll(commentBuffer);
            rec.continuationBuffer.addAll(continuationBuffer);

            // The control is cloned so that later changes to either record's control do not affect
            // the other. The lists and map are filled with the same String elements.
            rec.control = control.clone();
            rec.message = message;
            rec.e = e;
            rec.de = de;
            rec.NUCID = NUCID;
            rec.NUCIDPrefix = NUCIDPrefix;
            rec.recordTypeName = recordTypeName;
            rec.recordTypeTag = recordTypeTag;
            rec.commentTypeName = commentTypeName;
            rec.documentTypeName = documentTypeName;
            rec.mark = mark;
            rec.label = label;
        } catch (Exception ex) {
        }
    }

    /**
     * Reset record object
     */
    public void reset() {
        dataMap.clear();
        commentsV.clear();
        documentsV.clear();
        commentBuffer.clear();
        continuationBuffer.clear();

        control.reset();

        message = "";
        e = -1;
        de = -1;
        NUCID = "";
        NUCIDPrefix = "";
        recordTypeName = "";
        recordTypeTag = "";
        commentTypeName = "";
        documentTypeName = "";

        mark = "";
        label = "";
    }

    /**
     * Convert the ENSDF energy E to semantic energy by adding record
     * offset. This method must be called after the offset is updated. If E term
     * is not a number, leave the semantic value negative (-1).
     * <p>
     * The method also parses the DE column string to number de(). If DE is not a
     * number, set de() to -1f.
     */
    public void convertEnergy() {
        // An energy in parentheses marks the record as questionable.
        float offset = offset();

        String es = ES();
        if (es.startsWith("(") && es.endsWith(")")) {
            String name = "";
            // An empty tag also matches here, because every string contains the empty string, so
            // such a record gets DQUE set. Tags "B", "E" and "A" map to DQUE; "L" and "G" get
            // their own LQUE or GQUE; "D" gets PQUE.
            if ("BEA".contains(recordTypeTag)) {
                name = "DQUE";
            } else if ("LG".contains(recordTypeTag)) {
                name = recordTypeTag + "QUE";
            } else if (recordTypeTag.equals("D")) {
                name = "PQUE";
            }

            if (!name.isEmpty()) {
                put(name, "?");
            }
        }
        // Remove the parentheses
        es = es.replace("(", "").replace(")", "").trim();

        try {
            setE(Float.parseFloat(es)); // E=numeric
        } catch (NumberFormatException ex) {
            // It might be E+X
            int i = es.indexOf("+");
            // This branch covers both "no plus sign" (-1) and a plus sign in the first position
            // (0), so "+X" is treated like a bare token, not as E+X.
            if (i <= 0) { // E is not in format E+X
                    // Might be a variable. This is for x ray energy record
                if (es.length() == 1 && Character.isLetter(es.charAt(0))
                        && offset > 0) {
                    setE(offset);
                } else {
                    setE(-1f);
                }
            } else {
                // E+X forms: "1200+X" gives 1200 plus the offset; "X+100" fails on "X" and then
                // gives 100 plus the offset; "X+Y" falls through to the lone-letter rule on "Y".
                String s = es.substring(0, i).trim();
                try {
                    setE(Float.parseFloat(s) + offset); // E numeric
                } catch (NumberFormatException ex1) {
                    // First part is not numeric, try the part after "+".
                    s = es.substring(i + 1).trim();
                    try {
                        setE(Float.parseFloat(s) + offset);
                    } catch (NumberFormatException ex2) {
                        // Might be a variable. This is for x ray energy record
                        if (s.length() > 0 && Character.isLetter(s.charAt(0))
                                && offset > 0) {
                            setE(offset);
                        } else {
                            setE(-1f);
                        }
                    }
                }
            }
        }

        // DE
        String des = DES();
        // DE is converted only when both DE and the number part of the parenthesis-free energy
        // string are numeric, because SDS2XDX is given both strings. In every other case de is -1.
        if (Str.isNumeric(des)) {
            es = Util.getNumberPart(es);
            if (Str.isNumeric(es)) {
                SDS2XDX s2x = new SDS2XDX(es, des);
                setDE(s2x.dxf());
                return;
            }
        }

        setDE(-1f);
    }

    /**
     * Print the data of a column into the record line. If the data is too long
     * for its field, it is put to the continuation buffer; if it cannot be
     * placed in the record line otherwise, it is put to the comment buffer.
     * 
     * @param colName - full qualified column name, e.g. IBA, EA,
     * BEA, XREF, WIDTH, etc.
     * @param ENSDFLine - The record line to be printed into
     * @param recordFieldMap - The record field information map (field
     * positions and lengths). The keys of the map are the column names.
     * @param indent - left indentation spaces of data in record line.
     * @return the new record line
     */
    public String printRecordInENSDFLine(String colName, String ENSDFLine,
            LinkedHashMap<String, EnsdfConfig.EntryInfo> recordFieldMap, String indent) {
        String val = "", unc = "", unit = "";
        String name = "", dname = ""; // dname is for uncertainty field, eg. DE...
        int valLen = 0, uncLen = 0;
        int valPos = -1, uncPos = -1;

        String line = "";
        String s = "";
        int len = 0;
        boolean isTooLong = false, isGoodUnc = true;

        try {
            // The line is trimmed and then fixed to 80 columns, so the substring calls below stay
            // in range for any field that ends within column 80.
            line = Str.rtrim(ENSDFLine); // get rid of the trailing spaces
            line = Util.fixLength(line, 80);

            // Find in data map the data related to current colName, eg, DE...
            name = colName.trim().toUpperCase();
            dname = "D" + name;

            // An unknown column gives a null here. The outer catch then returns the caller's line
            // unchanged, and nothing reaches either buffer.
            EnsdfConfig.EntryInfo valInfo = recordFieldMap.get(name);

            valLen = valInfo.len;
            valPos = valInfo.pos;

            val = get(name);
            if (val.length() == 0)
                return ENSDFLine;

            // A non-positive field position or length skips all line placement. The value is then
            // only put in the comment buffer, with an "is put in comments" message.
            if (valPos > 0 && valLen > 0) {
                try {
                    // A column without a D-column entry throws a NullPointerException. The inner
                    // catch treats that as "no uncertainty", so unc and unit stay empty and only
                    // the value is written.
                    EnsdfConfig.EntryInfo uncInfo = recordFieldMap.get(dname);
                    uncLen = uncInfo.len;
                    uncPos = uncInfo.pos;

                    unc = get(dname);
                    unit = get(name + "U").toUpperCase();

                    // halflife: convert to a more suitable unit
                    if (name.equals("T") && EnsdfUtil.isHalflifeUnit(unit)
                            && Str.isNumeric(val)) {
                        float t = Float.parseFloat(val);
                        float smallLimit = 0.1f;
                        float bigLimit = 1000f;
                        // Units ending in S that are longer than one letter move up at 200 instead
                        // of 1000, while plain "S" keeps 1000. With the 0.1 lower limit, the aim
                        // is to keep the printed half-life roughly between these limits.
                        if (unit.toUpperCase().endsWith("S") && unit.length() > 1)
                            bigLimit = 200f;

                        if (t < smallLimit) {
                            // Each step rescales the value and uncertainty together and re-reads t
                            // from the result. The loop stops once t reaches the limit, or when no
                            // further unit is returned, so it cannot spin forever at the end of
                            // the unit scale.
                            while (t < smallLimit) {
                                SDS2XDX sx = new SDS2XDX(val, unc, 99);
                                String[] US = EnsdfUtil.nextHalflifeUnit(unit, "SMALL");
                                if (US.length > 0 && !US[0].isEmpty()) {
                                    sx = sx.multiply(US[1]);
                                    val = sx.s();
                                    unc = sx.ds();
                                    unit = US[0];
                                    t = sx.xf();
                                } else
                                    break;
                            }
                        } else {
                            while (t >= bigLimit) {
                                SDS2XDX sx = new SDS2XDX(val, unc, 99);
                                String[] US = EnsdfUtil.nextHalflifeUnit(unit, "BIG");
                                if (US.length > 0 && !US[0].isEmpty()) {
                                    sx = sx.multiply(US[1]);
                                    val = sx.s();
                                    unc = sx.ds();
                                    unit = US[0];
                                    t = sx.xf();
                                } else
                                    break;
                            }
                        }
                    }

                    // Three outcomes follow. With no uncertainty, only the value is written. With
                    // an uncertainty and its own field, both are written. With an uncertainty but
                    // no usable field, both flags keep their defaults, and the pair goes to the
                    // comment buffer below.
                    if (unc.length() == 0) {
                        isGoodUnc = false;
                    } else if (uncPos > 0 && uncLen > 0) { // uncertainty
                        String[] values = Util.checkUncertainty(val, unc,
                                control.errorLimit(name));
                        // The unit is appended to the value, so the value field must hold both of
                        // them, for example "1.23 MS".
                        val = values[0] + " " + unit;
                        unc = values[1];

                        val = val.trim();
                        if (val.length() > valLen || unc.length() > uncLen) {
                            isTooLong = true;
                        } else {
                            // Add a leading space if the preceding text has no trailing space
                            String tempS = line.substring(0, valPos);
                            // A space is inserted only when the text before the field has no
                            // trailing blank, no indent was given and the value leaves room. This
                            // keeps the value from running into the preceding column.
                            if (Str.rtrim(tempS).length() == tempS.length() && indent.isEmpty() && val.length() < valLen)
                                indent = " ";

                            len = val.length() + indent.length();
                            // The indent is dropped instead of letting it push the value past its
                            // field width.
                            if (len > valLen)
                                indent = "";
                            s = indent + Util.fixLength(val, valLen - indent.length());
                            line = line.substring(0, valPos) + s
                                    + line.substring(valPos + valLen);
                            // place the uncertainty after the data
                            if (Str.rtrim(s).length() == s.length() && unc.length() < uncLen)
                                s = Util.fixLength(" " + unc, uncLen);
                            else
                                s = Util.fixLength(unc, uncLen);
                            line = line.substring(0, uncPos) + s
                                    + line.substring(uncPos + uncLen);
                            return line;
                        }
                    }
                } catch (NullPointerException ex) {
                    // Value exists, no uncertainty
                    isGoodUnc = false;
                }

                if (!isGoodUnc) {
                    val = val + " " + unit;
                    val = val.trim();
                    if (val.length() <= valLen) {
                        len = val.length() + indent.length();
                        if (len > valLen)
                            indent = "";
                        s = indent + Util.fixLength(val, valLen - indent.length());
                        line = line.substring(0, valPos) + s + line.substring(valPos + valLen);
                        return line;
                    } else
                        isTooLong = true;
                }

                if (isTooLong) {
                    // colName may be in format EX, BE2, TIE, etc
                    if (colName.startsWith("E") && !colName.equals("EI")
                            && !colName.equals("ED"))
                        colName = "E";
                    else if (colName.equals("TIE"))
                        colName = "TI";
                    else if (colName.equals("IBE"))
                        colName = "IB";
                    else if (colName.startsWith("WIDTH"))
                        colName = "WIDTH";
                    else if (colName.startsWith("ED") && colName.length() > 2)
                        colName = "E";

                    // too long, move the data to the continuation buffer
                    if (unc.length() > 0 && !Str.isNumeric(unc) && !unc.contains("+")) {
                        if (Str.isLetters(unc))
                            continuationBuffer.add(colName + " " + unc + " " + val);
                        else
                            continuationBuffer.add(colName + unc + val);
                    } else
                        continuationBuffer.add(colName + "=" + val + " " + unc);
                    // The returned line leaves this field blank. The value then exists only in
                    // continuationBuffer, so the caller must print that buffer or the value is
                    // lost.
                    return line;
                }
            }
        } catch (NullPointerException ex) {
            return ENSDFLine;
        } catch (IOException ignored) {
        }

        s = val + " " + unc;
        s = s.trim();
        if (isTooLong)
            writeMessageln(colName + "=" + s
                    + " is too long to be put in record line and it has been put in comments.");
        else
            writeMessageln(colName + "=" + s + " is put in comments.");
        // Comment-buffer entries take the form "$NAME:value unc", for example "$T:5 MS 3".
        commentBuffer.add("$" + colName + ":" + val + " " + unc);

        return ENSDFLine; // return original line
    }

    /**
     * Same as the four-argument version with no indentation.
     * 
     * @param colName
     * @param ENSDFLine
     * @param recordFieldMap
     * @return the new record line
     */
    public String printRecordInENSDFLine(String colName, String ENSDFLine,
            LinkedHashMap<String, EnsdfConfig.EntryInfo> recordFieldMap) {
        return printRecordInENSDFLine(colName, ENSDFLine, recordFieldMap, "");
    }

    /**
     * Print textV text in comment or document format continuation lines.
     * If the comments/documents are too long to put in a single continuation line,
     * they are wrapped into multiple continuation lines and joined by new lines.
     * 
     * @param prefix - line prefix of the comment symbol $ or document symbol
     * and so on. Note the NUCID prefix is automatically added.
     * @param textV - text of comments/documents to be printed
     * @return comment/document text in ENSDF format continuation lines with new line separator.
     */
    public String printTexts(String prefix, Vector<String> textV) {
        try {
            boolean isLowerCase = control.isLowerCase();
            // Keep the text as it is if it is all in upper case
            if (isLowerCase) {
                boolean isUpperCase = true;
                boolean hasChecked = false;
                for (String line : textV) {
                    hasChecked = true;
                    if (line.contains("{") || !line.toUpperCase().equals(line) || 
                            Str.hasMatch(line, "\\|[A-Z]")) {
                        isUpperCase = false;
                        break;
                    }
                }
                if (hasChecked && isUpperCase)
                    isLowerCase = false;
            }
            // Any failure in wrapping returns an empty string and records a message; it does not
            // throw.
            return Util.makeENSDFLine(NUCIDPrefix + prefix, textV, isLowerCase);
        } catch (Exception ex) {
            writeMessageln("Error when wrapping comment/document text at E(" +
                    recordTypeName() + ")=" + ES() + ": " + ex.getMessage());
            return "";
        }
    }

    /**
     * Print user-defined data (name, value, uncertainty, unit columns) of a record
     * to ENSDF format comment lines.
     * 
     * @param typeLabel - user-defined data type label
     * @param prefix - line prefix of the comment symbol $ and so on.
     * Note the NUCID prefix is automatically added.
     * 
     * @return user-defined data in ENSDF format comment line(s) with new line separator.
     */
    public String printUserDefined(String typeLabel, String prefix) {
        String out = "";

        String nameColumnTitle = typeLabel + "UDN";
        String valColumnTitle = typeLabel + "UDD";
        String uncColumnTitle = "D" + valColumnTitle;
        String unitColumnTitle = typeLabel + "UDU";
        // Up to four user-defined entries are read. For type label "L" these are the columns LUDN,
        // LUDD, DLUDD and LUDU, each with the suffix "", 1, 2 or 3.
        String[] indexes = { "", "1", "2", "3" };

        String name = "", val = "", unc = "", unit = "";
        String s = "";
        String keynumber = "";

        prefix = NUCIDPrefix + prefix;
        String temp = "";

        for (int i = 0; i < indexes.length; i++) {
            try {
                name = get(nameColumnTitle + indexes[i]);
                val = get(valColumnTitle + indexes[i]);
                unc = get(uncColumnTitle + indexes[i]);
                unit = get(unitColumnTitle + indexes[i]);
            } catch (NullPointerException e) {
                // messages will be given later
            }

            s = name + val + unc + unit;
            // An entry without a value is skipped. A warning is given only if some other part of
            // it (name, uncertainty or unit) is filled in.
            if (val.isEmpty()) {
                if (!s.isEmpty())
                    writeMessageln("Warning: invalid user-defined data at E("
                            + recordTypeName + ")=" + ES());
                continue;
            }

            if (name.isEmpty()) {
                writeMessageln("Warning: name is missing for user-defined data at E("
                        + recordTypeName + ")=" + ES());
                // A missing name is replaced by the value column title, for example "LUDD2", so
                // the entry is still printed.
                name = valColumnTitle + indexes[i];
            }

            try {
                s = Util.printValueInComment(name, val, unc, unit,
                        control.isLowerCase());
            } catch (IOException ex) {
                writeMessageln("Error when printing user-defined data at E("
                        + recordTypeName + ")=" + ES() + ": " + ex.getMessage());
                continue;
            }

            keynumber = control.getKeynumber(valColumnTitle + indexes[i]).trim();
            if (!keynumber.isEmpty())
                s += " (" + keynumber + ")";

            if (!s.isEmpty()) {
                // data on their own comment line, or joined into one line
                if (control.isAllNewCommentLine()
                        || control.newLineMap().containsKey(nameColumnTitle + indexes[i])) {
                    try {
                        out += Str.wrapString("$" + s, prefix, 80, 5) + "\n";
                    } catch (Exception ex) {
                        writeMessageln("Error when wrapping user-defined data at E("
                                + recordTypeName + ")=" + ES() + ": " + ex.getMessage());
                    }
                } else {
                    if (temp.isEmpty())
                        temp = s;
                    else
                        temp += ", " + s;
                }
            }
        }

        if (!temp.isEmpty()) {
            try {
                out += Str.wrapString("$" + temp, prefix, 80, 5) + "\n";
            } catch (Exception ex) {
                writeMessageln("Error when wrapping user-defined data at E("
                        + recordTypeName() + ")=" + ES() + ": " + ex.getMessage());
            }
        }

        return out;
    }

    /**
     * Print comment data of a record to ENSDF format comment lines
     * ($ name=value[unc][unit] (keynumber or reference)).
     * 
     * @param typeLabel - comment data type label
     * @param prefix - line prefix of the comment symbol $ and so on.
     * Note the NUCID prefix is automatically added.
     * 
     * @return comment data in ENSDF format comment lines with new line separator.
     */
    public String printCommentData(String typeLabel, String prefix) {
        String out = "";
        String valColumnTitle = typeLabel + "CD";
        // Up to ten comment-data columns are read: typeLabel+"CD", then the same with the suffixes
        // 1 to 9.
        String[] indexes = { "", "1", "2", "3", "4", "5", "6", "7", "8", "9" };

        String name = "", val = "", unc = "", unit = "";
        String s = "";
        String keynumber = "";
        String colName = "";

        prefix = NUCIDPrefix + prefix;
        String temp = "";

        for (int i = 0; i < indexes.length; i++) {
            try {
                colName = valColumnTitle + indexes[i];
                name = control.getAltName(colName).trim();

                val = get(colName);
                unc = get("D" + colName);
                unit = control.getUnit(colName);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (val.isEmpty()) {
                // Only a stray uncertainty without a value gives a warning. A unit or alternative
                // name without a value is skipped silently.
                if (!unc.isEmpty())
                    writeMessageln("Warning: invalid comment data at E("
                            + recordTypeName + ")=" + ES());
                continue;
            }

            try {
                s = Util.printValueInComment(name, val, unc, unit,
                        control.isLowerCase());
            } catch (IOException ex) {
                writeMessageln("Error when printing comment data at E(" + recordTypeName + ")=" + ES() +
                               ", data name=" + name + " val=" + val + " unc=" + unc +
                               ":\n    " + ex.getMessage());
                continue;
            }

            if (s.isEmpty())
                continue;

            keynumber = control.getKeynumber(valColumnTitle + indexes[i]).trim();
            // A key number takes priority over the column's _REF entry; the two are never both
            // appended.
            if (!keynumber.isEmpty())
                s += " (" + keynumber + ")";
            else { // get ref
                String ref = get(colName + "_REF");
                if (ref != null && !ref.isEmpty())
                    s += " (" + ref + ")";
            }

            String label = get(colName + "_LABEL");
            if (label != null && !label.isEmpty()) {
                s = label + " " + s;
            }

            if (control.isAllNewCommentLine() || control.newLineMap().containsKey(colName)) {
                try {
                    // A new-line entry first flushes the pending text, then starts a new pending
                    // line. Joined entries that follow are appended to that new line, so the
                    // column order is kept in the output.
                    if (temp.length() > 0) {
                        out += Str.wrapString("$" + temp, prefix, 80, 5) + "\n";
                        temp = "";
                    }
                    temp = s;
                } catch (Exception ex) {
                    writeMessageln("Error when wrapping comment data at E("
                            + recordTypeName + ")=" + ES() + ": " + ex.getMessage());
                }
            } else {
                if (temp.isEmpty())
                    temp = s;
                else
                    temp += ", " + s;
            }

        }

        if (!temp.isEmpty()) {
            try {
                out += Str.wrapString("$" + temp, prefix, 80, 5) + "\n";
            } catch (Exception ex) {
                writeMessageln("Error when wrapping comment data at E("
                        + recordTypeName + ")=" + ES() + ": " + ex.getMessage());
            }
        }
        return out;
    }

    /**
     * Special version of {@link #printContinuation(String, LinkedHashMap, String) printContinuation} for B(EL) 
     * and B(ML) data. The only difference is that "UP" is removed from the output.
     * 
     * @param prefix
     * @param recordEMMap
     * @return B(EL) or B(ML) data in ENSDF format
     */
    public String printEMs(String prefix, LinkedHashMap<String, EnsdfConfig.EntryInfo> recordEMMap) {
        String out = this.printContinuation(prefix, recordEMMap, "B(XL)");
        // Every "UP" in the wrapped text is removed, wherever it appears, including inside
        // references.
        return out.replace("UP", "");
    }

    /**
     * General method to print continuation data like B(XX) and DELTA in ENSDF
     * format continuation lines.
     * 
     * @param prefix - line prefix of the continuation line.
     * Note the NUCID prefix is automatically added.
     * @param continuationRecordMap - keys are column titles like B(XL), DELTA, etc.
     * @param dataName - data name in output messages
     * @return continuation lines separated by new line.
     */
    public String printContinuation(String prefix, LinkedHashMap<String, EnsdfConfig.EntryInfo> continuationRecordMap,
            String dataName) {
        String out = "";
        String name = "", val = "", unc = "", ref = "", unit = "";
        String temp = "";

        prefix = NUCIDPrefix + prefix;

        for (String s : continuationRecordMap.keySet()) {
            // Check if the uncertainty field is defined
            if (!continuationRecordMap.containsKey("D" + s))
                continue;
            val = get(s);
            if (val.isEmpty())
                continue;

            unc = get("D" + s);
            name = s;

            unit = get(s + "_UNIT");
            if (unit == null)
                unit = "";

            try {
                temp = Util.printValueInContinuation(name, val, unc, unit);
            } catch (IOException ex) {
                writeMessageln("Error when printing " + dataName + " data at E("
                        + recordTypeName() + ")=" + ES() + ": " + ex.getMessage());
                continue;
            }

            if (!temp.isEmpty()) {
                ref = get(s + "_REF");
                if (ref != null && !ref.isEmpty())
                    temp += " (" + ref + ")";

                // Items are joined with "$ " and wrapped as one block, with at most 80 columns per
                // line.
                if (out.isEmpty())
                    out = temp;
                else
                    out += "$ " + temp;
            }
        }

        if (!out.isEmpty()) {
            try {
                out = Str.wrapString(out, prefix, 80, 5) + "\n";
            } catch (Exception ex) {
                writeMessageln("Error when wrapping " + dataName
                        + " data at E(" + recordTypeName() + ")=" + ES() + ": " + ex.getMessage());
            }
        }

        return out;
    }

    /**
     * Print a single continuation data column in an ENSDF continuation line.
     * 
     * @param prefix - line prefix of the continuation line.
     * Note the NUCID prefix is automatically added.
     * @param colName - column title of the data to print
     * @return continuation line. Return an empty string "" if the data is empty
     * or cannot be printed.
     */
    public String printContinuation(String prefix, String colName) {
        String out = "";
        String val = "", unc = "", unit = "";
        String temp = "";

        colName = colName.toUpperCase().trim();
        prefix = NUCIDPrefix + prefix;

        val = get(colName);
        // An empty value returns "" without a message, as does an empty formatted result.
        if (val.isEmpty())
            return "";

        unc = get("D" + colName);
        unit = get(colName + "_UNIT");
        if (unit == null)
            unit = "";

        try {
            temp = Util.printValueInContinuation(colName, val, unc, unit);
        } catch (IOException ex) {
            writeMessageln("Error when printing " + colName + " data at E("
                    + recordTypeName + ")=" + ES() + ": " + ex.getMessage());
            return "";
        }

        if (temp.isEmpty())
            return out;
        try {
            out = Str.wrapString(temp, prefix, 80, 5) + "\n";
        } catch (Exception ex) {
            writeMessageln("Error when wrapping " + colName + " data at E("
                    + recordTypeName + ")=" + ES() + ": " + ex.getMessage());
        }

        return out;
    }

    /**
     * General method to print continuation data like B(XX) and DELTA in comment lines.
     * 
     * @param prefix - line prefix of the comment symbol $ and so on.
     * Note the NUCID prefix is automatically added.
     * @param continuationRecordMap - keys are column titles like B(XL), DELTA, etc.
     * @param dataName - data name in output messages
     * @return comment lines separated by new line.
     */
    public String printContInComment(String prefix, LinkedHashMap<String, EnsdfConfig.EntryInfo> continuationRecordMap,
            String dataName) {
        String out = "";
        String name = "", val = "", unc = "", unit = "";
        String ref = "";
        String temp = "";

        prefix = NUCIDPrefix + prefix;

        for (String s : continuationRecordMap.keySet()) {
            // Check if the uncertainty field is defined
            if (!continuationRecordMap.containsKey("D" + s))
                continue;
            val = get(s);
            if (val.isEmpty())
                continue;

            unc = get("D" + s);
            name = s;

            unit = get(s + "_UNIT");
            if (unit == null)
                unit = "";

            try {
                if (control.isLowerCase()) {
                    // In lower-case mode the name is translated, but a blank translation falls
                    // back to the column title.
                    String tempName = Translator.getTransWord(name);
                    if (!tempName.trim().isEmpty()) {
                        name = tempName;
                    }
                }
                temp = Util.printValueInComment(name, val, unc, unit, control.isLowerCase());
            } catch (IOException ex) {
                writeMessageln("Error when printing " + dataName + " data at E("
                        + recordTypeName() + ")=" + ES() + ": " + ex.getMessage());
                continue;
            }

            if (!temp.isEmpty()) {
                ref = get(s + "_REF");
                if (ref != null && !ref.isEmpty())
                    temp += " (" + ref + ")";

                // All items share one leading "$" and are separated by ", ", so they form a single
                // wrapped comment.
                if (out.isEmpty())
                    out = "$" + temp;
                else
                    out += ", " + temp;
            }
        }

        if (!out.isEmpty()) {
            try {
                out = Str.wrapString(out, prefix, 80, 5) + "\n";
            } catch (Exception ex) {
                writeMessageln("Error when wrapping " + dataName
                        + " data at E(" + recordTypeName() + ")=" + ES() + ": " + ex.getMessage());
            }
        }

        return out;
    }

    /**
     * Print a single continuation data column in comment lines.
     * 
     * @param prefix - line prefix of the comment symbol $ and so on.
     * Note the NUCID prefix is automatically added.
     * @param colName - column title of the data to print in comment line
     * @return comment line. Return an empty string "" if the data is empty
     * or cannot be printed.
     */
    public String printContInComment(String prefix, String colName) {
        String out = "";
        String val = "", unc = "", unit = "";
        String name = "";
        String temp = "";

        colName = colName.toUpperCase().trim();
        prefix = NUCIDPrefix + prefix;

        val = get(colName);
        if (val.isEmpty())
            return "";

        unc = get("D" + colName);
        unit = get(colName + "_UNIT");
        if (unit == null)
            unit = "";

        try {
            name = colName;
            if (control.isLowerCase()) {
                String tempName = Translator.getTransWord(name);
                if (!tempName.trim().isEmpty()) {
                    name = tempName;
                }
            }
            temp = Util.printValueInComment(name, val, unc, unit, control.isLowerCase());
        } catch (IOException ex) {
            writeMessageln("Error when printing " + colName + " data at E("
                    + recordTypeName + ")=" + ES() + ": " + ex.getMessage());
            return "";
        }

        if (temp.isEmpty())
            return out;
        try {
            out = Str.wrapString(temp, prefix, 80, 5) + "\n";
        } catch (Exception ex) {
            writeMessageln("Error when wrapping " + colName + " data at E("
                    + recordTypeName + ")=" + ES() + ": " + ex.getMessage());
        }

        return out;
    }

    /**
     * Read comments, documents and continuation items of a record, as GammaWrap.updateRecords
     * does: items that are fields of fieldMap go to dataMap, the others to comments.
     */
    protected void updateTexts(Record rec, LinkedHashMap<String, EnsdfConfig.EntryInfo> fieldMap) {
        commentsV.clear();
        for (Comment c : rec.commentV())
            if (c.body().length() > 0) commentsV.add(c.head() + "$" + c.body());
        documentsV.clear();
        for (Comment c : rec.documentV())
            if (c.body().length() > 0) documentsV.add(c.head() + "$" + c.body());
        for (ContRecord cont : rec.contRecsV()) {
            String name = cont.name().toUpperCase();
            if (fieldMap.containsKey(name)) {
                dataMap.put(name, cont.s());
                if (fieldMap.containsKey("D" + name)) dataMap.put("D" + name, cont.ds());
                if (!cont.units().isEmpty()) dataMap.put(name + "_UNIT", cont.units());
            } else if (!cont.isSuppressed()) {
                try {
                    String line = Util.printValueInComment("$" + name, cont.s(), cont.ds(), cont.units(), true).trim();
                    commentsV.add(cont.ref().isEmpty() ? line : line + " (" + cont.ref() + ")");
                } catch (IOException e) {
                    writeMessageln(e.getMessage());
                }
            }
        }
    }

    /**
     * Print the record line with the fields of fieldMap that have a place in it, its buffered
     * continuation lines and the continuation fields (those without a place).
     * 
     * @param recordPrefix - columns 6-9 of the record line, e.g. "  L "
     */
    protected String printRecordLine(String recordPrefix, LinkedHashMap<String, EnsdfConfig.EntryInfo> fieldMap) {
        String line = NUCIDPrefix + recordPrefix;
        String contPrefix = "2" + recordPrefix.substring(1);
        commentsV.removeAll(commentBuffer);
        commentBuffer.clear();
        continuationBuffer.clear();
        for (String key : fieldMap.keySet())
            if (fieldMap.get(key).pos > 0 && !isUncertaintyColumn(key))
                line = printRecordInENSDFLine(key, line, fieldMap);
        StringBuilder out = new StringBuilder(line + "\n");
        for (String s : continuationBuffer)
            out.append(NUCIDPrefix + contPrefix + s + "\n");
        for (String key : fieldMap.keySet())
            if (fieldMap.get(key).pos < 0 && !isUncertaintyColumn(key) && !key.endsWith("U"))
                out.append(printContinuation(contPrefix, key));
        if (commentBuffer.size() > 0)
            commentsV.addAll(0, commentBuffer);
        return out.toString();
    }

    /**
     * Print the comment data, user-defined data, comments and documents of the record.
     * 
     * @param typeLabel - L, G, D or P; comment lines use " c" + recordTypeTag + " "
     */
    protected String printTexts(String typeLabel, boolean userDefinedFirst) {
        String c = " c" + recordTypeTag + " ";
        String out = userDefinedFirst ? printUserDefined(typeLabel, c) + printCommentData(typeLabel, c)
                : printCommentData(typeLabel, c) + printUserDefined(typeLabel, c);
        return out + printTexts(c, commentsV) + printTexts(" d" + recordTypeTag + " ", documentsV);
    }

    /**
     * Check if a data name is a column for value.
     * 
     * @param name - the column name to check
     * @return true if the column name is a value column
     */
    public boolean isValueColumn(String name) {
        try {
            return EnsdfConfig.isValueColumn(name);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Check if a data name is an uncertainty column
     * 
     * @param name - the column name to check
     * @return true if the column name is an uncertainty column
     */
    public boolean isUncertaintyColumn(String name) {
        try {
            return EnsdfConfig.isUncertaintyColumn(name);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Check if a data name is a column for comment
     * 
     * @param name
     * @return true if the data name is a comment column
     */
    public boolean isCommentColumn(String name) {
        try {
            if (!name.equals(commentTypeName))
                return false;
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Check if a data name is a column for Document
     * 
     * @param name
     * @return true if the data name is a document column
     */
    public boolean isDocumentColumn(String name) {
        try {
            if (!name.equals(documentTypeName))
                return false;
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Set DataControl object for this record. Note the object is copied to a
     * new one.
     * 
     * @param c - DataControl object
     */
    public void setControl(DataControl c) {
        // The record keeps its own clone, so later changes to c do not reach this record.
        this.control = c.clone();
    }

    /**
     * Get data from the data map.
     * 
     * @param fieldName
     *            of the data to be retrieved back.
     * @return trimmed string value if found the fieldName. Empty string will be
     *         returned otherwise.
     */
    public String get(String fieldName) {
        try {
            // This never returns null: a missing key or a null value gives "". Values are stored
            // untrimmed by put() but always come back trimmed.
            return dataMap().get(fieldName).trim();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Put value to the data map.
     * 
     * @param colName - column name of the data to be entered.
     * @param value - data value.
     */
    public void put(String colName, String value) {
        dataMap().put(colName, value);
    }

    /**
     * @return the mark
     */
    public String mark() {
        return mark;
    }

    /**
     * @param s the mark to set
     */
    public void setMark(String s) {
        this.mark = s;
    }

    /**
     * @return the label
     */
    public String label() {
        return label;
    }

    /**
     * @param s the label to set
     */
    public void setLabel(String s) {
        this.label = s;
    }

    /**
     * @return the NUCID
     */
    public String NUCID() {
        return NUCID;
    }

    /**
     * @return the NUCIDPrefix
     */
    public String NUCIDPrefix() {
        return NUCIDPrefix;
    }

    /**
     * Set NUCID to the record and calculate NUCIDPrefix.
     *
     * @param s the NUCID to set
     */
    public void setNUCID(String s) {
        NUCID = s;
        // The prefix is derived from the NUCID here, while setNUCIDPrefix derives the NUCID from
        // the prefix. Use whichever one matches the form you have.
        NUCIDPrefix = Util.makeNUCIDPrefix(s);
    }

    /**
     * Set NUCID prefix to the record. The NUCID is the trimmed prefix.
     *
     * @param s the NUCIDPrefix to set
     */
    public void setNUCIDPrefix(String s) {
        NUCIDPrefix = s;
        NUCID = s.trim();
    }

    /**
     * @return the commentsV
     */
    public Vector<String> commentsV() {
        return commentsV;
    }

    /**
     * @return documentsV
     */
    public Vector<String> documentsV() {
        return documentsV;
    }

    /**
     * @return dataMap
     */
    public HashMap<String, String> dataMap() {
        return dataMap;
    }

    /**
     * Return record energy semantic string
     * 
     * @return ES value of the record
     */
    public String ES() {
        return "";
    }

    /**
     * Return record energy semantic uncertainty string
     * 
     * @return DES value of the record
     */
    public String DES() {
        return "";
    }

    /**
     * Return level offset. Default is 0, non level record.
     * 
     * @return float number of 0
     */
    public float offset() {
        return 0f;
    }

    /**
     * Return the energy after calling the convertEnergy() method. It will be
     * changed by convertEnergy() method. Return -1f if energy is not correctly
     * defined.
     * 
     * @return the energy
     */
    public float e() {
        return e;
    }

    /**
     * Return the energy uncertainty after calling the convertEnergy() method.
     * It will be changed by convertEnergy() method. Return -1f if energy is not
     * correctly defined.
     * 
     * @return the energy uncertainty
     */
    public float de() {
        return de;
    }

    /**
     * Set the record energy
     * 
     * @param ef - energy value
     */
    public void setE(float ef) {
        e = ef;
    }

    /**
     * Set the record energy uncertainty
     * 
     * @param def - energy uncertainty
     */
    public void setDE(float def) {
        de = def;
    }

    /**
     * Check if the record is empty. Subclasses override this method.
     * 
     * @return false by default
     */
    public boolean isEmpty() {
        return false;
    }

    /**
     * Return record type name.
     * 
     * @return recordTypeName string
     */
    public String recordTypeName() {
        return recordTypeName;
    }

    /**
     * Return record tag String of the record type.
     * 
     * @return recordTypeTag
     */
    public String recordTypeTag() {
        return recordTypeTag;
    }

    /**
     * Return comment type name.
     * 
     * @return commentTypeName string
     */
    public String commentTypeName() {
        return commentTypeName;
    }

    /**
     * Return document type name.
     * 
     * @return documentTypeName string
     */
    public String documentTypeName() {
        return documentTypeName;
    }

    /**
     * Set comment type name.
     * 
     * @param name - comment type name
     */
    public void setCommentTypeName(String name) {
        commentTypeName = name;
    }

    /**
     * Set document type name.
     * 
     * @param name - document type name
     */
    public void setDocumentTypeName(String name) {
        documentTypeName = name;
    }

    /**
     * Clear the error/warning message
     */
    public void clearMessage() {
        message = "";
    }

    /**
     * Return the error/warning message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Add message to the old and keep the old.
     * 
     * @param msg
     */
    public void writeMessage(String msg) {
        // Messages build up until clearMessage() is called; nothing is cleared automatically.
        message += msg;
    }

    /**
     * Add message to the error/warning message. A line break will be added.
     * 
     * @param msg
     */
    public void writeMessageln(String msg) {
        message += msg + "\n";
    }

    /**
     * @return ES(DES) if DES is not empty, otherwise ES
     */
    @Override
    public String toString() {
        String s = ES();
        // An empty energy string yields "" even when DES is set.
        if (s.isEmpty())
            return "";

        String ds = DES();
        if (!ds.isEmpty())
            s += "(" + ds + ")";
        return s;
    }
}
