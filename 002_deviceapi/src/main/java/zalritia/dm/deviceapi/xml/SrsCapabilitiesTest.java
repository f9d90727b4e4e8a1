/*
 * Checks, under JUnit 3, that the capability beans keep what their setters are given and that
 * SrsCapabilitiesFactory.getCapabilities derives graphics and receiver capabilities from the
 * devices an InputDeviceListModel holds when it is called. Most tests register an empty model with
 * the instance returned by MobiKwikServiceManager.getInstance. They then add or remove fake
 * devices, or flip flags on a device's configuration, and call the factory again after each change
 * to check the new result. In the cases tested, the assertions expect combined numeric limits to
 * fall to the lowest value among the receivers present, and a feature to switch off when any
 * present receiver lacks it. Every test that registers a model calls reset on the manager at its
 * end, because getInstance hands all tests the same object.
 */
package zalritia.dm.deviceapi.xml;

import zalritia.dm.FakeInputDevice;
import zalritia.dm.FakeSrsDevice;
import zalritia.dm.InputDeviceFixture;
import zalritia.dm.SrsDeviceFixture;
import zalritia.dm.devices.MobiKwikServiceManager;
import zalritia.dm.receivers.ISrsConfiguration;
import zalritia.dm.receivers.SrsCapabilitiesFactory;
import zalritia.dm.ui.InputDeviceListModel;

import java.util.ArrayList;

import junit.framework.TestCase;

/**
 * JUnit 3 runs each public void method whose name starts with test on a fresh instance and
 * promises no order, so each test builds its own model rather than sharing a field.
 */
public class SrsCapabilitiesTest extends TestCase {
	/**
	 * The same instances are passed in and read back. This checks that the constructor takes
	 * receiver capabilities first and graphics second, and that it stores each where the matching
	 * getter reads it.
	 */
	public void testContructor() {
		GraphicsCapabilities graphicsCapabilities = new GraphicsCapabilities();
		ReceiverCapabilities receiverCapabilities = new ReceiverCapabilities();
		SrsCapabilities srsCapabilities = new SrsCapabilities(receiverCapabilities, graphicsCapabilities);
		assertEquals(receiverCapabilities, srsCapabilities.getReceiverCapabilities());
		assertEquals(graphicsCapabilities, srsCapabilities.getGraphicsCapabilities());
	}

	public void testGraphicsCapabilitiesFields() {
		GraphicsCapabilities graphicsCapabilities = new GraphicsCapabilities();
		graphicsCapabilities.setAvailable(true);
		// DeviceClientArea takes height first and width second: new DeviceClientArea(120, 240)
		// must report height 120 and width 240, so swapping the constructor's parameters would
		// fail both asserts below.
		graphicsCapabilities.setDeviceClientArea(new DeviceClientArea(120, 240));
		assertTrue(graphicsCapabilities.isAvailable());
		assertEquals(120, graphicsCapabilities.getDeviceClientArea().getHeight());
		assertEquals(240, graphicsCapabilities.getDeviceClientArea().getWidth());
	}

