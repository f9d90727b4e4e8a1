package zalritia.dm.receivers;

import zalritia.dm.connections.serial.IIncomingDataListener;

/** Passes the keypad data (responses, joins) it gets on to its listeners. */
public interface IKeypadDataBroadcaster {
	/**
	 * Listeners receive Object, so each listener must check the type of every item.
	 */
	void addKeypadDataListener(IIncomingDataListener<Object> listener);
	void removeKeypadDataListener(IIncomingDataListener<Object> listener);
}
