package zalritia.dm.firmware;

import zalritia.dm.firmware.event.ProgressEvent;

/**
 * Told how far a download or firmware write has got.
 */
public interface IProgressListener {
	/**
	 * The shown updaters pass the same ProgressEvent each time, changed in place.
	 */
	void progressChanged(ProgressEvent progressEvent);
}
