/*
 * Four checkboxes for a receiver's answering behaviour, each mapped onto one configuration flag.
 * They start unticked and take their states from the configuration only when the device has one.
 * saveProperties writes them back under the same condition, so a device without a configuration
 * shows four unticked boxes and saving changes nothing.
 */
package zalritia.dm.ui.properties;

import zalritia.dm.receivers.ISrsConfiguration;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.ui.languages.DmResourceBundle;

import javax.swing.JCheckBox;

/** How a receiver's clickers behave when answering. */
public class Gen2ManagedPanel extends DevicePropertiesBasePanel {

	private final ISrsConfiguration config;
	private final JCheckBox maskResponse;
	private final JCheckBox autoSendResponse;
	private final JCheckBox showCorrectAnswer;
	private final JCheckBox advQuestion;

	public Gen2ManagedPanel(ISrsDevice device) {
		// getConfiguration may return null, which the two checks below handle.
		config = device.getConfiguration();
		maskResponse = addRow(null, new JCheckBox(DmResourceBundle.getString("MASK_RESPONSE")));
		autoSendResponse = addRow(null, new JCheckBox(DmResourceBundle.getString("AUTO_SEND_RESPONSE")));
		showCorrectAnswer = addRow(null, new JCheckBox(DmResourceBundle.getString("SHOW_CORRECT_ANSWER")));
		advQuestion = addRow(null, new JCheckBox(DmResourceBundle.getString("ADVANCED_QUESTIONS")));
		if (config != null) {
			maskResponse.setSelected(config.isMaskResponse());
			autoSendResponse.setSelected(config.isAutoSendResponse());
			showCorrectAnswer.setSelected(config.isShowCorrectAnswer());
			advQuestion.setSelected(config.isAdvQuestion());
		}
	}

	@Override
	public void saveProperties() {
		if (config != null) {
			// Each setter takes the box of the same name; keep these pairs in step with the reads
			// above when adding a setting.
			config.setMaskResponse(maskResponse.isSelected());
			config.setAutoSendResponse(autoSendResponse.isSelected());
			config.setShowCorrectAnswer(showCorrectAnswer.isSelected());
			config.setAdvQuestion(advQuestion.isSelected());
		}
	}
}
