/*
 * Turns one parsed ENSDF dataset into wrapper records that can be edited, printed and queried by
 * column. updateENSDF is the entry point. It fills the vectors of unplaced decay, delayed-particle
 * and gamma records, then wraps each level in order. Each level gamma is linked to its final level
 * by index, and both levels' energies and spins are copied into the gamma. The print methods
 * rebuild ENSDF text from these vectors, and printICCReport formats conversion-coefficient data
 * per gamma. getSDSV picks the record vector that matches a column name, and three wrappers reduce
 * its result to strings. Problems are appended to a message string rather than thrown.
 */
package privavik.ensdf;

import ensdfparser.ensdf.Alpha;
import ensdfparser.ensdf.Beta;
import ensdfparser.ensdf.DParticle;
import ensdfparser.ensdf.ECBP;
import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.FindValue;
import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.Level;
import ensdfparser.ensdf.SDS;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.ensdf.EnsdfConfig;
import ensdfparser.nds.util.Str;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Vector;

public class ENSDFWrap {
    private String dsid = "";
    private String NUCID = "";		// A + Element
    private String NUCIDPrefix = "";
    private Header header;
    private String decayType = "";	// B: beta decay; E: EC decay; A: alpha decay
    /**
     * Holds whatever ens.DPType() returns; unlike decayType it is stored without any check.
     */
    private String delayType = "";
    /**
     * Accumulates warnings and errors from updateENSDF and writeICCReport; it grows until
     * clearMessage is called.
     */
    private String message = "";

    /**
     * hasGamma and hasBand are only ever set to true here, never back to false.
     */
    boolean hasGamma = false;
    boolean hasBand = false;
    int nBands = 0;

    //level records
    private Vector<LevelWrap> levelWrapsV = new Vector<LevelWrap>();

    //gamma records
    private Vector<GammaWrap> gammaWrapsV = new Vector<GammaWrap>();
    /**
     * These same objects are also the first entries of gammaWrapsV, so a change made through
     * either vector shows in both.
     */
    private Vector<GammaWrap> unpGammaWrapsV = new Vector<GammaWrap>();

    //unplaced decay records
    private Vector<DecayWrap> unpDecayWrapsV = new Vector<DecayWrap>();

    //unplaced delayed-particle records
    private Vector<DelayWrap> unpDelayWrapsV = new Vector<DelayWrap>();

    public ENSDFWrap() {
    }

    public ENSDFWrap(ENSDF ens) {
        updateENSDF(ens);
    }

    /**
     * The vectors are appended to and never cleared, so each call adds records after those already
     * present.
     */
    public void updateENSDF(ENSDF ens) {
        int A = ens.nucleus().A();
        String EN = ens.nucleus().EN();
        this.nBands = ens.nBands();
        if(this.nBands>0) this.hasBand = true;

        // Must run before any wrapper is built, because each wrapper receives this.NUCID; setNUCID
        // also derives NUCIDPrefix.
        setNUCID(A+EN);
        this.dsid = ens.DSId0();
        this.decayType = ens.decayRecordType();
        this.delayType = ens.DPType();
        // Keeps decayType only when it is a substring of "BEA": "B" stays, "IT" becomes empty, and
        // an empty type stays empty because indexOf returns 0.
        if("BEA".indexOf(decayType)<0) this.decayType = "";
        if(ens.nTotGam()>0) this.hasGamma = true;

        this.header = new Header(ens);

        //unplaced decay records
        for(int i=0; i<ens.nUnpBetas(); i++) {
            this.unpDecayWrapsV.add(new DecayWrap(ens.unpBetas().get(i),this.NUCID));
        }
        for(int i=0; i<ens.nUnpECBPs(); i++) {
            this.unpDecayWrapsV.add(new DecayWrap(ens.unpECBPs().get(i),this.NUCID));
        }
        for(int i=0; i<ens.nUnpAlphas(); i++) {
            this.unpDecayWrapsV.add(new DecayWrap(ens.unpAlphas().get(i),this.NUCID));
        }

        //unplaced delayed particles
        for(int i=0; i<ens.nUnpDParticles(); i++) {
            this.unpDelayWrapsV.add(new DelayWrap(ens.unpDParticles().get(i),this.NUCID));
        }

        //unplaced gammas
        for(int i=0; i<ens.nUnpGammas(); i++) {
            this.unpGammaWrapsV.add(new GammaWrap(ens.unpGammas().get(i),this.NUCID));
        }
        // Unplaced gammas come first in gammaWrapsV; the gammas of each level are appended after
        // them in level order.
        this.gammaWrapsV.addAll(this.unpGammaWrapsV);

        //to generate all LevelWrap and link their gammas to the final levels
        for(int i=0; i<ens.levelsV().size(); i++) {
            LevelWrap ilevel = new LevelWrap(ens.levelsV().get(i),this.NUCID);
            this.levelWrapsV.add(ilevel);

            this.gammaWrapsV.addAll(ilevel.gammaWrapsV());
            for(int j=0; j<ilevel.gammaWrapsV().size(); j++) {
                GammaWrap gamma = ilevel.gammaWrapsV().get(j);
                try {
                    // FLI is an index into levelWrapsV, which at this point holds only levels up
                    // to the current one. A gamma can therefore link only to this level or an
                    // earlier one; a later index throws and falls to the warning below.
                    LevelWrap flevel = this.levelWrapsV.get(gamma.FLI());
                    gamma.put("ELF", flevel.ES().toUpperCase());
                    gamma.put("DELF", flevel.DES());
                    gamma.put("JF", flevel.JPI());
                    gamma.put("ELI", ilevel.ES().toUpperCase());
                    gamma.put("DELI", ilevel.DES());
                    gamma.put("JI", ilevel.JPI());

                    // The contains check stops a gamma from being added twice to the same final
                    // level's feeding list.
                    if(!flevel.feedingGammasV().contains(gamma))
                        flevel.feedingGammasV().add(gamma);
                } catch(Exception e) {
                    // Any exception in the block lands here, so fields put before the failure stay
                    // set on the gamma.
                    this.writeMessageln("Warning: no final level for gamma="+gamma.ES()+" from level="+ilevel.ES());
                }
            }
        }
    } //end of updateENSDF()

