package privavik.main;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;

/**
 * The saved settings: the output folder and the folder of the last opened file, kept in a small
 * file in the user's home folder.
 */
public class Setup {
	private static final File file = new File(System.getProperty("user.home"), ".privavik.properties");
	
	public static String outdir = System.getProperty("user.dir");
	public static String filedir = null;
	
	static {
		Properties p = new Properties();
		// A missing or unreadable file leaves the defaults: outdir is the working folder and
		// filedir is null.
		try (FileReader in = new FileReader(file)) {
			p.load(in);
			outdir = p.getProperty("outdir", outdir);
			filedir = p.getProperty("filedir", filedir);
		} catch (Exception e) {
		}
	}
	
	public static void save(){
		Properties p = new Properties();
		p.setProperty("outdir", outdir);
		// Properties cannot hold a null value, so filedir is left out until it is set.
		if (filedir!=null) p.setProperty("filedir", filedir);
		try (FileWriter out = new FileWriter(file)) {
			p.store(out, "PrivaVik settings");
		} catch (Exception e) {
			// A failure to save is only printed; the settings stay in memory.
			System.out.println("Cannot save settings to " + file + ": " + e.getMessage());
		}
	}
}
