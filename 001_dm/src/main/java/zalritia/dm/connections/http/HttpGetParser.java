package zalritia.dm.connections.http;

import zalritia.dm.DeviceManager;

/**
 * Answers GET requests of the HTTP server: the path "/version" gives the version information.
 */
public class HttpGetParser {

	/**
	 * @param requestLine e.g. "GET /version HTTP/1.1"
	 * @return the answer, or null when nothing is found at the path
	 */
	public String processRequest(String requestLine) {
		// The second space-separated token is the path. It has to be exactly "/version", so
		// "/version/" or "/version?x" gives null.
		String[] parts = requestLine.split(" ");
		if (parts.length > 1 && parts[1].equals("/version")) {
			return DeviceManager.getVersionInfo().getXML();
		}
		return null;
	}
}
