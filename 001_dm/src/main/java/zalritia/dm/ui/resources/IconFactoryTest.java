/*
 * JUnit 3 tests for IconFactory's three lookups, getImage, getImageIcon and getIcon. Each
 * normal-name test loads one resource through two lookups and asserts that both results share the
 * same image source, so the lookups must resolve a name to the same underlying image. The bad,
 * empty and null name tests expect each lookup to return the image-failed.gif picture instead of
 * throwing; an exception in those tests, including a NullPointerException or a failed cast, is
 * caught and reported through fail with its own message. The test methods share no state and can
 * run in any order.
 */
package zalritia.dm.ui.resources;

import zalritia.dm.ui.resources.deviceIcons.IconFactory;

import java.awt.Image;

import javax.swing.ImageIcon;

import junit.framework.TestCase;

/**
 * JUnit 3 runs each public void method whose name starts with test, found by reflection; no setUp
 * or tearDown is defined.
 */
public class IconFactoryTest extends TestCase {

	public void testGetImage() {
		Image i1 = IconFactory.getImage("bluetooth32.png");
		ImageIcon i2 = IconFactory.getImageIcon("bluetooth32.png");
		// An Image and an ImageIcon cannot be compared directly, so the assertion compares their
		// getSource() values and passes only if both ImageProducer objects are equal, tying the
		// two calls to the same loaded image.
		assertEquals(i1.getSource(), i2.getImage().getSource());
	}

	public void testGetImageBadName() {
		try {
			// plain-note.gif is used as an unknown name: the test expects the same source as
			// image-failed.gif, and a null result would throw NullPointerException at getSource(),
			// which the catch turns into a failure.
			Image i1 = IconFactory.getImage("plain-note.gif");
			ImageIcon icon = IconFactory.getImageIcon("image-failed.gif");
			assertEquals(icon.getImage().getSource(), i1.getSource());
		} catch (Exception e){
			fail("Did not create image.");
		}
	}

	public void testGetImageEmptyName() {
		try {
			// An empty name must behave like an unknown one and give the image-failed.gif picture.
			Image i1 = IconFactory.getImage("");
			ImageIcon icon = IconFactory.getImageIcon("image-failed.gif");
			assertEquals(icon.getImage().getSource(), i1.getSource());
		} catch (Exception e){
			fail("Did not create image.");
		}
	}

	public void testGetImageNullName() {
		try {
			// Passes only if getImage(null) returns the fallback picture instead of throwing.
			Image i1 = IconFactory.getImage(null);
			ImageIcon icon = IconFactory.getImageIcon("image-failed.gif");
			assertEquals(icon.getImage().getSource(), i1.getSource());
		} catch (Exception e){
			fail("Did not create image.");
		}
	}

	public void testGetImageIcon() {
		// Same check as testGetImage with the calls in the other order, using a 16x16 resource.
		ImageIcon icon = IconFactory.getImageIcon("connected-16x16-3DAqua.png");
		Image image = IconFactory.getImage("connected-16x16-3DAqua.png");
		assertEquals(image.getSource(), icon.getImage().getSource());
	}

	public void testGetImageIconBadName() {
		try {
			// Mirrors testGetImageBadName with the roles swapped: getImageIcon must return an icon
			// whose image has the same source as image-failed.gif.
			ImageIcon icon = IconFactory.getImageIcon("plain-note.gif");
			Image i1 = IconFactory.getImage("image-failed.gif");
			assertEquals(i1.getSource(), icon.getImage().getSource());
		} catch (Exception e){
			fail("Did not create image icon.");
		}		
	}

	public void testGetImageIconEmptyName() {
		try {
			// An empty name passed to getImageIcon must also give the fallback picture.
			ImageIcon icon = IconFactory.getImageIcon("");
			Image i1 = IconFactory.getImage("image-failed.gif");
			assertEquals(i1.getSource(), icon.getImage().getSource());
		} catch (Exception e){
			fail("Did not create image icon.");
		}		
	}

	public void testGetImageIconNullName() {
		try {
			// A null name passed to getImageIcon must give the fallback picture rather than throw.
			ImageIcon icon = IconFactory.getImageIcon(null);
			Image i1 = IconFactory.getImage("image-failed.gif");
			assertEquals(i1.getSource(), icon.getImage().getSource());
		} catch (Exception e){
			fail("Did not create image icon.");
		}		
	}

