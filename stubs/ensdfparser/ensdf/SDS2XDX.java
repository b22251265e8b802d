package ensdfparser.ensdf;

/**
 * Stand-in for the ensdfparser library (stubs/): a value with its uncertainty, read from ENSDF
 * strings ("1.23" with "4" is 1.23 +- 0.04; "+4-3" asymmetric; LT, GT, LE, GE, AP, CA, SY kept as
 * they are) and printed back with an uncertainty limit. Arithmetic propagates the uncertainty by
 * Taylor's rule, or by the max/min of the bounds when that default is chosen and a relative
 * uncertainty passes 10%.
 */
public class SDS2XDX {
    private static boolean isUseMaxMinEPByDefault = false;

    private String s = "", ds = "";
    private double x = 0, dxu = 0, dxl = 0;
    private int errorLimit = 35;
    private boolean isNumericUnc = true;

    public SDS2XDX() {
    }

    public SDS2XDX(String s, String ds) {
        setValues(s, ds);
    }

    public SDS2XDX(String s, String ds, int errorLimit) {
        this(s, ds);
        this.errorLimit = errorLimit;
    }

    public static SDS2XDX of(double x, double dxu, double dxl, int errorLimit) {
        SDS2XDX r = new SDS2XDX();
        r.x = x;
        r.dxu = dxu;
        r.dxl = dxl;
        r.errorLimit = errorLimit;
        r.format();
        return r;
    }

    public static void setIsUseMaxMinEPByDefault(boolean b) { isUseMaxMinEPByDefault = b; }

    public static void setIsUseNormEPByDefault(boolean b) { isUseMaxMinEPByDefault = !b; }

    public static void setExpFormatLimitSmallNumber(double d) { XDX2SDS.expFormatLimitSmallNumber = d; }

    public void setValues(String s, String ds) {
        this.s = s == null ? "" : s.trim();
        this.ds = ds == null ? "" : ds.trim();
        x = 0;
        dxu = dxl = 0;
        String v = this.s.replace("(", "").replace(")", "");
        try {
            x = Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return;
        }
        String u = this.ds;
        isNumericUnc = u.isEmpty() || u.matches("\\d+|\\+\\d+-\\d+|-\\d+\\+\\d+");
        if (u.isEmpty() || !isNumericUnc) return;
        String mantissa = v.toUpperCase().split("E")[0];
        int exp = v.toUpperCase().contains("E") ? Integer.parseInt(v.toUpperCase().split("E")[1].replace("+", "")) : 0;
        int dot = mantissa.indexOf('.');
        int decimals = dot < 0 ? 0 : mantissa.length() - dot - 1;
        double unit = Math.pow(10, exp - decimals);
        if (u.matches("\\d+")) {
            dxu = dxl = Integer.parseInt(u) * unit;
        } else {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\+(\\d+)").matcher(u);
            java.util.regex.Matcher n = java.util.regex.Pattern.compile("-(\\d+)").matcher(u);
            if (m.find()) dxu = Integer.parseInt(m.group(1)) * unit;
            if (n.find()) dxl = Integer.parseInt(n.group(1)) * unit;
        }
    }

    public void setErrorLimit(int n) {
        errorLimit = n;
        if (isNumeric() && isNumericUnc && !ds.isEmpty()) format();
    }

    private boolean isNumeric() {
        try {
            Double.parseDouble(s.replace("(", "").replace(")", ""));
            return true;
        } catch (NumberFormatException e) {
            return s.isEmpty();
        }
    }

    private void format() {
        XDX2SDS x2s = new XDX2SDS(x, dxu, dxl, errorLimit);
        s = x2s.s();
        ds = isNumericUnc ? x2s.ds() : ds;
    }

    private double dx() { return (dxu + dxl) / 2; }

    public int errorLimit() { return errorLimit; }

    public String s() { return s; }

    public String ds() { return ds; }

    public float xf() { return (float) x; }

    public float dxf() { return (float) dx(); }

    public SDS2XDX add(String s, String ds) {
        SDS2XDX o = new SDS2XDX(s, ds);
        return combine(o, x + o.x, Math.hypot(dx(), o.dx()), 0);
    }

    public SDS2XDX divided(String s, String ds) {
        SDS2XDX o = new SDS2XDX(s, ds);
        return combine(o, x / o.x, Math.abs(x / o.x) * Math.hypot(rel(), o.rel()), 3);
    }

    public SDS2XDX multiply(double y, double dy) {
        SDS2XDX o = of(y, dy, dy, errorLimit);
        return combine(o, x * y, Math.abs(x * y) * Math.hypot(rel(), o.rel()), 2);
    }

    public SDS2XDX multiply(String factor) {
        double f = Double.parseDouble(factor.trim());
        return of(x * f, Math.abs(dxu * f), Math.abs(dxl * f), errorLimit).keepUnc(this);
    }

    private double rel() { return x == 0 ? 0 : dx() / Math.abs(x); }

    /** op: 0 add, 2 multiply, 3 divide; the bounds are used for max/min propagation. */
    private SDS2XDX combine(SDS2XDX o, double v, double dv, int op) {
        if (isUseMaxMinEPByDefault && op > 0 && (rel() > 0.1 || o.rel() > 0.1)) {
            double hi = -Double.MAX_VALUE, lo = Double.MAX_VALUE;
            for (double a : new double[] {x - dxl, x + dxu})
                for (double b : new double[] {o.x - o.dxl, o.x + o.dxu}) {
                    double r = op == 2 ? a * b : a / b;
                    hi = Math.max(hi, r);
                    lo = Math.min(lo, r);
                }
            return of(v, Math.max(hi - v, 0), Math.max(v - lo, 0), errorLimit).keepUnc(this);
        }
        return of(v, dv, dv, errorLimit).keepUnc(this);
    }

    /** A non-numeric uncertainty (LT, AP, ...) of the source stays on the result. */
    private SDS2XDX keepUnc(SDS2XDX src) {
        if (!src.isNumericUnc) {
            isNumericUnc = false;
            ds = src.ds;
        } else if (src.ds.isEmpty() && dxu == 0 && dxl == 0) {
            ds = "";
        }
        return this;
    }

    @Override
    public String toString() {
        return ds.isEmpty() ? s : s + "(" + ds + ")";
    }
}
