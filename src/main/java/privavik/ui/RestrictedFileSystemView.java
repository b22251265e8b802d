package privavik.ui;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

/**
 * A plain file system view for the file choosers when the platform's default one cannot be
 * built.
 */
public class RestrictedFileSystemView extends FileSystemView {
	
	public File createNewFolder(File containingDir) throws IOException {
		File folder = new File(containingDir, "NewFolder");
		// Tries NewFolder, then NewFolder1, NewFolder2 and so on until a name is free; if mkdir
		// still fails, an IOException is thrown.
		for (int i = 1; folder.exists(); i++) folder = new File(containingDir, "NewFolder" + i);
		if (!folder.mkdir()) throw new IOException("Cannot create folder " + folder);
		return folder;
	}
	
	public File[] getRoots() {
		return File.listRoots();
	}
	
	public File getHomeDirectory() {
		return new File(System.getProperty("user.home"));
	}
	
	public File getDefaultDirectory() {
		return getHomeDirectory();
	}
}
