/**
 * The MIDlet: shows the log screen and offers the Bluetooth service that serves WAP requests.
 */
public final class WapServerMidlet extends GameMidlet {
	/**
	 * Clients find the service by this exact UUID; the tests and WapClient use the same string.
	 */
	private static final String SERVICE_UUID = "5b1e0f7c9d3a4e2b8c6f1a0d2e4b7c93";
	private static final String SERVICE_NAME = "WapServer";

	public void initialize() {
		AppScreen screen = new AppScreen();
		showScreen(screen);

		// Checked by name so a phone without JSR-82 logs a message instead of reaching
		// BluetoothServer.
		if (!StringUtils.classExists("javax.bluetooth.LocalDevice")) {
			screen.log("This phone has no Bluetooth API (JSR-82).");
			return;
		}
		BluetoothServer server = new BluetoothServer(SERVICE_UUID, SERVICE_NAME, screen);
		server.start();
		screen.log("Device name: " + server.friendlyName);
	}
}
