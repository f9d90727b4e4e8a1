package zalritia.dm.firmware;

import firmwareserver.FirmwareServer;

import java.io.File;
import java.io.IOException;

/**
 * Runs the firmware server stand-in (stubs/firmware-server) on loopback at the preferences'
 * default server path, http://localhost:8080/firmware/, for the firmware tests.
 */
public class FirmwareServerFixture {
	public static final String SERVER_PATH = "http://localhost:" + FirmwareServer.DEFAULT_PORT + FirmwareServer.CONTEXT;
	private static FirmwareServer server;

	public static synchronized void start() throws IOException {
		// A second start() leaves the running server as it is. Both methods are synchronized so
		// start and stop cannot interleave.
		if (server == null) {
			server = new FirmwareServer(new File(FirmwareServer.DEFAULT_FOLDER), FirmwareServer.DEFAULT_PORT);
			server.start();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop();
			// Cleared so a later start() makes a new server.
			server = null;
		}
	}
}
