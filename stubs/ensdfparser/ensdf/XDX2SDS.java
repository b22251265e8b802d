package ensdfparser.ensdf;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Stand-in for the ensdfparser library (stubs/): turns a value and its absolute uncertainty into
 * ENSDF strings, the uncertainty in units of the value's last digit and at most errorLimit.
 */
public class XDX2SDS {
    static double expFormatLimitSmallNumber = 1e-3;

    private String s = "", ds = "";

    public XDX2SDS(double x, double dx, int errorLimit) {
        this(x, dx, dx, errorLimit);
    }

    /** An asymmetric uncertainty (+dxu-dxl) is printed as "+u-l" when the two differ. */
    public XDX2SDS(double x, double dxu, double dxl, int errorLimit) {
        if (errorLimit < 1) errorLimit = 35;
        // a value that came from a float is read with the float's own digits
        BigDecimal v = x == (float) x ? new BigDecimal(Float.toString((float) x)) : BigDecimal.valueOf(x);
        int exp = 0;
        if (x != 0 && Math.abs(x) < expFormatLimitSmallNumber)
            exp = (int) Math.floor(Math.log10(Math.abs(x)));
        v = v.movePointLeft(exp);
        double scale = Math.pow(10, -exp);
        dxu *= scale;
        dxl *= scale;
        double dx = Math.min(dxu, dxl) > 0 ? Math.min(dxu, dxl) : Math.max(dxu, dxl);
        String e = exp == 0 ? "" : "E" + exp;
        if (dx <= 0 || Double.isNaN(dx) || Double.isInfinite(dx)) {
            s = v.round(new MathContext(5)).stripTrailingZeros().toPlainString() + e;
            return;
        }
        int k = (int) Math.floor(Math.log10(dx)) - 1;
        while (Math.round(dx / Math.pow(10, k)) > errorLimit) k++;
        long du = Math.round(dxu / Math.pow(10, k)), dl = Math.round(dxl / Math.pow(10, k));
        // above the units digit the value is written with an exponent: 2700(1300) is "27E2 13"
        if (k > 0) s = v.movePointLeft(k).setScale(0, RoundingMode.HALF_UP).toPlainString() + "E" + (k + exp);
        else s = v.setScale(-k, RoundingMode.HALF_UP).toPlainString() + e;
        ds = du == dl ? String.valueOf(du) : "+" + du + "-" + dl;
    }

    public String s() { return s; }

    public String ds() { return ds; }
}