    /**
     * The whole dataset in ENSDF format: header, unplaced records, each level, then the blank
     * end line.
     */
    public String printENSDF() {
        // With no header, only the records and the end line are returned.
        return (this.header==null ? "" : this.header.printENSDF()) + printRecords();
    }

    /**
     * The records of the dataset after its header, then the blank end line.
     */
    public String printRecords() {
        StringBuilder out = new StringBuilder();
        for(DecayWrap d : this.unpDecayWrapsV) out.append(d.printENSDF());
        for(DelayWrap d : this.unpDelayWrapsV) out.append(d.printENSDF());
        for(GammaWrap g : this.unpGammaWrapsV) out.append(g.printENSDF());
        for(LevelWrap lev : this.levelWrapsV) out.append(lev.printENSDF());
        // Output order is unplaced decays, unplaced delayed particles, unplaced gammas, then
        // levels with their own records; the final "\n" is the blank end line.
        return out.append("\n").toString();
    }

    /**
     * Write the ICC report to a file.
     * @param filepath the file to write the report
     * @param orderOption "GAMMA" to sort the gammas
     */
    public void writeICCReport(String filepath, String orderOption) {
        // The report is built before the file is opened, so it is built even when the file cannot
        // be opened.
        String report = this.printICCReport(orderOption);
        PrintWriter out = null;
        try{ out = new PrintWriter(new File(filepath));
        } catch(Exception e) {
            // Any exception from opening the file gives this same message, whatever its cause.
            this.writeMessageln("Error when writing ICC report: file does not exist: \n   "+filepath);
            return;
        }

        out.write(report);

        out.close();
    }

