/*
 * Unit tests of printing one record and of copying control settings. Each test builds a GammaWrap,
 * LevelWrap or DataControl and sets fields by name, then checks fixed 80-column positions in the
 * printed lines, including overflow onto continuation lines.
 */
package privavik.ensdf;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ENSDFRecordTest {

    @Test
    void fullWidthValueKeepsItsUncertaintyInItsOwnColumns() {
        GammaWrap g = new GammaWrap("60Ni");
        g.put("EG", "100.0");
        g.put("RI", "0.012345");
        g.put("DRI", "5");
        g.put("MUL", "E2");
        // printRecordLine may return several lines joined by "\n", and only the first, the primary
        // record, is checked here. 0-based substring(21,29) is ENSDF columns 22-29 (RI), 29-31 is
        // DRI, and 31-41 is the multipolarity field.
        String line = g.printRecordLine().split("\n")[0];
        assertEquals(80, line.length());
        assertEquals("0.012345", line.substring(21, 29));
        assertEquals(" 5", line.substring(29, 31));
        assertEquals("E2", line.substring(31, 41).trim());
    }

    @Test
    void gammaWithTwoFlagsKeepsBothAcrossPrints() {
        GammaWrap g = new GammaWrap("60Ni");
        g.put("EG", "100.0");
        g.put("GFLAG", "AB");
        // The first print is thrown away, so the second must still hold both flags: printing must
        // not use up the GFLAG value.
        g.printRecordLine();
        String[] lines = g.printRecordLine().split("\n");
        // Column 77 takes only the first flag, and the second goes onto an F continuation record.
        assertEquals("A", lines[0].substring(76, 77));
        assertEquals(" 60NIF G FLAG=B", lines[1]);
    }

    @Test
    void errorLimitIsCopiedAsAnUpdatedField() {
        DataControl c = new DataControl();
        c.setErrorLimit(99);
        DataControl c1 = new DataControl();
        c1.copyUpdatedFieldsFrom(c);
        assertEquals(99, c1.errorLimit());
    }

    @Test
    void tooLongValueGoesToContinuationLine() {
        GammaWrap g = new GammaWrap("60Ni");
        g.put("EG", "1234.567890123");
        g.put("DEG", "5");
        String[] lines = g.printRecordLine().split("\n");
        // The energy is too long for its 10-column field, so the field stays blank and the value
        // with its uncertainty goes on a "2 G" continuation line.
        assertEquals("", lines[0].substring(9, 21).trim());
        assertEquals(" 60NI2 G E=1234.567890123 5", lines[1]);
    }

    @Test
    void shortHalfLifeMovesToNextSmallerUnit() {
        LevelWrap lev = new LevelWrap("60Ni");
        lev.put("EL", "100");
        lev.put("T", "0.05");
        lev.put("DT", "1");
        lev.put("TU", "S");
        String line = lev.printRecordLine();
        // 0.05 S with uncertainty 1 is rewritten as 50 MS, and the uncertainty scales by the same
        // factor to 10.
        assertEquals("50 MS", line.substring(39, 49).trim());
        assertEquals("10", line.substring(49, 55).trim());
    }
}
