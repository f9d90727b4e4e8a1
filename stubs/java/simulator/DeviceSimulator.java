// Stand-in for the real devices: a program that simulates classroom devices for the device
// manager on this machine (loopback TCP only). The device manager finds it with SIMULATOR_SCAN=1
// in dm.properties (SimulatorDeviceDiscovery) and opens devices through VirtualConnection.
package simulator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Usage: java simulator.DeviceSimulator [--port N] [--script FILE] [KIND|CLASS ...]
 * KIND is "mobi" (an RF hub with a Mobi attached) or "gen3" (class simulator.Gen3ReceiverDevice);
 * any other argument names a SimulatedDevice class. Without kinds, every known kind that is
 * present is started. Commands come from the script, then from standard input:
 * "list", "help", "sleep MS", "quit", or "[ID] COMMAND ..." for a device (ID defaults to the
 * first device); "plug" and "unplug" work on every device.
 * Link protocol: the first line is "LIST" (answered by "ID DEVICETYPE CONNECTIONTYPE" lines and
 * "END") or "OPEN ID" (answered by "OK" or "NO", then the device's raw packets).
 */
public class DeviceSimulator {
	public static final int DEFAULT_PORT = 19876;
	private static final Map<String, String> KINDS = new LinkedHashMap<String, String>();

	static {
		KINDS.put("mobi", "simulator.MobiHubDevice");
		KINDS.put("gen3", "simulator.Gen3ReceiverDevice");
	}

	private final Map<String, SimulatedDevice> devices = new LinkedHashMap<String, SimulatedDevice>();
	private final Map<String, Boolean> plugged = new LinkedHashMap<String, Boolean>();
	private final ServerSocket server;
	private final PrintStream console;

	public DeviceSimulator(int port, PrintStream console) throws IOException {
		this.server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		this.console = console;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Adds the device; returns its id, which is also its port number for the device manager. */
	public synchronized String add(SimulatedDevice device) {
		String id = String.valueOf(devices.size() + 1);
		devices.put(id, device);
		plugged.put(id, true);
		return id;
	}

	public static SimulatedDevice create(String kindOrClass) throws ReflectiveOperationException {
		String className = KINDS.containsKey(kindOrClass) ? KINDS.get(kindOrClass) : kindOrClass;
		return (SimulatedDevice) Class.forName(className).getDeclaredConstructor().newInstance();
	}

	public void start() {
		Thread acceptor = new Thread("Simulator server") {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						new Thread("Simulator link") {
							public void run() {
								serveLink(socket);
							}
						}.start();
					} catch (IOException e) {
						if (!server.isClosed()) {
							console.println("accept failed: " + e.getMessage());
						}
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void serveLink(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String[] request = readLine(in).trim().split("\\s+");
			if (request[0].equals("LIST")) {
				StringBuilder reply = new StringBuilder();
				synchronized (this) {
					for (Map.Entry<String, SimulatedDevice> entry : devices.entrySet()) {
						reply.append(entry.getKey()).append(' ').append(entry.getValue().getDeviceType()).append(' ')
								.append(entry.getValue().getConnectionType()).append('\n');
					}
				}
				out.write((reply + "END\n").getBytes(StandardCharsets.US_ASCII));
			} else if (request[0].equals("OPEN") && request.length > 1) {
				SimulatedDevice device;
				synchronized (this) {
					device = Boolean.TRUE.equals(plugged.get(request[1])) ? devices.get(request[1]) : null;
				}
				out.write((device == null ? "NO\n" : "OK\n").getBytes(StandardCharsets.US_ASCII));
				out.flush();
				if (device != null) {
					console.println("device " + request[1] + " opened");
					device.serve(in, out);
					console.println("device " + request[1] + " closed");
				}
			}
		} catch (IOException e) {
			console.println("link ended: " + e.getMessage());
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			line.append((char) c);
		}
		return line.toString();
	}

	/**
	 * Carries out one command line; false when it asks to quit.
	 */
	public boolean execute(String line) throws IOException {
		String[] words = line.trim().split("\\s+");
		if (words[0].isEmpty() || words[0].startsWith("#")) {
			return true;
		}
		switch (words[0]) {
		case "quit":
			return false;
		case "list":
			synchronized (this) {
				for (Map.Entry<String, SimulatedDevice> entry : devices.entrySet()) {
					console.println(entry.getKey() + " " + entry.getValue().getDeviceType() + " "
							+ (plugged.get(entry.getKey()) ? "plugged" : "unplugged"));
				}
			}
			return true;
		case "help":
			console.println("list | help | sleep MS | quit | [ID] plug | [ID] unplug");
			for (Map.Entry<String, SimulatedDevice> entry : devices.entrySet()) {
				console.println("device " + entry.getKey() + ":\n" + entry.getValue().help());
			}
			return true;
		case "sleep":
			try {
				Thread.sleep(Long.parseLong(words[1]));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return true;
		default:
			String id = devices.containsKey(words[0]) ? words[0] : devices.keySet().iterator().next();
			String[] args = devices.containsKey(words[0]) ? Arrays.copyOfRange(words, 1, words.length) : words;
			SimulatedDevice device = devices.get(id);
			if (args.length == 0) {
				console.println("no command for device " + id);
			} else if (args[0].equals("unplug")) {
				plugged.put(id, false);
				device.unplug();
			} else if (args[0].equals("plug")) {
				plugged.put(id, true);
			} else if (!device.command(args, console)) {
				console.println("unknown command: " + line + " (try help)");
			}
			return true;
		}
	}

	/** Runs the commands read until the end or "quit"; false on "quit". */
	public boolean run(Reader commands) throws IOException {
		BufferedReader reader = new BufferedReader(commands);
		String line;
		while ((line = reader.readLine()) != null) {
			try {
				if (!execute(line)) {
					return false;
				}
			} catch (RuntimeException e) {
				console.println("bad command: " + line + " (" + e + ")");
			}
		}
		return true;
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("zalritia.dm.simulator.port", DEFAULT_PORT);
		String script = null;
		List<String> kinds = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--port")) {
				port = Integer.parseInt(args[++i]);
			} else if (args[i].equals("--script")) {
				script = args[++i];
			} else {
				kinds.add(args[i]);
			}
		}
		DeviceSimulator simulator = new DeviceSimulator(port, System.out);
		for (String kind : kinds.isEmpty() ? KINDS.keySet() : kinds) {
			try {
				String id = simulator.add(create(kind));
				System.out.println("device " + id + ": " + simulator.devices.get(id).getDeviceType());
			} catch (ReflectiveOperationException e) {
				if (!kinds.isEmpty()) {
					throw e;
				}
			}
		}
		simulator.start();
		System.out.println("Device simulator on 127.0.0.1:" + simulator.getPort() + " (type help)");
		boolean running = true;
		if (script != null) {
			try (Reader reader = new FileReader(script)) {
				running = simulator.run(reader);
			}
		}
		if (running && simulator.run(new InputStreamReader(System.in))) {
			// Standard input ended (e.g. started in the background): serve until killed.
			Thread.currentThread().join();
		}
		simulator.stop();
	}
}