    /**
     * returns the ICC report as a String
     * @param orderOption "GAMMA" to sort the gammas
     */
    public String printICCReport(String orderOption) {
        String out = "";
        String dataStr = "";
        String temp = "";

        String title = "";
        String type = "";	//A: absolute; R: relative
        String ref = "";
        String shell = "";

        // Maps each ICC field key to the shell label printed in the report. Keys starting with "D"
        // are uncertainty keys and are skipped, and the label is the key without its first and
        // last characters.
        HashMap<String,String> nameMap = new HashMap<String,String>();
        for(String key : EnsdfConfig.iccFieldMap.keySet()) {
            if(key.startsWith("D")) continue;
            shell = key.substring(1, key.length()-1);
            nameMap.put(key, shell);
        }
        // Overrides the label derived above: "ECC" would give "C", but it is printed as "T".
        nameMap.put("ECC", "T");


        String option = orderOption.toUpperCase().trim();
        Vector<GammaWrap> gammasV = new Vector<GammaWrap>();
        gammasV.addAll(this.unpGammaWrapsV);
        for(int i=0; i<this.levelWrapsV.size(); i++) {
            gammasV.addAll(this.levelWrapsV.get(i).gammaWrapsV());
        }
        // Only "GAMMA" sorts the gammas. Any other option keeps unplaced gammas first, then the
        // gammas of each level in level order.
        if(option.equals("GAMMA")) Util.sortGammas(gammasV);



        title = String.format("%-20s    %-5s    %-10s  %-3s    %-4s\n",
                "# NsrKey", "Shell", "IccVal", "Unc", "Type");

        String EG,DEG,MUL;
        int count = 0;
        for(int i=0; i<gammasV.size(); i++) {
            GammaWrap gamma = gammasV.get(i);
            EG = gamma.get("EG");
            DEG = gamma.get("DEG");
            MUL = gamma.get("MUL");

            // A gamma without a multipolarity gets no report entry.
            if(MUL.isEmpty()) continue;

            String tempDataStr = "";
            String mark = "";
            String[] MULs;
            // A single mixed multipolarity such as "M1+E2" is reported as it stands. Anything
            // else, for example a pure "E2" or a comma list, is reported twice, once as M1+E2 and
            // once as E1+M2, with "*" appended to each reference.
            if(MUL.contains("+") && !MUL.contains(",") ) {
                MULs = new String[] {MUL};
            } else {
                //select M1+E2, E1+M2 for writing the ICC report
                MULs = new String[] {"M1+E2","E1+M2"};
                mark = "*";
            }

            dataStr = "";
            // HashMap iteration order is not defined, so the order of shell rows within a gamma
            // can vary between runs.
            for(String key : nameMap.keySet()) {
                Vector<String> multipleKeys = new Vector<String>();
                if(gamma.dataMap().containsKey(key) && !gamma.get(key).isEmpty()) {
                    multipleKeys.add(key);

                    //search multiple keys
                    for(int k=1; k<=20; k++) {
                        String name = key+"_"+k;
                        if(!gamma.dataMap().containsKey(name) ) break;
                        multipleKeys.add(name);
                    }

                    shell = nameMap.get(key);
                    SDS2XDX sx;
                    String s,ds;
                    for(String name : multipleKeys) {
                        s = gamma.get(name);
                        ds = gamma.get("D"+name);
                        ref = gamma.get(name+"_REF");
                        if(ref==null || ref.isEmpty()) {
                            ref = "Entry";
                        } else {
                            // A reference longer than 8 characters keeps only the part before its
                            // first comma; a comma at position 0 leaves it whole.
                            if(ref.length()>8) {
                                int n = ref.indexOf(",");
                                if(n>0) ref = ref.substring(0,n).trim();
                            }
                        }

                        // A value with no uncertainty gets s and ds recomputed through
                        // SDS2XDX.multiply with factors 1 and 0.2 and error limit 99, before the
                        // numeric check below.
                        if(ds.isEmpty()) {
                            sx = new SDS2XDX(s,ds);
                            sx.setErrorLimit(99);
                            sx = sx.multiply(1f, 0.2f);
                            s = sx.s();
                            ds = sx.ds();
                        }

                        // Rows whose uncertainty is not numeric after that step are left out of
                        // the report.
                        if(!Str.isNumeric(ds)) continue;

                        type = "A";
                        // A shell label containing "/" is a ratio, so it is typed R (relative);
                        // every other label is typed A (absolute).
                        if(shell.contains("/")) type = "R";

                        dataStr += String.format("%-20s    %-5s    %-10s  %-3s    %-4s\n",
                                ref+mark, shell, s, ds, type);
                    }
                }
            }
            // A second source of values: coefficients found in the gamma's comments, formatted by
            // the same rules as the fields above.
            HashMap<String,Vector<FindValue>> shellCCMap = Util.findCCsInComments(gamma);
            for(String name : shellCCMap.keySet()) {
                Vector<FindValue> fvs = shellCCMap.get(name);
                for(FindValue fv : fvs) {
                    shell = name;
                    String s = fv.s();
                    String ds = fv.ds();
                    ref = fv.ref();
                    SDS2XDX sx;

                    if(ref.isEmpty()) {
                        ref = "Entry";
                    } else if(ref.length()>8) {
                        int n = ref.indexOf(",");
                        if(n>0) ref = ref.substring(0,n).trim();
                    }

                    if(ds.isEmpty()) {
                        sx = new SDS2XDX(s,ds);
                        sx.setErrorLimit(99);
                        sx = sx.multiply(1f,0.2f);
                        s = sx.s();
                        ds = sx.ds();
                    }

                    if(!Str.isNumeric(ds)) continue;

                    type = "A";
                    if(shell.contains("/")) type = "R";

                    dataStr += String.format("%-20s    %-5s    %-10s  %-3s    %-4s\n",
                            ref+mark, shell, s, ds, type);
                }
            }
            // Only gammas with at least one data row produce output. Each multipolarity in MULs
            // gives one block: the first 65 characters of the record line, a line with prefix,
            // energy and uncertainty, a line with the multipolarity, then the header row and the
            // data rows.
            if(dataStr.length()>0) {
                dataStr = title + dataStr;
                for(int j=0; j<MULs.length; j++) {
                    // Needs a record line of at least 65 characters, or substring throws.
                    temp = gamma.printRecordLine().substring(0,65)+"\n";
                    temp += String.format("%5s %10s   %2s\n", this.NUCIDPrefix, EG, DEG);
                    temp += String.format("%8s   0    1\n",MULs[j]);

                    tempDataStr = temp + dataStr;
                    // count runs across all gammas, so every block except the first is preceded by
                    // the "*NEW" separator line.
                    if(count>0) 
                            tempDataStr = "*NEW--------------------------------------------------------------\n"+tempDataStr;
                    out += tempDataStr;
                    count++;
                }
            }
        }//end loop over gammas

        return out;
    }

