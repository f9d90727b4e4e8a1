/*
 * JUnit 3 tests feed fixed hex-encoded reports to Touchboard2UsbParser.parseMessages and check the
 * decoded TouchMessage fields. Each test sets max coordinates and a device type on every returned
 * message before asserting, because the parser leaves those unset. Two fixtures carry ten contacts
 * and are expected to decode alike except for the transducers at positions 4 and 9; the third
 * carries a single contact.
 */
package zalritia.dm.connections;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.receivers.gen2.ByteUtil;
import zalritia.dm.types.TabletTransducer;

import junit.framework.TestCase;

public class Touchboard2UsbParserTest extends TestCase {
	/**
	 * To give ten messages, this report must pass the id and state checks, carry a count of at
	 * least 10, and have all ten slots non-empty.
	 */
	private final byte[] TEN_TOUCHES = ByteUtil.fromHexString("0603003011E23003011810A10D0302002053570303D90A8105030418084F050305760AED040306240AD70303076A08720403086A08BA0103093011E2300A0000");
	/**
	 * Must yield exactly one non-null contact whose id byte is 0 and whose state byte has bit 1
	 * set and bit 0 clear, given the assertions below.
	 */
	private final byte[] ONE_TOUCH = ByteUtil.fromHexString("060200367F2E7F000100000000000200000000000300000000000400000000000500000000000600000000000700000000000800000000000900000000010000");
	/**
	 * The assertions below expect this report to decode like TEN_TOUCHES except that the contacts
	 * at positions 4 and 9 carry swapped ids.
	 */
	private final byte[] TEN_TOUCHES_ORDER = ByteUtil.fromHexString("0603003011E23003011810A10D0302002053570303D90A8105030918084F050305760AED040306240AD70303076A08720403086A08BA0103043011E2300A0000");
	 
	public void testTenTouchMessage() {
		IDeviceMessageParser parser = new Touchboard2UsbParser();
		DeviceMessage[] messages = parser.parseMessages(TEN_TOUCHES);
		// Ten results also means slots 0 and 1 were not merged by the right-click check, which
		// would have stopped the loop at one message.
		assertEquals("Verify that the size should be 10.", 10, messages.length);
		for (DeviceMessage message : messages) {
			// parseMessages never assigns maximums or device type; USBDeviceIO.getMessage fills
			// maxX and maxY the same way on live reads.
			message.setMaxX(32767);
			message.setMaxY(32767);
			message.setDeviceType(DeviceType.TOUCHBOARD_PLUS_78);
			System.out.println("message = " + message);
			assertTrue("Verify that the message is a TouchMessage.", message instanceof TouchMessage);
			assertEquals("Verify that the proximity is true.", true, message.getProximity());
			// Buttons 1 comes from bit 0 of each slot's state byte; a right-click merge would give
			// 4 instead.
			assertEquals("Verify that the buttons is 1.", 1, message.getButtons());
			assertEquals("Verify that the device type in Touchboard Plus.", DeviceType.TOUCHBOARD_PLUS_78, message.getDeviceType());
			assertEquals("Verify that the device type id is 93.", DeviceType.TOUCHBOARD_PLUS_78.getDeviceTypeId(), message.getDeviceType().getDeviceTypeId());
		}
		// Transducers follow each slot's id byte, and the array follows slot order.
		assertEquals("Verify that the transducer is non inking.", TabletTransducer.TABLET_TRANSDUCER_PEN_NONINKING, messages[0].getTransducer());
		assertEquals("Verify that the transducer is dual pen.", TabletTransducer.TABLET_TRANSDUCER_DUAL_PEN, messages[1].getTransducer());
		assertEquals("Verify that the transducer is touch 3.", TabletTransducer.TABLET_TRANSDUCER_TOUCH_THREE, messages[2].getTransducer());
		assertEquals("Verify that the transducer is touch 4.", TabletTransducer.TABLET_TRANSDUCER_TOUCH_FOUR, messages[3].getTransducer());
		assertEquals("Verify that the transducer is touch 5.", TabletTransducer.TABLET_TRANSDUCER_TOUCH_FIVE, messages[4].getTransducer());
		assertEquals("Verify that the transducer is touch 6.", TabletTransducer.TABLET_TRANSDUCER_TOUCH_SIX, messages[5].getTransducer());
		assertEquals("Verify that the transducer is touch 7.", TabletTransducer.TABLET_TRANSDUCER_TOUCH_SEVEN, messages[6].getTransducer());
		assertEquals("Verify that the transducer is touch 8.", TabletTransducer.TABLET_TRANSDUCER_TOUCH_EIGHT, messages[7].getTransducer());
		assertEquals("Verify that the transducer is touch 9.", TabletTransducer.TABLET_TRANSDUCER_TOUCH_NINE, messages[8].getTransducer());
		assertEquals("Verify that the transducer is touch 10.", TabletTransducer.TABLET_TRANSDUCER_TOUCH_TEN, messages[9].getTransducer());
	}
	
