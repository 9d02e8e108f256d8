/*
 * Publishes a Bluetooth serial-port (btspp) service under the given UUID and name, makes the local
 * device generally discoverable, and accepts client connections on a background thread, passing
 * each to the ConnectionHandler. start initialises the local device, opens the notifier, sets
 * running and only then starts the thread that executes run. Failures while starting or accepting
 * go to the handler's onError. As a DiscoveryListener it also collects discovered devices and the
 * first record of each service result into vectors, and counts finished service searches.
 */
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class BluetoothServer implements Runnable, DiscoveryListener {
	private ConnectionHandler listener;
	private DiscoveryAgent discoveryAgent;
	private LocalDevice localDevice;
	private String serviceName;
	public String friendlyName;
	private UUID serviceUuid;
	private UUID[] serviceUuids;
	private StreamConnectionNotifier notifier;
	private Vector discoveredDevices = new Vector();
	private Vector services = new Vector();
	private int searchCount;
	private boolean running;

	public BluetoothServer(String serviceUuid, String serviceName, ConnectionHandler listener) {
		// The false flag makes the string parse as a full 128-bit UUID in hex, not a short one.
		this.serviceUuid = new UUID(serviceUuid, false);
		this.serviceName = serviceName;
		this.listener = listener;
		this.serviceUuids = new UUID[] { this.serviceUuid };
	}

	public final void start() {
		try {
			initLocalDevice();
			this.notifier = (StreamConnectionNotifier) Connector.open(
				new StringBuffer()
					.append("btspp://localhost:")
					.append(this.serviceUuid)
					.append(";name=")
					.append(this.serviceName)
					.append(";authenticate=false;encrypt=false")
					.toString()
			);
			// The flag is set before the thread starts, so the accept loop runs at least once.
			this.running = true;
			new Thread(this).start();
		} catch (Exception e) {
			// No accept thread is started when device setup or opening the notifier fails.
			listener.onError(e);
		}
	}

	private void initLocalDevice() throws Exception {
		// A repeated start reuses the device found on the first call.
		if (this.localDevice != null) return;

		this.localDevice = LocalDevice.getLocalDevice();
		if (this.localDevice == null) {
			throw new Exception("Cannot get local device. Make sure Bluetooth is supported and enabled.");
		}

		this.friendlyName = this.localDevice.getFriendlyName();
		if (this.friendlyName == null) {
			this.friendlyName = "(unknown)";
		}

		this.discoveryAgent = this.localDevice.getDiscoveryAgent();
		// GIAC lets any device doing a general inquiry find this one.
		this.localDevice.setDiscoverable(DiscoveryAgent.GIAC);
	}

	public final void run() {
		while (this.running) {
			StreamConnection connection = null;
			try {
				// Blocks until a client connects; onConnection runs on this same thread, so the
				// next accept waits until the handler returns.
				connection = notifier.acceptAndOpen();
				// If onConnection throws, connection is already set, so the error is reported and
				// the loop keeps accepting.
				listener.onConnection(connection);
			} catch (Exception e) {
				listener.onError(e);
				// A notifier that cannot accept, as when it is closed, ends the service.
				if (connection == null)
					this.running = false;
			}
		}
	}

	public final void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) {
		discoveredDevices.addElement(remoteDevice);
	}

	public final void inquiryCompleted(int discType) {
		// Nothing here goes on from a finished inquiry, so this always fails
		throw new NullPointerException();
	}

	public final void servicesDiscovered(int transId, ServiceRecord[] records) {
		// Only records[0] is kept, so each callback must deliver at least one record.
		services.addElement(records[0]);
	}

	public final void serviceSearchCompleted(int transId, int respCode) {
		try {
			searchCount++;
			// Nothing here goes on from a finished search, so this always fails
			throw new NullPointerException();
		} catch (Exception e) {
			listener.onError(e);
		}
	}
}