    /**
     * returns a vector of SDS class, given name of column
     * @param name e.g., T, B, G, LI, LF etc.
     */
    public Vector<SDS> getSDSV(String name, String orderOption, boolean skipEmptyField) {
        Vector<SDS> out= new Vector<SDS>();

        try{
            name = name.trim().toUpperCase();
            // An empty or blank name gives an empty vector.
            if(name.isEmpty()) return out;

            //set unit name if the field is a physical quantity with unit
            String unitName = "";
            // Picks the field that holds the unit: for example "WIDTHG" reads "WIDTHG_UNIT", and
            // "T" reads "TU"; every other column has no unit.
            if(name.startsWith("WIDTH")) unitName = name+"_UNIT";
            else if(name.equals("T")) unitName = "TU";

            String opt = orderOption.toUpperCase().trim();

            Vector<ENSDFRecord> recordsV = new Vector<ENSDFRecord>();
            // The first matching column kind picks the records; a name that matches no kind yields
            // an empty result.
            if(EnsdfConfig.isLevelColumn(name)) {
                recordsV.addAll(this.levelWrapsV);
            } else if(EnsdfConfig.isGammaColumn(name)) {
                // An option starting with "L" keeps level order, with unplaced gammas first. Any
                // other option takes gammaWrapsV and sorts it with Util.sortEntries.
                if(opt.startsWith("L")) {
                    //order by level
                    recordsV.addAll(this.unpGammaWrapsV);
                    for(LevelWrap levWrap : this.levelWrapsV)
                        recordsV.addAll(levWrap.gammaWrapsV());
                } else {
                    recordsV.addAll(this.gammaWrapsV);
                    Util.sortEntries(recordsV);
                }
            } else if(EnsdfConfig.isDecayColumn(name)) {
                recordsV.addAll(this.unpDecayWrapsV);
                for(LevelWrap levWrap : this.levelWrapsV)
                    recordsV.addAll(levWrap.decayWrapsV());
                if(!opt.startsWith("L")) {
                    Util.sortEntries(recordsV);
                }
            } else if(EnsdfConfig.isDelayColumn(name)) {
                recordsV.addAll(this.unpDelayWrapsV);
                for(LevelWrap levWrap : this.levelWrapsV)
                    recordsV.addAll(levWrap.delayWrapsV());
                if(!opt.startsWith("L")) {
                    Util.sortEntries(recordsV);
                }
            }

            if(recordsV.isEmpty()) return out;

            UnitFunction getUnit = null;
            // The lambda needs an effectively final copy, because unitName is reassigned above.
            String unitName1 = unitName;
            // The unit lookup is chosen once, so the loop calls it without testing each record.
            if(unitName.isEmpty()) getUnit = (rec1) -> "";
            else getUnit = (rec1) -> rec1.get(unitName1);

            String s = "";
            String ds = "";
            String unit = "";
            SDS sds;
            for(ENSDFRecord rec : recordsV) {
                s = rec.get(name);
                ds = rec.get("D"+name);

                unit = getUnit.getUnit(rec);

                sds = new SDS(s,ds,unit);
                // Empty values are dropped only when skipEmptyField is set; otherwise they stay as
                // placeholders, one per record.
                if( sds.isEmpty() && skipEmptyField) continue;

                out.add(sds);
            }
        } catch(Exception e) {
        }
        // Any exception above is swallowed, so the caller gets whatever was collected before it.
        return out;
    } //end of getSDSV()