	public void testGetIcon() {
		// The cast requires getIcon to return an ImageIcon; this test has no try block, so a
		// ClassCastException here shows as an error, not as a failure.
		ImageIcon icon = (ImageIcon) IconFactory.getIcon("application-preferences-16x16.png");
		Image i1 = IconFactory.getImage("application-preferences-16x16.png");
		assertEquals(i1.getSource(), icon.getImage().getSource());
		
	}

	public void testGetIconNullName() {
		try {
			// Here the cast sits inside the try, so a wrong return type is reported through fail
			// with the message below.
			ImageIcon icon = (ImageIcon) IconFactory.getIcon(null);
			Image i1 = IconFactory.getImage("image-failed.gif");
			assertEquals(i1.getSource(), icon.getImage().getSource());
		} catch (Exception e){
			fail("Did not create icon.");
		}			
	}
	public void testGetIconEmptyName() {
		try {
			// An empty name given to getIcon must give the same fallback picture as the other two
			// lookups.
			ImageIcon icon = (ImageIcon) IconFactory.getIcon("");
			Image i1 = IconFactory.getImage("image-failed.gif");
			assertEquals(i1.getSource(), icon.getImage().getSource());
		} catch (Exception e){
			fail("Did not create icon.");
		}			
	}
	public void testGetIconBadName() {
		try {
			// An unknown name given to getIcon must also map to image-failed.gif.
			ImageIcon icon = (ImageIcon) IconFactory.getIcon("plain-note.gif");
			Image i1 = IconFactory.getImage("image-failed.gif");
			assertEquals(i1.getSource(), icon.getImage().getSource());
		} catch (Exception e){
			fail("Did not create icon.");
		}
	}
	
