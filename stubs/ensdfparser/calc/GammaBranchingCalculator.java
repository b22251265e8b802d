package ensdfparser.calc;

import ensdfparser.ensdf.SDS2XDX;

/**
 * Stand-in for the ensdfparser library (stubs/): photon branching from one level,
 * %BR(i) = 100 RI(i) / sum_j RI(j)(1+CC(j)), with the uncertainties propagated through the
 * partial derivatives of that ratio.
 */
public class GammaBranchingCalculator {
    public static SDS2XDX[] calculateBranchingRatios(SDS2XDX[] ri, SDS2XDX[] cc) {
        int n = ri.length;
        double total = 0;
        for (int j = 0; j < n; j++)
            total += ri[j].xf() * (1 + cc[j].xf());
        SDS2XDX[] out = new SDS2XDX[n];
        for (int i = 0; i < n; i++) {
            double r = ri[i].xf(), var = 0;
            for (int j = 0; j < n; j++) {
                double t = 1 + cc[j].xf();
                double dRj = ((i == j ? total : 0) - r * t) / (total * total);
                double dCj = -r * ri[j].xf() / (total * total);
                var += Math.pow(dRj * ri[j].dxf(), 2) + Math.pow(dCj * cc[j].dxf(), 2);
            }
            double d = 100 * Math.sqrt(var);
            out[i] = SDS2XDX.of(100 * r / total, d, d, ri[i].errorLimit());
        }
        return out;
    }
}
