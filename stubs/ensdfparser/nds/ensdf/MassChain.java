package ensdfparser.nds.ensdf;

import ensdfparser.ensdf.ENSDF;
import ensdfparser.nds.util.Str;

import java.io.File;
import java.util.Vector;

/**
 * Stand-in for the ensdfparser library (stubs/): the datasets of an ENSDF file, which blank lines
 * separate.
 */
public class MassChain {
    private Vector<ENSDF> ensdfsV = new Vector<ENSDF>();

    public void load(File f) throws Exception {
        Vector<String> block = new Vector<String>();
        Vector<String> lines = Str.readFile(f);
        lines.add("");
        for (String l : lines) {
            if (!l.trim().isEmpty()) {
                block.add(l);
                continue;
            }
            if (block.isEmpty()) continue;
            ENSDF ens = new ENSDF();
            ens.setValues(block);
            ensdfsV.add(ens);
            block = new Vector<String>();
        }
    }

    public int nENSDF() { return ensdfsV.size(); }

    public ENSDF getENSDF(int i) { return ensdfsV.get(i); }
}
