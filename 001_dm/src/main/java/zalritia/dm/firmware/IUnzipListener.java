package zalritia.dm.firmware;

/**
 * Told of the progress of an Archiver unzip, file by file.
 */
public interface IUnzipListener {
	void unzipStarted(String file);

	void extractingFile(String file);

	void unzipCompleted(String file);

	void unzipFailed(String file);
}
