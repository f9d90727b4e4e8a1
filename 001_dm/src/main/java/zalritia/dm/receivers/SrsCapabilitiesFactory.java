/*
 * getCapabilities pairs two independent parts: receiver capabilities folded from the model's SRS
 * devices, and graphics capabilities from its Mobi devices. Flags begin true and limits at
 * NO_LIMIT, so an empty loop leaves them untouched and the availability check afterwards zeroes
 * them. Login is ORed, making it the one flag any single receiver can switch on. Spark and Ping
 * are read from each Gen3 receiver's configuration rather than its type, and they override the
 * type's own values.
 */
package zalritia.dm.receivers;

import zalritia.dm.IPointerDevice;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.GraphicsCapabilities;
import zalritia.dm.deviceapi.xml.ISrsCapabilities;
import zalritia.dm.deviceapi.xml.ReceiverCapabilities;
import zalritia.dm.deviceapi.xml.SrsCapabilities;
import zalritia.dm.ui.InputDeviceListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds what the connected receivers can do together: a feature counts only when every
 * receiver has it, a limit is the smallest of all. A Gen3 receiver that has seen Spark clickers
 * loses numeric, text answers and more than one test; one that has seen Ping clickers also loses
 * SMA tests. Graphics are those of the Mobi the reports go to.
 */
public class SrsCapabilitiesFactory {
	/**
	 * Starting value for every limit, so the first receiver's value sets the minimum unless it is
	 * larger than this.
	 */
	private static final int NO_LIMIT = 9999;

	public static ISrsCapabilities getCapabilities(InputDeviceListModel model) {
		// A null model counts as no receivers, which marks the receiver capabilities unavailable.
		List<ISrsDevice> devices = model == null ? new ArrayList<ISrsDevice>() : model.getSRSDevices();
		return new SrsCapabilities(getReceiverCapabilities(devices), getGraphicsCapabilities(model));
	}

	private static ReceiverCapabilities getReceiverCapabilities(List<ISrsDevice> devices) {
		ReceiverCapabilities caps = new ReceiverCapabilities();
		boolean numeric = true, sma = true, symbolic = true, channel = true, shortAnswer = true;
		boolean essay = true, homework = true, messaging = true, login = false;
		int choices = NO_LIMIT, tests = NO_LIMIT, questions = NO_LIMIT, students = NO_LIMIT;
		int correct = NO_LIMIT, shortChars = NO_LIMIT, essayChars = NO_LIMIT;
		for (ISrsDevice device : devices) {
			DeviceType type = device.getDeviceType();
			ISrsConfiguration config = device.getConfiguration();
			// Only Gen3 receivers with a configuration can be Spark- or Ping-limited; for every
			// other type both stay false.
			boolean spark = type.isReceiverGen3() && config != null && config.isSparkCapabilities();
			boolean ping = type.isReceiverGen3() && config != null && config.isPingCapabilities();
			boolean limited = spark || ping;
			numeric &= type.isNumericSupported() && !limited;
			// SMA tests are lost only to Ping, while the other limited features are lost to Spark
			// as well.
			sma &= type.isSmaSupported() && !ping;
			symbolic &= type.isSymbolicNumericSupported() && !limited;
			channel &= type.shouldShowChannel();
			shortAnswer &= type.isShortAnswerSupported() && !limited;
			essay &= type.isEssayAnswerSupported() && !limited;
			homework &= type.isHomeworkSupported();
			messaging &= type.isReceiverGen3();
			login |= type.isTurningRF() && config != null && config.getUseLoginTurningDevices();
			choices = Math.min(choices, type.getMaxChoices());
			// Ping forces 0 tests and questions, and Spark forces 1 test and 100 questions. For
			// example, a Spark Gen3 next to a receiver allowing 5 tests gives min(9999, 5, 1) = 1.
			tests = Math.min(tests, ping ? 0 : spark ? 1 : type.getMaxNumberOfTest());
			questions = Math.min(questions, ping ? 0 : spark ? 100 : type.getMaxNumberOfQuestions());
			students = Math.min(students, type.getMaxNumberOfStudents());
			correct = Math.min(correct, type.getMaxNumberOfCorrectAnswers());
			shortChars = Math.min(shortChars, limited ? 0 : type.getNumberOfShortAnswerCharacters());
			essayChars = Math.min(essayChars, limited ? 0 : type.getNumberOfEssayAnswerCharacters());
		}
		// With no receivers, every flag except login is set false and these limits are set to 0,
		// even though the loop left them true and at NO_LIMIT.
		boolean available = !devices.isEmpty();
		caps.setAvailable(available);
		caps.setNumericSupported(available && numeric);
		caps.setSmaSupported(available && sma);
		caps.setSymbolicNumericSupported(available && symbolic);
		caps.setShouldShowChannel(available && channel);
		caps.setShortAnswerSupported(available && shortAnswer);
		caps.setEssayAnswerSupported(available && essay);
		caps.setHomeworkSupported(available && homework);
		caps.setGlobalMessagingSupported(available && messaging);
		caps.setIndividualMessagingSupported(available && messaging);
		caps.setLoginRequired(login);
		caps.setMaxChoices(available ? choices : 0);
		caps.setMaxNumberOfTest(available ? tests : 0);
		// The question and student limits are not gated on availability, so with no receivers both
		// stay at 9999.
		caps.setMaxNumberOfQuestions(questions);
		caps.setMaxNumberOfStudents(students);
		caps.setMaxNumberOfCorrectAnswers(available ? correct : 0);
		caps.setMaxNumberOfShortAnswerCharacters(available ? shortChars : 0);
		caps.setMaxNumberOfEssayAnswerCharacters(available ? essayChars : 0);
		return caps;
	}

	private static GraphicsCapabilities getGraphicsCapabilities(InputDeviceListModel model) {
		GraphicsCapabilities caps = new GraphicsCapabilities();
		IPointerDevice mobi = null;
		if (model != null) {
			mobi = model.getConnectedPresenterDevice();
			// A connected presenter is used only when its type is report-enabled; otherwise the
			// first MOBI_TOUCH pointer device is tried, then the first MOBI_TEACHER.
			if (mobi == null || !mobi.getDeviceType().isReportEnabled()) {
				mobi = model.getFirstPointerDevice(DeviceType.MOBI_TOUCH);
				if (mobi == null) {
					mobi = model.getFirstPointerDevice(DeviceType.MOBI_TEACHER);
				}
			}
		}
		// Graphics are available only when one of those Mobi devices was found, and the client
		// area then comes from its device type.
		caps.setAvailable(mobi != null);
		if (mobi != null) {
			caps.setDeviceClientArea(DeviceType.getClientArea(mobi.getDeviceType()));
		}
		return caps;
	}
}