	public void testGraphicsCapabilitiesAvailability() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		// reset is called before registering as well as at the end, so the manager is reset here
		// even if an earlier test threw on an assertion before reaching its own trailing reset.
		MobiKwikServiceManager.getInstance().reset();
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
		// With no device in the model, graphics must be unavailable. Adding one touch device from
		// the fixture must turn availability on, which shows that each factory call reads the
		// model's current contents.
		assertFalse(SrsCapabilitiesFactory.getCapabilities(model).getGraphicsCapabilities().isAvailable());
		model.addElement(InputDeviceFixture.getFakeMobiTouchDevice(1));
		assertTrue(SrsCapabilitiesFactory.getCapabilities(model).getGraphicsCapabilities().isAvailable());
		MobiKwikServiceManager.getInstance().reset();
	}

	public void testGraphicsCapabilitiesForDeviceClientArea() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		// This test registers the model without a leading reset, so it relies on earlier tests
		// having reset the shared manager at their end.
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);

		model.addElement(InputDeviceFixture.getFakeMobiTeacherDevice(1));
		ISrsCapabilities caps = SrsCapabilitiesFactory.getCapabilities(model);
		// With only the teacher device present, the expected client area is 204 high and 320 wide.
		assertEquals(204, caps.getGraphicsCapabilities().getDeviceClientArea().getHeight());
		assertEquals(320, caps.getGraphicsCapabilities().getDeviceClientArea().getWidth());

		// After a touch device joins, the expected height drops to 202 while the width rises to
		// 480. The merged area is therefore not the smaller value in both dimensions, and changing
		// how the factory merges several devices' areas would break these four numbers.
		model.addElement(InputDeviceFixture.getFakeMobiTouchDevice(2));
		caps = SrsCapabilitiesFactory.getCapabilities(model);
		assertEquals(202, caps.getGraphicsCapabilities().getDeviceClientArea().getHeight());
		assertEquals(480, caps.getGraphicsCapabilities().getDeviceClientArea().getWidth());

		MobiKwikServiceManager.getInstance().reset();
	}

	public void testGraphicsCapabilitiesWhenNoMobiExists() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		FakeInputDevice inputDevice = InputDeviceFixture.getFakeInputDevice(DeviceType.PAD_SP400);
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
		model.addElement(inputDevice);
		// A PAD_SP400 input device on its own must leave graphics unavailable, so availability
		// depends on the kind of device and not merely on the model being non-empty.
		assertFalse(SrsCapabilitiesFactory.getCapabilities(model).getGraphicsCapabilities().isAvailable());
		MobiKwikServiceManager.getInstance().reset();
	}

	public void testReceiverCapabilitiesFields() {
		// Round-trips every receiver setting through its setter and getter. The channel-display
		// flag is read through shouldShowChannel rather than an is-prefixed getter, so a rename
		// there would surface here.
		ReceiverCapabilities receiverCapabilities = new ReceiverCapabilities();
		receiverCapabilities.setAvailable(false);
		receiverCapabilities.setEssayAnswerSupported(false);
		receiverCapabilities.setGlobalMessagingSupported(true);
		receiverCapabilities.setHomeworkSupported(true);
		receiverCapabilities.setIndividualMessagingSupported(false);
		receiverCapabilities.setMaxChoices(8);
		receiverCapabilities.setMaxNumberOfCorrectAnswers(4);
		receiverCapabilities.setMaxNumberOfEssayAnswerCharacters(120);
		receiverCapabilities.setMaxNumberOfQuestions(200);
		receiverCapabilities.setMaxNumberOfShortAnswerCharacters(20);
		receiverCapabilities.setMaxNumberOfStudents(1000);
		receiverCapabilities.setMaxNumberOfTest(8);
		receiverCapabilities.setNumericSupported(true);
		receiverCapabilities.setShortAnswerSupported(false);
		receiverCapabilities.setShouldShowChannel(true);
		receiverCapabilities.setSmaSupported(true);
		receiverCapabilities.setSymbolicNumericSupported(false);

		assertFalse(receiverCapabilities.isAvailable());
		assertFalse(receiverCapabilities.isEssayAnswerSupported());
		assertTrue(receiverCapabilities.isGlobalMessagingSupported());
		assertTrue(receiverCapabilities.isHomeworkSupported());
		assertFalse(receiverCapabilities.isIndividualMessagingSupported());
		assertEquals(8, receiverCapabilities.getMaxChoices());
		assertEquals(4, receiverCapabilities.getMaxNumberOfCorrectAnswers());
		assertEquals(120, receiverCapabilities.getMaxNumberOfEssayAnswerCharacters());
		assertEquals(200, receiverCapabilities.getMaxNumberOfQuestions());
		assertEquals(20, receiverCapabilities.getMaxNumberOfShortAnswerCharacters());
		assertEquals(1000, receiverCapabilities.getMaxNumberOfStudents());
		assertEquals(8, receiverCapabilities.getMaxNumberOfTest());
		assertTrue(receiverCapabilities.isNumericSupported());
		assertFalse(receiverCapabilities.isShortAnswerSupported());
		assertTrue(receiverCapabilities.shouldShowChannel());
		assertTrue(receiverCapabilities.isSmaSupported());
		assertFalse(receiverCapabilities.isSymbolicNumericSupported());
	}

	public void testReceiverCapabilitiesAvailability() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		// The model is passed to the factory directly and is not yet registered with the manager.
		// An empty model must give an unavailable receiver, and a single SRS_GEN3 device must make
		// it available.
		assertFalse(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isAvailable());
		FakeSrsDevice srsDevice = SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3);
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
		model.addElement(srsDevice);
		assertTrue(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isAvailable());
		MobiKwikServiceManager.getInstance().reset();
	}

	public void testReceiverCapabilitiesIfNumericIsSupported() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
		model.addElement(InputDeviceFixture.getFakeInputDevice(DeviceType.PAD_SP400));
		// The PAD_SP400 input device does not count as a receiver, so availability stays false
		// until an SRS device is added.
		assertFalse(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isAvailable());
		model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN2_RF));
		// SRS_GEN2_RF supports numeric answers on its own. Adding CPS_IR beside it must turn
		// numeric support off, so one receiver without the feature disables it for the whole set.
		assertEquals(true, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isNumericSupported());
		model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.CPS_IR));
		assertEquals(false, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isNumericSupported());
		MobiKwikServiceManager.getInstance().reset();
	}

	public void testReceiverCapabilitiesIfSmaIsSupported() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
		model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.GTCO_RF));
		assertEquals(true, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isSmaSupported());
		model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN2_RF));
		assertEquals(true, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isSmaSupported());
		FakeSrsDevice fake = SrsDeviceFixture.getFakeSrsDevice(DeviceType.CPS_IR);
		model.addElement(fake);
		// Adding CPS_IR switches SMA off, and removing that same instance switches it back on. The
		// result follows the model's current contents, with nothing kept from earlier calls.
		assertEquals(false, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isSmaSupported());
		model.removeElement(fake);
		assertEquals(true, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isSmaSupported());
		FakeSrsDevice srsDevice = SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3);
		model.addElement(srsDevice);
		assertEquals(true, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isSmaSupported());
		// The flags change on a device already in the model, and the next factory call must see
		// them. The spark flag leaves SMA on, while the ping flag then turns it off.
		srsDevice.getConfiguration().setSparkCapabilities(true);
		assertEquals(true, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isSmaSupported());
		srsDevice.getConfiguration().setPingCapabilities(true);
		assertEquals(false, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isSmaSupported());
		MobiKwikServiceManager.getInstance().reset();
	}

	public void testReceiverCapabilitiesIfHomeworkIsSupported() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
		model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.GTCO_RF));
		// GTCO_RF alone, and GTCO_RF together with SRS_GEN3, must both report homework support.
		assertEquals(true, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isHomeworkSupported());
		model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3));
		assertEquals(true, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isHomeworkSupported());
		MobiKwikServiceManager.getInstance().reset();
	}

	public void testReceiverCapabilitiesIfSymbolicNumericSupported() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
		FakeSrsDevice gtco = SrsDeviceFixture.getFakeSrsDevice(DeviceType.GTCO_HSIR);
		model.addElement(gtco);
		// GTCO_HSIR lacks symbolic numeric support. It is removed before SRS_GEN2_RF is added, so
		// the next assertion sees only a device that supports it.
		assertFalse(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isSymbolicNumericSupported());
		model.removeElement(gtco);
		model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN2_RF));
		assertTrue(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isSymbolicNumericSupported());
		FakeSrsDevice srsDevice = SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3);
		model.addElement(srsDevice);
		assertTrue(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isSymbolicNumericSupported());
		// Setting the spark flag on the SRS_GEN3 device turns symbolic numeric off for the set,
		// even though SRS_GEN2_RF still supports it.
		srsDevice.getConfiguration().setSparkCapabilities(true);
		assertFalse(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isSymbolicNumericSupported());
		MobiKwikServiceManager.getInstance().reset();
	}

	public void testReceiverCapabilitiesIfShouldShowChannel() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
		FakeSrsDevice gtco = SrsDeviceFixture.getFakeSrsDevice(DeviceType.GTCO_IR);
		model.addElement(gtco);
		// GTCO_IR alone hides the channel. Once it is swapped for SRS_GEN3 the channel must be
		// shown, and adding GTCO_RF afterwards must keep it shown.
		assertFalse(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().shouldShowChannel());
		model.removeElement(gtco);
		model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3));
		assertTrue(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().shouldShowChannel());
		model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.GTCO_RF));
		assertTrue(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().shouldShowChannel());
		MobiKwikServiceManager.getInstance().reset();
	}

	public void testReceiverCapabilitiesMaxChoices() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
		FakeSrsDevice fake = SrsDeviceFixture.getFakeSrsDevice(DeviceType.OLD_CPS_IR);
		model.addElement(fake);
		// The expected maximum choices follow the lowest device present: OLD_CPS_IR alone gives 8,
		// SRS_GEN3 alone gives 10, SRS_GEN3 plus GTCO_IR gives 8, and with GTCO_RF added the
		// result is 6.
		assertEquals(8, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxChoices());
		model.removeElement(fake);
		model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3));
		assertEquals(10, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxChoices());
		model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.GTCO_IR));
		assertEquals(8, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxChoices());
		model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.GTCO_RF));
		assertEquals(6, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxChoices());
		MobiKwikServiceManager.getInstance().reset();
	}

	public void testReceiverCapabilitiesMaxNumberOfTests() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
		model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.CPS_IR));
		// CPS_IR alone and CPS_IR with SRS_GEN2_RF both allow 8 tests. Adding GTCO_HSIR drops the
		// combined test limit to 1.
		assertEquals(8, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxNumberOfTest());
		model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN2_RF));
		assertEquals(8, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxNumberOfTest());
		FakeSrsDevice fake = SrsDeviceFixture.getFakeSrsDevice(DeviceType.GTCO_HSIR);
		model.addElement(fake);
		assertEquals(1, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxNumberOfTest());
		model.removeElement(fake);
		assertEquals(8, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxChoices());
		MobiKwikServiceManager.getInstance().reset();
	}

	public void testReceiverCapabilitiesMaxNumberOfQuestions() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
		FakeSrsDevice fake = SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN2_RF);
		model.addElement(fake);
		// The expected question limits are 499 for SRS_GEN2_RF alone, 200 once SRS_GEN3 joins, and
		// 200 for GTCO_RF alone.
		assertEquals(499, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxNumberOfQuestions());
		FakeSrsDevice obj = SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3);
		model.addElement(obj);
		assertEquals(200, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxNumberOfQuestions());
		model.removeElement(fake);
		model.removeElement(obj);
		FakeSrsDevice old = SrsDeviceFixture.getFakeSrsDevice(DeviceType.GTCO_RF);
		model.addElement(old);
		assertEquals(200, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxNumberOfQuestions());
		model.removeElement(old);
		// With every device removed, the question limit reads 9999, which is the value the
		// assertions expect when no receiver imposes a limit.
		assertEquals(9999, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxNumberOfQuestions());
		FakeSrsDevice gen3 = SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3);
		model.addElement(gen3);
		assertEquals(200, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxNumberOfQuestions());
		// Setting the spark flag on the SRS_GEN3 device already in the model must cut the question
		// limit from 200 to 100 without re-adding the device.
		gen3.getConfiguration().setSparkCapabilities(true);
		assertEquals(100, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxNumberOfQuestions());
		MobiKwikServiceManager.getInstance().reset();
	}

	public void testReceiverCapabilitiesMaxNumberOfStudents() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
		FakeSrsDevice srsGen2 = SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN2_RF);
		model.addElement(srsGen2);
		// SRS_GEN2_RF, and SRS_GEN2_RF with SRS_GEN3, both allow 4000 students. Adding GTCO_RF
		// must bring the combined limit down to 1000.
		assertEquals(4000, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxNumberOfStudents());
		FakeSrsDevice srsGen3 = SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3);
		model.addElement(srsGen3);
		assertEquals(4000, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxNumberOfStudents());
		FakeSrsDevice gtco = SrsDeviceFixture.getFakeSrsDevice(DeviceType.GTCO_RF);
		model.addElement(gtco);
		assertEquals(1000, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxNumberOfStudents());
		// All three devices are removed so that the empty-model case can be checked; like the
		// question limit, it must read 9999.
		model.removeElement(srsGen2);
		model.removeElement(srsGen3);
		model.removeElement(gtco);
		assertEquals(9999, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxNumberOfStudents());
		MobiKwikServiceManager.getInstance().reset();
	}

	public void testReceiverCapabilitiesMaxNumberOfCorrectAnswers() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
		model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN2_RF));
		// The expected correct-answer limits are 10 for SRS_GEN2_RF alone, 8 once SRS_GEN3 joins,
		// and 1 once OLD_CPS_IR is added as well.
		assertEquals(10, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxNumberOfCorrectAnswers());
		FakeSrsDevice gen3 = SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3);
		model.addElement(gen3);
		assertEquals(8, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxNumberOfCorrectAnswers());
		FakeSrsDevice old = SrsDeviceFixture.getFakeSrsDevice(DeviceType.OLD_CPS_IR);
		model.addElement(old);
		assertEquals(1, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxNumberOfCorrectAnswers());
		// The two lower-limit devices are removed and GTCO_HSIR is added, and the limit must rise
		// back to 10. The result therefore drops only while a restricting device is present.
		model.removeElement(gen3);
		model.removeElement(old);
		model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.GTCO_HSIR));
		assertEquals(10, SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().getMaxNumberOfCorrectAnswers());
		MobiKwikServiceManager.getInstance().reset();
	}
	
	public void testReceiverCapabilitiesIfShortAnswerSupported() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
		FakeSrsDevice hsir = SrsDeviceFixture.getFakeSrsDevice(DeviceType.GTCO_HSIR);
		// Short answers are checked one device at a time, with each device removed before the next
		// is added. GTCO_HSIR and SRS_GEN2_RF lack them, SRS_GEN3 has them until its spark flag is
		// set, and GTCO_RF has them.
		model.addElement(hsir);
		assertFalse(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isShortAnswerSupported());
		model.removeElement(hsir);
		FakeSrsDevice srsgen2 = SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN2_RF);
		model.addElement(srsgen2);
		assertFalse(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isShortAnswerSupported());
		model.removeElement(srsgen2);
		FakeSrsDevice srsgen3 = SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3);
		model.addElement(srsgen3);
		assertTrue(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isShortAnswerSupported());
		srsgen3.getConfiguration().setSparkCapabilities(true);
		assertFalse(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isShortAnswerSupported());
		model.removeElement(srsgen3);
		model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.GTCO_RF));
		assertTrue(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isShortAnswerSupported());
		MobiKwikServiceManager.getInstance().reset();
	}

	public void testReceiverCapabilitiesIfCreeperCapSet() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		assertFalse(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isAvailable());
		FakeSrsDevice device = SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3);
		// The spark flag is set before the device joins the model, and before the model is
		// registered. The checks below cover the whole reduced profile that the flag must produce.
		device.getConfiguration().setSparkCapabilities(true);
		ISrsConfiguration configuration = device.getConfiguration();
		// Prints the configuration to standard output; no assertion depends on it.
		System.out.println("" + configuration);
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
		model.addElement(device);
		ISrsCapabilities capabilities = SrsCapabilitiesFactory.getCapabilities(model);
		assertFalse(capabilities.getReceiverCapabilities().isNumericSupported());
		assertTrue(capabilities.getReceiverCapabilities().isAvailable());
		assertFalse(capabilities.getReceiverCapabilities().isEssayAnswerSupported());
		assertFalse(capabilities.getReceiverCapabilities().isShortAnswerSupported());
		
		// Under the spark flag, the question limit is 100 and the short-answer character limit is
		// 0. The student limit stays at SRS_GEN3's 4000, while the test limit falls from 8 to 1.
		assertEquals(100, capabilities.getReceiverCapabilities().getMaxNumberOfQuestions());		
		assertEquals(0, capabilities.getReceiverCapabilities().getMaxNumberOfShortAnswerCharacters());
		
		assertEquals(4000, capabilities.getReceiverCapabilities().getMaxNumberOfStudents());
		assertEquals(1, capabilities.getReceiverCapabilities().getMaxNumberOfTest());
		MobiKwikServiceManager.getInstance().reset();
	}

	public void testReceiverCapabilitiesIfCreeperCapSetAfterUnsetting() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		assertFalse(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isAvailable());
		FakeSrsDevice device = SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3);
		model.addElement(device);
		ISrsConfiguration configuration = device.getConfiguration();
		// Here the spark flag is set only after the device is in the model, and the first factory
		// call must already reflect it.
		configuration.setSparkCapabilities(true);
		ISrsCapabilities capabilities = SrsCapabilitiesFactory.getCapabilities(model);
		assertFalse(capabilities.getReceiverCapabilities().isNumericSupported());
		assertTrue(capabilities.getReceiverCapabilities().isAvailable());
		assertFalse(capabilities.getReceiverCapabilities().isEssayAnswerSupported());
		// Clearing the flag must restore SRS_GEN3's normal values on the next call: 200 questions,
		// 20 short-answer characters, 4000 students and 8 tests. Setting the flag once must leave
		// nothing behind.
		configuration.setSparkCapabilities(false);
		configuration = device.getConfiguration();
		System.out.println("" + configuration);
		// The model is registered only after the first factory call, yet that call is expected to
		// see the device, because getCapabilities receives the model as its argument.
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
		capabilities = SrsCapabilitiesFactory.getCapabilities(model);
		assertTrue(capabilities.getReceiverCapabilities().isNumericSupported());
		assertTrue(capabilities.getReceiverCapabilities().isAvailable());
		assertTrue(capabilities.getReceiverCapabilities().isEssayAnswerSupported());
		assertEquals(200, capabilities.getReceiverCapabilities().getMaxNumberOfQuestions());
		assertEquals(20, capabilities.getReceiverCapabilities().getMaxNumberOfShortAnswerCharacters());
		assertEquals(4000, capabilities.getReceiverCapabilities().getMaxNumberOfStudents());
		assertEquals(8, capabilities.getReceiverCapabilities().getMaxNumberOfTest());
		assertTrue(capabilities.getReceiverCapabilities().isShortAnswerSupported());
		MobiKwikServiceManager.getInstance().reset();
	}

	public void testReceiverCapabilitiesIfPingCapSet() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		assertFalse(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isAvailable());
		FakeSrsDevice device = SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3);
		// The ping flag is set before the device joins the model, mirroring the spark test so that
		// the two profiles can be compared.
		device.getConfiguration().setPingCapabilities(true);
		ISrsConfiguration configuration = device.getConfiguration();
		System.out.println("" + configuration);
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
		model.addElement(device);
		ISrsCapabilities capabilities = SrsCapabilitiesFactory.getCapabilities(model);
		assertFalse(capabilities.getReceiverCapabilities().isNumericSupported());
		assertTrue(capabilities.getReceiverCapabilities().isAvailable());
		assertFalse(capabilities.getReceiverCapabilities().isEssayAnswerSupported());
		assertFalse(capabilities.getReceiverCapabilities().isShortAnswerSupported());
		assertFalse(capabilities.getReceiverCapabilities().isSmaSupported());
		// Ping is stricter than spark: SMA is off as well, and the question and test limits are 0
		// instead of 100 and 1. Availability and the 4000 student limit remain unchanged.
		assertEquals(0, capabilities.getReceiverCapabilities().getMaxNumberOfQuestions());		
		assertEquals(0, capabilities.getReceiverCapabilities().getMaxNumberOfShortAnswerCharacters());
			
		assertEquals(4000, capabilities.getReceiverCapabilities().getMaxNumberOfStudents());
		assertEquals(0, capabilities.getReceiverCapabilities().getMaxNumberOfTest());
		MobiKwikServiceManager.getInstance().reset();
	}

	public void testReceiverCapabilitiesIfPingCapSetAfterUnsetting() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		assertFalse(SrsCapabilitiesFactory.getCapabilities(model).getReceiverCapabilities().isAvailable());
		FakeSrsDevice device = SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3);
		model.addElement(device);
		ISrsConfiguration configuration = device.getConfiguration();
		configuration.setPingCapabilities(true);
		ISrsCapabilities capabilities = SrsCapabilitiesFactory.getCapabilities(model);
		assertFalse(capabilities.getReceiverCapabilities().isNumericSupported());
		assertTrue(capabilities.getReceiverCapabilities().isAvailable());
		assertFalse(capabilities.getReceiverCapabilities().isEssayAnswerSupported());
		assertFalse(capabilities.getReceiverCapabilities().isSmaSupported());
		// Clearing the ping flag must bring back every SRS_GEN3 value on the next call, including
		// the SMA support that ping had switched off.
		configuration.setPingCapabilities(false);
		configuration = device.getConfiguration();
		System.out.println("" + configuration);
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
		capabilities = SrsCapabilitiesFactory.getCapabilities(model);
		assertTrue(capabilities.getReceiverCapabilities().isNumericSupported());
		assertTrue(capabilities.getReceiverCapabilities().isAvailable());
		assertTrue(capabilities.getReceiverCapabilities().isEssayAnswerSupported());
		assertTrue(capabilities.getReceiverCapabilities().isShortAnswerSupported());
		assertTrue(capabilities.getReceiverCapabilities().isSmaSupported());
		assertEquals(200, capabilities.getReceiverCapabilities().getMaxNumberOfQuestions());
		assertEquals(20, capabilities.getReceiverCapabilities().getMaxNumberOfShortAnswerCharacters());
		assertEquals(4000, capabilities.getReceiverCapabilities().getMaxNumberOfStudents());
		assertEquals(8, capabilities.getReceiverCapabilities().getMaxNumberOfTest());
		MobiKwikServiceManager.getInstance().reset();
	}

}
