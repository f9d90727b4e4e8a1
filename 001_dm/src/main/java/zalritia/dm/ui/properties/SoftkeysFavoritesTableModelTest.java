/*
 * Tests a SoftkeysFavoritesTableModel built over a default MobiTouchCommandMap and a mock
 * MOBI_TOUCH pointer device. They check the model's row and column counts, its column headers, and
 * replacing a row's command. They also check that the map's programmable key list runs as two
 * blocks of consecutive key codes, and that the commands behind those keys have the expected
 * default classes, short descriptions and action strings. JUnit 3 calls setUp before each test
 * method, so every test starts from a fresh map and model and a command swap in one test cannot
 * leak into another.
 */
package zalritia.dm.ui.properties;

import zalritia.dm.IPointerDevice;
import zalritia.dm.MockInputDevice;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.devices.DeviceCommandAdapter;
import zalritia.dm.devices.FavoriteURLPathCommand;
import zalritia.dm.devices.ICommandMap;
import zalritia.dm.devices.IDeviceCommand;
import zalritia.dm.devices.MobiTouchCommandMap;
import zalritia.dm.devices.WorkspaceCommand;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class SoftkeysFavoritesTableModelTest extends TestCase {
	SoftkeysFavoritesTableModel model;
	ICommandMap defaultCommandMap;
	Map<Integer, IDeviceCommand> commandMap;
	IPointerDevice device;
	
	@Override
	protected void setUp() throws Exception {
		defaultCommandMap = new MobiTouchCommandMap();
		device = new MockInputDevice("", 1234, DeviceType.MOBI_TOUCH, "", true , false);
		model = new SoftkeysFavoritesTableModel(defaultCommandMap,device);
		commandMap = defaultCommandMap.getCommandMap();
	}

	public void testRowCount() {
		// Sixteen rows are expected for this default map and this device; a change to either the
		// map's contents or the device type can change this count.
		assertEquals(16,model.getRowCount());
	}
	public void testColumnCount(){
		assertEquals(3,model.getColumnCount());
	}
	
	public void testKeyValues(){
		List<Integer> programmableKeys = defaultCommandMap.getProgrammableKeys();
		// The first 18 list entries must be consecutive codes starting at 0x000B, so index 0 holds
		// 0x000B and index 17 holds 0x001C. Every later entry continues a second run starting at
		// 0x00C9, so index 18 holds 0x00C9.
		int i = 0x000B;
		for (int j=0;j<18;j++){
			assertEquals(programmableKeys.get(j).intValue(),i++);
		}
		i = 0x00C9;
		for (int j=18;j<programmableKeys.size();j++){
			assertEquals(programmableKeys.get(j).intValue(),i++);
		}
	}
	
	public void testDefaultObjectTypes(){
		List<Integer> programmableKeys = defaultCommandMap.getProgrammableKeys();
		int i = 0x000B;
		for (int j=0;j<18;j++){
			// Only the superclass name is compared, so each command in the first block must be an
			// instance of a class that directly extends WorkspaceCommand; a plain WorkspaceCommand
			// instance would fail this check.
			assertEquals(defaultCommandMap.getCommandMap().get(i++).getClass().getSuperclass().getName(),WorkspaceCommand.class.getName());
		}
		i = 0x00C9;
		for (int j=18;j<programmableKeys.size();j++){
			// Here the exact runtime class is compared, so a subclass of FavoriteURLPathCommand in
			// the second block would fail.
			assertEquals(defaultCommandMap.getCommandMap().get(i++).getClass().getName(),FavoriteURLPathCommand.class.getName());
		}
	}
	
	public void testDefaultFavoriteNames(){
		// Only the first six favorite keys have names, and the strings must match character for
		// character, including the space before each embedded newline.
		assertEquals(((DeviceCommandAdapter) defaultCommandMap.getCommandMap().get(0x00C9)).getShortDescription(), "Visit Us Online");
		assertEquals(((DeviceCommandAdapter) defaultCommandMap.getCommandMap().get(0x00CA)).getShortDescription(), "Product \nRegistration");
		assertEquals(((DeviceCommandAdapter) defaultCommandMap.getCommandMap().get(0x00CB)).getShortDescription(), "Mobi View\nTutorials");
		assertEquals(((DeviceCommandAdapter) defaultCommandMap.getCommandMap().get(0x00CC)).getShortDescription(), "Technical \nSupport");
		assertEquals(((DeviceCommandAdapter) defaultCommandMap.getCommandMap().get(0x00CD)).getShortDescription(), "Training");
		assertEquals(((DeviceCommandAdapter) defaultCommandMap.getCommandMap().get(0x00CE)).getShortDescription(), "Downloads");
		// Index 18 holds 0x00C9, so index 24 is 0x00CF, the first favorite after the six named
		// ones; every favorite from there to the end must have an empty description.
		int i = 0x00CF;
		for (int j=24;j<defaultCommandMap.getProgrammableKeys().size();j++){
			assertEquals(((DeviceCommandAdapter) defaultCommandMap.getCommandMap().get(i++)).getShortDescription(), "");
		}
	}
	
	public void testDefaultFavoritePaths(){
		// The same six favorites must carry these exact default action strings; from index 24
		// onward the action string must be empty.
		assertEquals(((DeviceCommandAdapter) defaultCommandMap.getCommandMap().get(0x00C9)).getActionString(), "http://www.vendor.example");
		assertEquals(((DeviceCommandAdapter) defaultCommandMap.getCommandMap().get(0x00CA)).getActionString(), "http://www.vendor.example/register");
		assertEquals(((DeviceCommandAdapter) defaultCommandMap.getCommandMap().get(0x00CB)).getActionString(), "http://www.vendor.example/mobiview/Video-Tutorials");
		assertEquals(((DeviceCommandAdapter) defaultCommandMap.getCommandMap().get(0x00CC)).getActionString(), "https://support.vendor.example/home");
		assertEquals(((DeviceCommandAdapter) defaultCommandMap.getCommandMap().get(0x00CD)).getActionString(), "http://www.vendor.example/programs/product-training");
		assertEquals(((DeviceCommandAdapter) defaultCommandMap.getCommandMap().get(0x00CE)).getActionString(), "http://www.vendor.example/support/downloads");
		int i = 0x00CF;
		for (int j=24;j<defaultCommandMap.getProgrammableKeys().size();j++){
			assertEquals(((DeviceCommandAdapter) defaultCommandMap.getCommandMap().get(i++)).getActionString(), "");
		}
	}

	public void testGetColumnName() {
		assertTrue(DmResourceBundle.getString("BUTTON_LABEL").equals(model.getColumnName(0)));
		assertTrue(DmResourceBundle.getString("NAME_COLUMN_LABEL").equals(model.getColumnName(1)));
		assertTrue(DmResourceBundle.getString("ACTION_LABEL").equals(model.getColumnName(2)));
		// Indexes outside 0..2 must yield null rather than throw.
		assertNull(model.getColumnName(-1));
		assertNull(model.getColumnName(5));
	}

	public void testSetDeviceCommand() {
		// This test depends on row 0's original command not being equal to timerCommand; otherwise
		// the assertFalse would fail even though the replacement worked.
		IDeviceCommand get = model.getDeviceCommand(0);
		model.setDeviceCommand(0, WorkspaceCommand.timerCommand);
		assertFalse(get.equals(model.getDeviceCommand(0)));
		assertTrue(WorkspaceCommand.timerCommand.equals(model.getDeviceCommand(0)));
	}
}
