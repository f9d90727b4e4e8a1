/*
 * Defines what a receiver's IO must do for a session: configuration, class, voting, homework and
 * joins. Every Gen3-only operation gets a default that does nothing: readers answer null or false,
 * and writers are ignored. An IO that overrides only the required methods, such as
 * SoapSRSServiceIO, therefore reports no frames and treats no bytes as an acknowledgement, vote or
 * join. It also refuses every firmware or string update by returning false.
 */
package zalritia.dm.receivers;

import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.connections.serial.IIncomingDataListener;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.ISessionConfiguration;
import zalritia.dm.deviceapi.xml.ITest;
import zalritia.dm.deviceapi.xml.JoinType;
import zalritia.dm.deviceapi.xml.Responder;
import zalritia.dm.firmware.IProgressListener;
import zalritia.dm.receivers.gen3.Gen3FirmwareConfiguration;
import zalritia.dm.receivers.gen3.Gen3HubFirmwareConfiguration;
import zalritia.dm.receivers.gen3.Gen3StringsDownloadConfiguration;

import java.io.IOException;
import java.util.List;

/**
 * The IO of a student response (clicker) receiver. The defaults cover what only the Gen3
 * (Pulse) receiver does: raw frames, firmware and string downloads, messaging.
 */
public interface ISrsDeviceIO extends IDeviceIO {
	ISrsConfiguration getConfiguration();
	void configureReceiver() throws IOException;
	void setKeypadDataListener(IIncomingDataListener<Object> listener);
	void powerDownClickers();
	void setQuestionTimeRemaining(double timeRemaining);
	boolean startClass(IRoster roster, ISessionConfiguration sessionConfiguration);
	boolean endClass();
	boolean startHomework(int numberOfQuestions);
	boolean endHomework();
	boolean startVoting(List<ITest> tests);
	boolean startVoting(IQuestion question);
	boolean endVoting();
	boolean pauseVoting();
	boolean resumeVoting();
	/** Answers a join (or ping) of a responder; isConfirmation tells the responder is in the roster. */
	void onJoin(Responder responder, boolean isConfirmation, JoinType type);

	/** One raw frame read from the receiver, or null when none is waiting. */
	default byte[] getMessage() throws IOException {
		// Null means no frame is waiting, so an IO that keeps this default yields no raw frames.
		return null;
	}
	default boolean isAcknowledgement(byte[] directive) {
		return false;
	}
	default boolean isKeypadVoteData(byte[] directive) {
		return false;
	}
	default boolean isKeypadJoinData(byte[] directive) {
		return false;
	}
	default String getPrimaryChannel() {
		// Built from the configuration's base channel, so an IO whose getConfiguration returns
		// null fails here unless it overrides this method.
		return String.valueOf(getConfiguration().getBaseChannel());
	}
	default String getSecondaryChannel() {
		// A single space, not an empty string, is returned for the secondary channel.
		return " ";
	}
	default void writeStudentID(String padID, String studentName) {
	}
	default int getPid() {
		return 0;
	}
	default boolean getIsCreeperCapSet() {
		return false;
	}
	/**
	 * This and every update and progress listener default below answer false, so callers see the
	 * request refused and no update starts.
	 */
	default boolean requestHubBootloaderMode() {
		return false;
	}
	default boolean startBaseFirmwareUpdate(Gen3HubFirmwareConfiguration firmwareConfig, int lineDelay) {
		return false;
	}
	default boolean startKeypadStringUpdate(Gen3StringsDownloadConfiguration stringsConfig) {
		return false;
	}
	default boolean startKeypadFirmwareAndG3StringUpdate(Gen3FirmwareConfiguration firmwareConfig,
			Gen3StringsDownloadConfiguration stringsConfig, boolean isSparkEnabled, boolean isPingEnabled,
			boolean isCyrillicEnabled) {
		return false;
	}
	default boolean maskKeysForKeypadFirmwareUpdate() {
		return false;
	}
	default boolean endFirmwareUpdate() {
		return false;
	}
	default boolean addProgressListeners(IProgressListener listener) {
		return false;
	}
	default boolean removeProgressListeners(IProgressListener listener) {
		return false;
	}
}
