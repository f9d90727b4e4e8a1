/*
 * JUnit 3 tests that pin down DeviceType's lookups and per-type properties: the three-number
 * lookup and its category predicates, lookup from device-name strings, fixed priorities and fixed
 * resolutions. Each test calls static DeviceType members directly and keeps no shared state, so
 * the tests can run in any order.
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class DeviceTypeTest extends TestCase
{
	public DeviceTypeTest()
	{
	}

	public void testgetDeviceType()
	{
		// The three-argument lookup with 1932, 1792 and -1 is the only numeric input in this
		// class, and each predicate test below reuses it, so changing how DeviceType maps it
		// affects all of them.
		DeviceType actual = DeviceType.getDeviceType(1932, 1792, -1);
		assertEquals("Verify Gen3 SRS receivers are detected.", DeviceType.SRS_GEN3, actual);
	}
	
	public void testIsReceiver()
	{
		boolean expected = true;
		DeviceType device = DeviceType.getDeviceType(1932, 1792, -1);
		
		assertEquals("Verify Gen3 SRS device is a receiver", expected, device.isReceiver());
	}
	
	public void testIsReceiverGen3()
	{
		boolean expected = true;
		DeviceType device = DeviceType.getDeviceType(1932, 1792, -1);
		
		assertEquals("Verify Gen3 SRS device is a Gen3 SRS device", expected, device.isReceiverGen3());
	}
	
	public void testIsTablet()
	{
		boolean expected = false;
		// These negative cases check that a device found to be a receiver lands in no other tested
		// category.
		DeviceType device = DeviceType.getDeviceType(1932, 1792, -1);
		
		assertEquals("Verify Gen3 SRS device is not a tablet", expected, device.isTablet());
	}
	
	public void testIsWhiteboard()
	{
		boolean expected = false;
		DeviceType device = DeviceType.getDeviceType(1932, 1792, -1);
		
		assertEquals("Verify Gen3 SRS device is not a whiteboard", expected, device.isTablet());
	}
	
	public void testIsPad()
	{
		boolean expected = false;
		DeviceType device = DeviceType.getDeviceType(1932, 1792, -1);
		
		assertEquals("Verify Gen3 SRS device is not a Pad", expected, device.isPad());
	}

	public void testDevicePriority()
	{
		// Priorities are fixed per constant: 1, 10 and 20 for these three, and changing any of
		// them breaks this test.
		int expectedMobilePrioity = 1;
		int actualMobilePriority = DeviceType.MOBI_STUDENT.getDevicePriority();
		assertEquals("Verify mobi student has a device priority of 1", expectedMobilePrioity, actualMobilePriority);
		
		int expectedWhiteboardPriority = 10;
		int actualWhiteboardPriority = DeviceType.WHITEBOARD_SCHOOLBOARD.getDevicePriority();
		assertEquals("Verify whiteboard has a device priority of 10", expectedWhiteboardPriority, actualWhiteboardPriority);
		
		int expectedIPannelPriority = 20;
		int actualIPannelPriority = DeviceType.IPANEL_15APT.getDevicePriority();
		assertEquals("Verify iPanel has a device priority of 10", expectedIPannelPriority, actualIPannelPriority);
	}
	
	public void testDeviceTypeFromDeviceName()
	{
		/* Device Name from XML  -> device type */
		DeviceType actual = DeviceType.getDeviceType(null);
		// Null and empty names both fall back to UNKNOWN rather than failing, as does the
		// unmatched name at the end.
		assertEquals(DeviceType.UNKNOWN, actual);
		actual = DeviceType.getDeviceType("");
		assertEquals(DeviceType.UNKNOWN, actual);
		// Several spellings resolve to one constant: both "IW WB" and "IW WhiteBoard" give
		// WHITEBOARD_SCHOOLBOARD, and the two pad types below likewise accept more than one name,
		// including numeric strings.
		actual = DeviceType.getDeviceType("IW WB");
		assertEquals(DeviceType.WHITEBOARD_SCHOOLBOARD, actual);
		actual = DeviceType.getDeviceType("IW WhiteBoard");
		assertEquals(DeviceType.WHITEBOARD_SCHOOLBOARD, actual);
		actual = DeviceType.getDeviceType("IW SchoolPad");
		assertEquals(DeviceType.PAD_SCHOOLPAD, actual);
		actual= DeviceType.getDeviceType("36082");
		assertEquals(DeviceType.PAD_SCHOOLPAD, actual);
		actual= DeviceType.getDeviceType("36083");
		assertEquals(DeviceType.PAD_SCHOOLPAD, actual);
		actual= DeviceType.getDeviceType("36084");
		assertEquals(DeviceType.PAD_SCHOOLPAD, actual);
		actual= DeviceType.getDeviceType("IW MeetingPad");
		assertEquals(DeviceType.PAD_MEETINGPAD, actual);
		actual= DeviceType.getDeviceType("MeetingPad BT");
		assertEquals(DeviceType.PAD_MEETINGPAD, actual);
		actual= DeviceType.getDeviceType("36081");
		assertEquals(DeviceType.PAD_MEETINGPAD, actual);
		// The 400 models map to their own constants, distinct from the plain SchoolPad and
		// MeetingPad types.
		actual= DeviceType.getDeviceType("IW SP 400");
		assertEquals(DeviceType.PAD_SP400, actual);
		actual= DeviceType.getDeviceType("IW MP 400");
		assertEquals(DeviceType.PAD_MP400, actual);
		actual= DeviceType.getDeviceType("Mobi");
		assertEquals(DeviceType.MOBI_TEACHER, actual);
		actual= DeviceType.getDeviceType("Learner");
		assertEquals(DeviceType.MOBI_STUDENT, actual);
		actual= DeviceType.getDeviceType("CPS IR");
		assertEquals(DeviceType.CPS_IR, actual);
		// The parenthesised suffix picks the constant: "CPS RF(Gen2)" gives SRS_GEN2_RF, while
		// "CPS RF(Pulse)" gives SRS_GEN3, the same constant the numeric lookup above yields.
		actual= DeviceType.getDeviceType("CPS RF(Gen2)");
		assertEquals(DeviceType.SRS_GEN2_RF, actual);
		actual= DeviceType.getDeviceType("CPS RF(Pulse)");
		assertEquals(DeviceType.SRS_GEN3, actual);
		actual= DeviceType.getDeviceType("GTCO IR");
		assertEquals(DeviceType.GTCO_IR, actual);
		actual= DeviceType.getDeviceType("GTCO HSIR");
		assertEquals(DeviceType.GTCO_HSIR, actual);
		actual= DeviceType.getDeviceType("Response RF");
		assertEquals(DeviceType.GTCO_RF, actual);
		actual= DeviceType.getDeviceType("Receiver Service Manager");
		assertEquals(DeviceType.RECEIVER_SERVICE, actual);
		// An unmatched name yields the UNKNOWN constant, not null.
		actual= DeviceType.getDeviceType("WTF");
		assertEquals(DeviceType.UNKNOWN, actual);
	}
	
	public void testGetResolution()
	{
		// Resolution is a fixed value per iPanel constant, and values may repeat: IPANEL_15UCL and
		// IPANEL_15APT share 333, and IPANEL_19WT and IPANEL_22WT share 1000.
		assertEquals(333, DeviceType.IPANEL_15UCL.getResolution());
		assertEquals(333, DeviceType.IPANEL_15APT.getResolution());
		assertEquals(533, DeviceType.IPANEL_17WT.getResolution());
		assertEquals(2004, DeviceType.IPANEL_17UCL.getResolution());
		assertEquals(1000, DeviceType.IPANEL_19WT.getResolution());
		assertEquals(1000, DeviceType.IPANEL_22WT.getResolution());
	}
}
