package ensdfparser.ensdf;

import java.math.BigDecimal;
import java.math.MathContext;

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
        int exp = 0;
        if (x != 0 && Math.abs(x) < expFormatLimitSmallNumber)
            exp = (int) Math.floor(Math.log10(Math.abs(x)));
        double scale = Math.pow(10, -exp);
        x *= scale;
        dxu *= scale;
        dxl *= scale;
        double dx = Math.min(dxu, dxl) > 0 ? Math.min(dxu, dxl) : Math.max(dxu, dxl);
        if (dx <= 0 || Double.isNaN(dx) || Double.isInfinite(dx)) {
            s = new BigDecimal(x).round(new MathContext(5)).stripTrailingZeros().toPlainString();
            if (exp != 0) s += "E" + exp;
            return;
        }
        int k = (int) Math.floor(Math.log10(dx)) - 1;
        while (Math.round(dx / Math.pow(10, k)) > errorLimit) k++;
        long du = Math.round(dxu / Math.pow(10, k)), dl = Math.round(dxl / Math.pow(10, k));
        BigDecimal v = new BigDecimal(x).setScale(-k, java.math.RoundingMode.HALF_UP);
        if (k > 0) v = v.setScale(0, java.math.RoundingMode.HALF_UP);
        s = v.toPlainString();
        if (exp != 0) s += "E" + exp;
        ds = du == dl ? String.valueOf(du) : "+" + du + "-" + dl;
    }

    public String s() { return s; }

    public String ds() { return ds; }
}
