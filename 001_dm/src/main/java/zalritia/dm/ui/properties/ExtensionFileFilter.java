/*
 * Filters a file chooser's list by file extension, comparing names without regard to case.
 */
package zalritia.dm.ui.properties;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** File chooser filter showing folders and the files with one of the given extensions. */
public class ExtensionFileFilter extends FileFilter {

	private final String description;
	private final String[] extensions;

	public ExtensionFileFilter(String description, String[] extensions) {
		this.description = description;
		this.extensions = extensions;
	}

	@Override
	public boolean accept(File file) {
		// Folders always pass so the user can browse into them.
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName().toLowerCase();
		for (String extension : extensions) {
			// The dot is added here, so extensions are given without it; for example "PNG" accepts
			// photo.png but not photopng.
			if (name.endsWith("." + extension.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
