package zalritia.dm.ui;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

public class MainTest extends TestCase {

	/**
	 * Starts the program as its users do (its own user folder) and waits for the main form with
	 * the device list; then shuts it down as Exit does.
	 */
	public void testStartShowsMainForm() throws Exception {
		// A fresh temporary folder as user.home, so each run starts with an empty user folder.
		File home = Files.createTempDirectory("dm-home").toFile();
		System.setProperty("user.home", home.getPath() + File.separator);
		Main.main(new String[0]);
		DeviceManagerForm form = null;
		// Polls up to 200 times, 100 ms apart, so it waits about 20 s for a showing form.
		for (int i = 0; i < 200 && form == null; i++) {
			Thread.sleep(100);
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof DeviceManagerForm && frame.isShowing()) {
					form = (DeviceManagerForm) frame;
				}
			}
		}
		assertNotNull("main form shown", form);
		Main.shutdownDmNoExit();
	}
}