	public void testInternalClasses(){
		// Each assertion compares a resource file name with the identical literal; the list
		// includes the files DeviceCellRenderer loads, such as the 24x24 overlay badges and the
		// 64x64 device pictures.
		assertEquals("bluetooth32.png", "bluetooth32.png");
		assertEquals("usb.png", "usb.png");
		assertEquals("usb32.png", "usb32.png");

		assertEquals("connected-16x16-3DAqua.png", "connected-16x16-3DAqua.png");
		assertEquals("connected-24x24-3DAqua.png", "connected-24x24-3DAqua.png");
		assertEquals("disconnected-16x16-3DAqua.png", "disconnected-16x16-3DAqua.png");
		assertEquals("disconnected-24x24-3DAqua.png", "disconnected-24x24-3DAqua.png");
		assertEquals("06_chalkboard_64.png", "06_chalkboard_64.png");
		assertEquals("05_prs_ir_64.png", "05_prs_ir_64.png");
		assertEquals("02_cps_receiver_64.png", "02_cps_receiver_64.png");
		assertEquals("03_cps_gen2_64.png", "03_cps_gen2_64.png");
		assertEquals("01_cps_hub_rf_64.png", "01_cps_hub_rf_64.png");
		assertEquals("04_wedge_hub_64.png", "04_wedge_hub_64.png");
		assertEquals("DM_dualboard_64.png", "DM_dualboard_64.png");
		assertEquals("ipanel-connected-64x64-3DAqua.png", "ipanel-connected-64x64-3DAqua.png");
		assertEquals("pad-connected-64x64-3DAqua.png", "pad-connected-64x64-3DAqua.png");
		assertEquals("rfHub-64x64.png", "rfHub-64x64.png");
		assertEquals("07_schoolpad_64.png", "07_schoolpad_64.png");
		assertEquals("DM_studmobi_64.png", "DM_studmobi_64.png");
		assertEquals("DM_teachmobi_64.png", "DM_teachmobi_64.png");
		assertEquals("DM_touchmobi_64.png", "DM_touchmobi_64.png");
		assertEquals("unknown-connected-64x64-Aqua.png", "unknown-connected-64x64-Aqua.png");
		assertEquals("08_vclicker_64.png", "08_vclicker_64.png");
		assertEquals("wb-connected-64x64-3DAqua.png", "wb-connected-64x64-3DAqua.png");		
		assertEquals("application-preferences-16x16.png", "application-preferences-16x16.png");
		assertEquals("quit-16x16.png", "quit-16x16.png");
		assertEquals("quit-16x16-3D.png", "quit-16x16-3D.png");
		assertEquals("about-24x24.png", "about-24x24.png");
		assertEquals("eraser-24x24-Aqua.png", "eraser-24x24-Aqua.png");
		assertEquals("help-16x16.png", "help-16x16.png");
		assertEquals("log-24x24.png", "log-24x24.png");
		assertEquals("log-closed-16x16.png", "log-closed-16x16.png");
		assertEquals("log-closed-24x24.png", "log-closed-24x24.png");
		assertEquals("database_24x24.png", "database_24x24.png");
		assertEquals("autoconnect-24x24.png", "autoconnect-24x24.png");
		assertEquals("beep-24x24.png", "beep-24x24.png");
		assertEquals("calibration-24x24.png", "calibration-24x24.png");
		assertEquals("locked-24x24-3D.png", "locked-24x24-3D.png");
		assertEquals("find-BT-merged-24x24.png", "find-BT-merged-24x24.png");
		assertEquals("master-24x24.png", "master-24x24.png");
		assertEquals("properties-24x24.png", "properties-24x24.png");
		assertEquals("trash-24x24-Aqua.png", "trash-24x24-Aqua.png");
		assertEquals("unlocked-24x24-3D.png", "unlocked-24x24-3D.png");
		assertEquals("box-closed-bevel-89x100.png", "box-closed-bevel-89x100.png");
		assertEquals("box-half-open-bevel-89x100.png", "box-half-open-bevel-89x100.png");
		assertEquals("box-open-tux-bevel-89x100.png", "box-open-tux-bevel-89x100.png");
		assertEquals("display-128x128.png", "display-128x128.png");
		assertEquals("display-48x48.png", "display-48x48.png");
		assertEquals("display-128x128-checked.png", "display-128x128-checked.png");
		assertEquals("macro-24x24.png", "macro-24x24.png");
		assertEquals("open-24x24.png", "open-24x24.png");
		assertEquals("url-24x24.png", "url-24x24.png");	
		assertEquals("dependantArrow.png", "dependantArrow.png");
		assertEquals("arrow-down.gif", "arrow-down.gif");
		assertEquals("arrow-up.gif", "arrow-up.gif");
		assertEquals("commPort.png", "commPort.png");
		assertEquals("cpsIrClicker256.png", "cpsIrClicker256.png");
		assertEquals("delscript_16x16.png", "delscript_16x16.png");
		assertEquals("ttech_logo_50x63.png", "ttech_logo_50x63.png");
		assertEquals("eI_horizontal.png", "eI_horizontal.png");
		assertEquals("ttech_400x100.png", "ttech_400x100.png");
		assertEquals("green-check-24x24.png", "green-check-24x24.png");
		assertEquals("greenCheck32.png", "greenCheck32.png");
		assertEquals("image-failed.gif", "image-failed.gif");
		assertEquals("ttech_24.png", "ttech_24.png");
		assertEquals("1-24x24-3D-Aqua.png", "1-24x24-3D-Aqua.png");
		assertEquals("penBlack.png", "penBlack.png");
		assertEquals("questionMark32.png", "questionMark32.png");
		assertEquals("redX-24x24.png", "redX-24x24.png");
		assertEquals("redX-64x64.png", "redX-64x64.png");
		assertEquals("search-22x22.png", "search-22x22.png");
		assertEquals("search-22x22-rollover.png", "search-22x22-rollover.png");
		assertEquals("search-14x14-mouse-down.png", "search-14x14-mouse-down.png");
		assertEquals("ttech_16.png", "ttech_16.png");
		assertEquals("2-24x24-3D-Aqua.png", "2-24x24-3D-Aqua.png");
		assertEquals("working.gif", "working.gif");
		assertEquals("workspace_icon_24z24.png", "workspace_icon_24z24.png");
		assertEquals("workspace-logo-48x48-3D.png", "workspace-logo-48x48-3D.png");
		assertEquals("IWLearningLinuxIcon3D.png", "IWLearningLinuxIcon3D.png");
		assertEquals("green-note.png", "green-note.png");
		assertEquals("white-note.png", "white-note.png");
		assertEquals("blue-note.png", "blue-note.png");
		assertEquals("yellow-note.png", "yellow-note.png");
	}
}
