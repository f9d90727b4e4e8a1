/*
 * Joins device, session service and keypad data source into one receiver type, adding its
 * configuration and instructor clicker settings.
 */
package zalritia.dm.receivers;

import zalritia.dm.IDevice;

/** A connected clicker receiver. */
public interface ISrsDevice extends IDevice, ISrsService, IKeypadDataBroadcaster {
	ISrsConfiguration getConfiguration();
	void configureReceiver();
	boolean isEnableInstructorClicker();
	void setEnableInstructorClicker(boolean enable);
	String getInstructorClickerId();
	void setInstructorClickerId(String instructorClickerId);
}