	public void testTenTouchMessageOutOfOrder() {
		IDeviceMessageParser parser = new Touchboard2UsbParser();
		DeviceMessage[] messages = parser.parseMessages(TEN_TOUCHES_ORDER);
		// The parser does not sort by contact id, so the result keeps slot order and the swapped
		// ids show up at positions 4 and 9.
		assertEquals("Verify that the size should be 10.", 10, messages.length);
		for (DeviceMessage message : messages) {
			message.setMaxX(32767);
			message.setMaxY(32767);
			message.setDeviceType(DeviceType.TOUCHBOARD_PLUS_78);
			System.out.println("message = " + message);
			assertTrue("Verify that the message is a TouchMessage.", message instanceof TouchMessage);
			assertEquals("Verify that the proximity is true.", true, message.getProximity());
			assertEquals("Verify that the buttons is 1.", 1, message.getButtons());
			assertEquals("Verify that the device type in Touchboard Plus.", DeviceType.TOUCHBOARD_PLUS_78, message.getDeviceType());
			assertEquals("Verify that the device type id is 93.", DeviceType.TOUCHBOARD_PLUS_78.getDeviceTypeId(), message.getDeviceType().getDeviceTypeId());
		}
		assertEquals("Verify that the transducer is non inking.", TabletTransducer.TABLET_TRANSDUCER_PEN_NONINKING, messages[0].getTransducer());
		assertEquals("Verify that the transducer is dual pen.", TabletTransducer.TABLET_TRANSDUCER_DUAL_PEN, messages[1].getTransducer());
		assertEquals("Verify that the transducer is touch 3.", TabletTransducer.TABLET_TRANSDUCER_TOUCH_THREE, messages[2].getTransducer());
		assertEquals("Verify that the transducer is touch 4.", TabletTransducer.TABLET_TRANSDUCER_TOUCH_FOUR, messages[3].getTransducer());
		// Position 4 gets TOUCH_TEN because its slot's id byte selects case 9 in getXY.
		assertEquals("Verify that the transducer is touch 5.", TabletTransducer.TABLET_TRANSDUCER_TOUCH_TEN, messages[4].getTransducer());
		assertEquals("Verify that the transducer is touch 6.", TabletTransducer.TABLET_TRANSDUCER_TOUCH_SIX, messages[5].getTransducer());
		assertEquals("Verify that the transducer is touch 7.", TabletTransducer.TABLET_TRANSDUCER_TOUCH_SEVEN, messages[6].getTransducer());
		assertEquals("Verify that the transducer is touch 8.", TabletTransducer.TABLET_TRANSDUCER_TOUCH_EIGHT, messages[7].getTransducer());
		assertEquals("Verify that the transducer is touch 9.", TabletTransducer.TABLET_TRANSDUCER_TOUCH_NINE, messages[8].getTransducer());
		// Position 9 gets TOUCH_FIVE because its slot's id byte selects case 4.
		assertEquals("Verify that the transducer is touch 10.", TabletTransducer.TABLET_TRANSDUCER_TOUCH_FIVE, messages[9].getTransducer());
	}

	public void testOneTouchMessage() {
		IDeviceMessageParser parser = new Touchboard2UsbParser();
		DeviceMessage[] messages = parser.parseMessages(ONE_TOUCH);
		// Length 1 holds whether the report takes the single-contact path (count 1) or the multi
		// path with one non-empty slot.
		assertEquals("Verify that the size should be 1.", 1, messages.length);
		for (DeviceMessage message : messages) {
			message.setMaxX(32767);
			message.setMaxY(32767);
			message.setDeviceType(DeviceType.TOUCHBOARD_PLUS_78);
		    System.out.println("message = " + message);
		    System.out.println("message = " + message.getBytes());
		    System.out.println("device type id = " + message.getDeviceType().getDeviceTypeId());
			assertTrue("Verify that the message is a TouchMessage.", message instanceof TouchMessage);
			// Non-inking comes from id byte 0 in the first slot, which getXY reads at offset 2.
			assertEquals("Verify that the transducer in non inking.", TabletTransducer.TABLET_TRANSDUCER_PEN_NONINKING, message.getTransducer());
			assertEquals("Verify that the proximity is true.", true, message.getProximity());
			// Buttons 0 with proximity true means bit 0 of the state byte at offset 1 is clear and
			// bit 1 is set.
			assertEquals("Verify that the buttons is 0.", 0, message.getButtons());
			assertEquals("Verify that the device type in Touchboard Plus.", DeviceType.TOUCHBOARD_PLUS_78, message.getDeviceType());
			assertEquals("Verify that the device type id is 93.", DeviceType.TOUCHBOARD_PLUS_78.getDeviceTypeId(), message.getDeviceType().getDeviceTypeId());
		}
	} 
	
}
