/*
 * Tests of XLS2ENS column operations on single GammaWrap records: constant arithmetic with
 * uncertainty propagation, recoil correction of EG, expressions that use other fields of the
 * record, and records that must be left unchanged. gamma builds a record from name/value pairs,
 * and assertField checks a field together with its D-prefixed uncertainty.
 */
package privavik.xls2ens;

import static org.junit.jupiter.api.Assertions.*;

import privavik.ensdf.GammaWrap;

import org.junit.jupiter.api.Test;

class ColumnOperationTest {
    final XLS2ENS x2e = new XLS2ENS();

    static GammaWrap gamma(String... fields) {
        GammaWrap g = new GammaWrap("60Ni");
        // Arguments alternate between field name and value.
        for (int i = 0; i < fields.length; i += 2) g.put(fields[i], fields[i + 1]);
        return g;
    }

    void assertField(GammaWrap g, String name, String s, String ds) {
        assertEquals(s, g.get(name));
        assertEquals(ds, g.get("D" + name));
    }

    @Test
    void constantOperationsPropagateUncertainty() {
        GammaWrap g = gamma("EG", "1000.0", "DEG", "5");
        x2e.doSingleRecordOperation(new ColumnOperation("EG", "ADD", new String[] {"1.2", "3"}), g);
        // 1000.0(5) + 1.2(3) = 1001.2, with uncertainty sqrt(5²+3²) = 5.8, which rounds to 6.
        assertField(g, "EG", "1001.2", "6");

        // the sequential parser of the operation tool spells subtraction SUBSTRACT
        g = gamma("EG", "1000.0", "DEG", "5");
        x2e.doSingleRecordOperation(new ColumnOperation("EG", "SUBSTRACT", new String[] {"0.2", "1"}), g);
        // 1000.0(5) - 0.2(1) = 999.8, with sqrt(5²+1²) = 5.1, which rounds to 5.
        assertField(g, "EG", "999.8", "5");

        g = gamma("RI", "100", "DRI", "3");
        x2e.doSingleRecordOperation(new ColumnOperation("RI", "EXTRAUNC(%)", new String[] {"4"}), g);
        // 3 on 100 is 3%; adding 4% in quadrature gives 5%, which is 5.
        assertField(g, "RI", "100", "5");
    }

    @Test
    void deRecoilOfEG() {
        GammaWrap g = gamma("EG", "1332.492", "DEG", "4");
        x2e.doColumnOperation(new ColumnOperation("EG", "DECORR", (ensdfparser.ensdf.SDS2XDX) null),
                new java.util.Vector<GammaWrap>(java.util.List.of(g)));
        // The result matches subtracting the recoil energy E²/(2Mc²) for A=60: 1332.492² /
        // (2·60·931494) is about 0.016 keV, giving 1332.476.
        assertField(g, "EG", "1332.476", "4");
    }

    @Test
    void expressionWithRecordFieldMovedToAnotherField() {
        GammaWrap g = gamma("RI", "10.0", "DRI", "5", "CC", "0.20", "DCC", "15");
        ColumnOperation op = new ColumnOperation("RI", "", "*(1+CC)");
        op.moveToColumnName = "TI";
        x2e.doSingleRecordOperation(op, g);
        // 10.0(5)·(1+0.20(15)) is 10.0·1.20 = 12.0. The relative uncertainties are 5% and
        // 0.15/1.20 = 12.5%, and sqrt(5²+12.5²) = 13.5% of 12.0 gives 1.6, written as 16 in the
        // last digit. The result goes to TI and RI is left as it was.
        assertField(g, "TI", "12.0", "16");
        assertField(g, "RI", "10.0", "5");
    }

    @Test
    void recordsWithoutUsableValueAreLeftAlone() {
        GammaWrap marked = gamma("RI", "10", "DRI", "1");
        marked.setMark("NO");
        GammaWrap text = gamma("RI", "(10)", "DRI", "1");
        GammaWrap noCC = gamma("RI", "10", "DRI", "1");
        // A record marked NO and a record whose value is the non-numeric "(10)" must both come out
        // unchanged.
        for (GammaWrap g : new GammaWrap[] {marked, text}) {
            x2e.doSingleRecordOperation(new ColumnOperation("RI", "MULTIPLY", new String[] {"2"}), g);
            assertField(g, "RI", g == text ? "(10)" : "10", "1");
        }
        // substring(5) drops the "EXPR:" prefix, leaving R*CC. The record has no CC field, so the
        // expression cannot be evaluated, the record stays as it was and a message is recorded.
        x2e.doSingleRecordOperation(new ColumnOperation("RI", "", "EXPR:R*CC".substring(5)), noCC);
        assertField(noCC, "RI", "10", "1");
        assertTrue(x2e.getMessage().contains("cannot evaluate R*CC"));
    }
}
