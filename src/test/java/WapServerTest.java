/*
 * Runs the MIDlet against an emulated Bluetooth stack and a local HTTP site, then checks the whole
 * path from a Bluetooth client through the MIDlet to the site and back. The site answers with a
 * WML page that echoes the method, URI, X-Test and User-Agent headers and the body, and it
 * redirects /old to /new with a 302. One test sends five request frames over one link and checks
 * both the answers and the log. The other test builds a second server, calls its discovery
 * callbacks and closes its notifier.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;
import com.sun.net.httpserver.HttpServer;

public class WapServerTest {
	private static String site;

	@BeforeClass
	public static void start() throws Exception {
		EmulatorTestsHelper.useThreadLocalEmulator();
		// Threads that have not picked a stack, such as the ones the MIDlet starts, then use this
		// thread's emulated stack.
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());

		// The site echoes what reached it; /old redirects to /new.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/old")) {
				exchange.getResponseHeaders().add("Location", "/new");
				// A length of -1 sends the 302 with no body, leaving only the Location for the
				// MIDlet to follow.
				exchange.sendResponseHeaders(302, -1);
			} else {
				// getFirst gives null for an absent header, which is why requests without X-Test
				// expect X-Test=null.
				byte[] page = ("<wml>" + exchange.getRequestMethod() + " " + exchange.getRequestURI()
						+ " X-Test=" + exchange.getRequestHeaders().getFirst("X-Test")
						+ " User-Agent=" + exchange.getRequestHeaders().getFirst("User-Agent")
						+ " body=" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8") + "</wml>")
						.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, page.length);
				exchange.getResponseBody().write(page);
			}
			exchange.close();
		});
		server.start();
		site = "http://127.0.0.1:" + server.getAddress().getPort();

		Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad",
				"target/classes/META-INF/MANIFEST.MF", "WapServerMidlet" });
	}

	/**
	 * Writes one frame in the layout that onConnection reads, with either no header or only
	 * X-Test. It returns the answer as kind, code, path and page joined by spaces, for example "1
	 * 200 <site>/page?n=1 <wml>...".
	 */
	private static String exchange(DataInputStream in, DataOutputStream out, int kind, String method, String url,
			String header, String body) throws Exception {
		out.writeByte(kind);
		out.writeUTF(method);
		out.writeUTF(url);
		out.writeInt(header == null ? 0 : 1);
		if (header != null) {
			out.writeUTF("X-Test");
			out.writeUTF(header);
		}
		byte[] bytes = body.getBytes("UTF-8");
		out.writeInt(bytes.length);
		out.write(bytes);
		out.flush();

		String answer = in.readByte() + " " + in.readInt() + " " + in.readUTF() + " ";
		byte[] page = new byte[in.readInt()];
		in.readFully(page);
		return answer + new String(page, "UTF-8");
	}

	@Test
	public void servesRequestsOverOneLink() throws Exception {
		int closedPort;
		// Binding port 0 and closing the socket at once yields a port with nothing listening, so
		// request 4 gets a refused connection.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		String failing = "http://127.0.0.1:" + closedPort + "/";
		List<String> answers = new ArrayList<>();
		Exception[] failure = new Exception[1];
		// The client runs on a thread with its own emulated device. Its exception is kept in
		// failure and rethrown after the join, because the lambda cannot throw it.
		EmulatorTestsHelper.runNewEmulatorStack(() -> {
			try {
				String url = LocalDevice.getLocalDevice().getDiscoveryAgent().selectService(
						new UUID("5b1e0f7c9d3a4e2b8c6f1a0d2e4b7c93", false), ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
				StreamConnection link = (StreamConnection) Connector.open(url);
				DataInputStream in = link.openDataInputStream();
				DataOutputStream out = link.openDataOutputStream();
				answers.add(exchange(in, out, 1, "GET", site + "/page?n=1", null, ""));
				answers.add(exchange(in, out, 2, "POST", site + "/form", "one", "a=1&b=<2>"));
				answers.add(exchange(in, out, 3, "GET", site + "/old", null, ""));
				answers.add(exchange(in, out, 4, "GET", failing, null, ""));
				answers.add(exchange(in, out, 5, "GET", site + "/again", null, ""));
				// Closing the client's streams gives the MIDlet's reader an end of stream before a
				// new frame, which ends its loop and logs Link closed.
				in.close();
				out.close();
				link.close();
			} catch (Exception e) {
				failure[0] = e;
			}
		}).join(60000);
		if (failure[0] != null)
			throw failure[0];

		String agent = " User-Agent=BlueWAPServer/1.0.0 ";
		assertEquals("1 200 " + site + "/page?n=1 <wml>GET /page?n=1 X-Test=null" + agent + "body=</wml>",
				answers.get(0));
		assertEquals("2 200 " + site + "/form <wml>POST /form X-Test=one" + agent + "body=a=1&b=<2></wml>",
				answers.get(1));
		// The redirect is followed as a GET, and the answer reports the final /new path, not /old.
		assertEquals("3 200 " + site + "/new <wml>GET /new X-Test=null" + agent + "body=</wml>", answers.get(2));
		// A failed fetch answers 500 with the requested URL as path and the exception text in a
		// WML card. The link stays open, so request 5 is still served.
		assertTrue(answers.get(3), answers.get(3).startsWith("4 500 " + failing + " <?xml"));
		assertTrue(answers.get(3), answers.get(3).contains("<p>java.net.ConnectException: Connection refused</p>"));
		assertTrue(answers.get(4), answers.get(4).startsWith("5 200 " + site + "/again "));

		for (int i = 0; i < 50 && !LogScreenTest.logLines().contains("Link closed"); i++)
			Thread.sleep(100);
		List<String> log = LogScreenTest.logLines();
		assertTrue(log.toString(), log.get(0).startsWith("Device name: "));
		// The refused connection is logged right after its request line and before the next
		// request, and Link opened and Link closed bracket the five requests.
		assertEquals(log.subList(1, 9), List.of("Link opened", "GET " + site + "/page?n=1", "POST " + site + "/form",
				"GET " + site + "/old", "GET " + failing, "java.net.ConnectException: Connection refused",
				"GET " + site + "/again", "Link closed"));
	}

	@Test
	public void keepsDiscoveriesAndStopsWhenTheNotifierCloses() throws Exception {
		// A Vector is used because errors are added from another thread while this one polls them.
		List<Exception> errors = new Vector<>();
		BluetoothServer[] server = new BluetoothServer[1];
		EmulatorTestsHelper.runNewEmulatorStack(() -> {
			server[0] = new BluetoothServer("0b1e0f7c9d3a4e2b8c6f1a0d2e4b7c94", "Other", new ConnectionHandler() {
				public void onError(Exception e) {
					errors.add(e);
				}

				public void onConnection(StreamConnection connection) {
				}
			});
			server[0].start();
		}).join(10000);
		// The discovery callbacks are called directly here, and each one is expected to add one
		// entry.
		server[0].deviceDiscovered(new RemoteDevice("0B1000000009") {}, null);
		server[0].servicesDiscovered(1, new ServiceRecord[1]);
		assertEquals(1, ((List<?>) LogScreenTest.field(server[0], BluetoothServer.class, "discoveredDevices")).size());
		assertEquals(1, ((List<?>) LogScreenTest.field(server[0], BluetoothServer.class, "services")).size());

		((StreamConnectionNotifier) LogScreenTest.field(server[0], BluetoothServer.class, "notifier")).close();
		for (int i = 0; i < 50 && errors.isEmpty(); i++)
			Thread.sleep(100);
		// The extra wait gives a second error time to arrive, so a count of exactly one shows that
		// closing the notifier was reported once.
		Thread.sleep(200);
		assertEquals(1, errors.size());
		assertEquals(false, LogScreenTest.field(server[0], BluetoothServer.class, "running"));
	}
}
