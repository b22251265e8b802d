package privavik.ensdf;

import ensdfparser.ensdf.XDX2SDS;
import ensdfparser.nds.util.Str;

import java.util.Vector;

/**
 * Assigns uncertainties to gamma intensities using a set of DRI rules.
 */
public class GammaDRIEstimator {
    Vector<DRIRule> DRIRules = new Vector<DRIRule>();
    private String DRIRuleType = "";
    private boolean resetAllDRI = false;

    public interface DRIFunc { //user-defined interface
        float v(float ri);
    }

    public GammaDRIEstimator() {
    }

    /**
     * usage: (1) new Vector&lt;DRIRule&gt;(); (2) new Vector&lt;&gt;();
     */
    public GammaDRIEstimator(Vector<DRIRule> DRIRules, boolean resetAllDRI) {
        // A null rule vector is caught here and leaves the rule set empty.
        try {
            this.DRIRules.addAll(DRIRules);
            this.resetAllDRI = resetAllDRI;
        } catch(Exception e) {
        }
    }

    /**
     * Apply the DRI rule to the ensdfWrap.
     * The DRI is set only for a numerical RI whose DRI field is empty,
     * or, when resetAllDRI is on, whose DRI field contains no letters.
     */
    public void applyDRIRules(ENSDFWrap ensdfWrap) {
        applyDRIRules(ensdfWrap, this.DRIRules);
    }

    /**
     * Apply the DRI rule to the ensdfWrap.
     */
    public void applyDRIRules(ENSDFWrap ensdfWrap, Vector<DRIRule> DRIRules) {
        String is = "";	//intensity string
        String dis = "";	//uncertainty string
        float ri = -1f;
        float dri = -1f;
        if (DRIRules.isEmpty()) return;
        GammaDRIEstimator estimator = new GammaDRIEstimator(DRIRules, resetAllDRI);

        for (GammaWrap gam : ensdfWrap.gammaWrapsV()) {
            is = gam.RIS();
            dis = gam.DRIS();
            if(!Str.isNumeric(is)) {
                continue;
            }

            // A DRI made only of letters is never replaced, even when resetAllDRI is set.
            if(Str.isLetters(dis)) continue;

            // An existing numeric DRI is replaced only when resetAllDRI is set.
            if(dis.length()>0 && !resetAllDRI) continue;

            ri = -1f;
            dri = -1f;

            try {
                ri = Float.valueOf(is);
                if (ri <= 0) continue;
            } catch (NumberFormatException e) { }

            // The rule gives a percentage, so RI=50 with a 10% rule gives DRI=5. No matching rule
            // makes dri negative, and the gamma is left unchanged.
            dri = ri * estimator.eval(ri) / 100f;

            if (dri > 0) {
                XDX2SDS x2s = new XDX2SDS(ri, dri, 35);
                String s = x2s.s();
                String ds = x2s.ds();
                // A longer s means formatting added digits to RI. Each extra character divides the
                // limit by 10: n=1 gives 35/10=3, plus 1, so 4; n=2 gives 0, which becomes 9.
                if(s.length()>is.length()) {
                    int n = s.length()-is.length();

                    //decrease the error limit if a higher precision is required
                    int errorLimit = (int)(35.0/Math.pow(10.0, n));
                    if(errorLimit==0) errorLimit = 9;
                    else errorLimit++;

                    x2s = new XDX2SDS(ri,dri,errorLimit);
                    s = x2s.s();
                    ds = x2s.ds();
                }

                // RI is overwritten as well, with the value reformatted to match DRI.
                gam.put("RI", s);
                gam.put("DRI", ds);
            }
        }
    } //end applyDRIRules


    /**
     * Evaluates the percentage of DRI by a RI value.
     * @return percentage of DRI; -1 when no rule matches or any exception occurs.
     */
    public float eval(float ri) {
        try {
            if(ri<=0) return -1f;

            // Rules are tried in order and the first match wins. A RANGE rule covers lowerRI <= ri
            // < upperRI and needs a positive percentage.
            for(int j=0; j<DRIRules.size(); j++) {
                DRIRule rule = DRIRules.get(j);
                if(!rule.isGood()) continue;

                if(rule.type().equals("RANGE")) {
                    if(rule.lowerRI()<=ri && ri<rule.upperRI() && rule.percentDRI()>0) {
                        return rule.percentDRI();		//found a match!
                    }

                } else if(rule.type().equals("FUNCTION")) {
                    if(rule.func()==null) continue;
                    // A FUNCTION rule with a function matches every positive RI, so rules after it
                    // are never reached.
                    return rule.percentDRI(ri);		//found a match!

                }
            }
            return -1f;
        } catch(Exception e) { }
        return -1f;
    }

    /**
     * Gets the DRI rules of this class.
     */
    public Vector<DRIRule> DRIRules() {
        return this.DRIRules;
    }

    /**
     * Sets the DRIRule type: FUNCTION or RANGE
     */
    public void setDRIRuleType(String t) {
        // Only stored. eval() reads each rule's own type instead.
        this.DRIRuleType = t;
    }

    /**
     * Gets the DRIRule type.
     */
    public String getDRIRuleType() {
        return this.DRIRuleType;
    }

    /**
     * Gets the option for overwriting DRIs.
     */
    public boolean isResetAllDRI() {
        return this.resetAllDRI;
    }

    /**
     * Sets the option for overwriting DRIs.
     */
    public void setIsResetAllDRI(boolean b) {
        this.resetAllDRI = b;
    }

    /**
     * Prints out all rules used to assign uncertainties.
     * @return a String listing the rules
     */
    public String printDRIRules() {
        String msg = "";
        if(this.DRIRules.size()>0) {
            if(resetAllDRI) msg += "\nRules for assigning uncertainties to ALL gamma intensities:\n";
            else msg += "\nRules for assigning uncertainties to gamma intensities WITHOUT uncertainy:\n";

            // The output format follows the first rule: a positive upperRI lists every rule as a
            // range, otherwise one line is printed if it has a function.
            if(DRIRules.get(0).upperRI()>0) {
                for(int i=0; i<DRIRules.size(); i++) {
                    DRIRule rule = DRIRules.get(i);
                    msg += String.format("   Rule %d: %5.1f <= RI < %-5.1f, uncertainty=%.2f\n",
                            i,rule.lowerRI(),rule.upperRI(),rule.percentDRI() );
                }
            } else {
                if(DRIRules.get(0).func()!=null)
                    msg += String.format("   Rule: uncertainty is estimated using a default function\n");
            }
        }
        return msg;
    }
}