    /**
     * returns a vector of SDS entries, given name of column
     * @param name e.g., T, B, G, LI, LF etc.
     */
    public Vector<String> getEntriesV(String name, String orderOption, boolean skipEmptyField) {
        Vector<String> out= new Vector<String>();
        try{
            Vector<SDS> sdsV = this.getSDSV(name, orderOption, skipEmptyField);
            for(SDS sds : sdsV) {
                out.add(sds.sds());
            }
        } catch(Exception e) {
        }
        return out;
    }

    /**
     * returns a Vector of values (one value per record), given name of column
     */
    public Vector<String> getValuesV(String name, String orderOption, boolean skipEmptyField) {
        Vector<String> out= new Vector<String>();
        try{
            Vector<SDS> sdsV = this.getSDSV(name, orderOption, skipEmptyField);
            for(SDS sds : sdsV) {
                out.add(sds.s());
            }
        } catch(Exception e) {
        }
        return out;
    }

    /**
     * Return an array of uncertainties from the column.
     * @param name e.g., T, B, G, LI, LF
     */
    public Vector<String> getUncertaintisV(String name, String orderOption, boolean skipEmptyField) {
        Vector<String> out= new Vector<String>();
        try{
        // An uncertainty column name such as "DRI" is turned into its value column "RI", and the
        // ds of each entry is returned.
        if(EnsdfConfig.isUncertaintyColumn(name) && name.startsWith("D")) {
            name = name.substring(1);
        }
        Vector<SDS> sdsV = this.getSDSV(name, orderOption, skipEmptyField);
        for(SDS sds : sdsV) {
            out.add(sds.ds());
        }
        } catch(Exception e) {
        }
        return out;
    }

    public String DSID() { return this.dsid; }
    public Header header() { return this.header; }
    public String decayType() { return this.decayType; }
    public String delayType() { return this.delayType; }
    public boolean hasGamma() { return this.hasGamma; }
    public boolean hasBand() { return this.hasBand; }
    public int nBands() { return this.nBands; }

    public void setDSID(String s) { this.dsid = s; }
    public void setHeader(Header h) { this.header = h; }
    public void setDecayType(String s) { this.decayType = s;}
    public void setDelayType(String s) { this.delayType = s;}

    public String NUCID() { return this.NUCID; }
    public String NUCIDPrefix() { return this.NUCIDPrefix; }
    /**
     * setNUCID derives the prefix through Util.makeNUCIDPrefix; setNUCIDPrefix works the other
     * way, setting NUCID to the trimmed prefix.
     */
    public void setNUCID(String s) {
        this.NUCID = s;
        this.NUCIDPrefix = Util.makeNUCIDPrefix(s);
    }
    public void setNUCIDPrefix(String s) {
        this.NUCIDPrefix = s;
        this.NUCID = s.trim();
    }

    /**
     * These getters return the live vectors, so changes made by callers alter this wrapper's
     * records and later output.
     */
    public Vector<LevelWrap> levelWrapsV() { return this.levelWrapsV; }

    public Vector<GammaWrap> gammaWrapsV() { return this.gammaWrapsV; }
    public Vector<GammaWrap> unpGammaWrapsV() { return this.unpGammaWrapsV; }

    public Vector<DecayWrap> unpDecayWrapsV() { return this.unpDecayWrapsV; }
    public Vector<DelayWrap> unpDelayWrapsV() { return this.unpDelayWrapsV; }


    public void clearMessage() { this.message = ""; }
    public String getMessage() { return this.message; }
    public void writeMessage(String msg) { message += msg; }
    public void writeMessageln(String msg) { message += msg+"\n"; }

    //user-defined interface
    private interface UnitFunction {
        String getUnit(ENSDFRecord rec);
    }
}
