import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Stand-in for the remote device: finds the MIDlet's service by its UUID, sends a GET frame for
 * each URL given over one connection, and prints each response's code, path and body.
 */
public class WapClient {
	public static void main(String[] args) throws Exception {
		String url = LocalDevice.getLocalDevice().getDiscoveryAgent().selectService(
				new UUID("5b1e0f7c9d3a4e2b8c6f1a0d2e4b7c93", false), ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
		if (url == null)
			throw new Exception("service not found");
		StreamConnection connection = (StreamConnection) Connector.open(url);
		DataOutputStream out = connection.openDataOutputStream();
		DataInputStream in = connection.openDataInputStream();
		for (int i = 0; i < args.length; i++) {
			out.writeByte(i);
			out.writeUTF("GET");
			out.writeUTF(args[i]);
			out.writeInt(0);
			out.writeInt(0);
			out.flush();

			in.readByte();
			System.out.println(in.readInt() + " " + in.readUTF());
			byte[] body = new byte[in.readInt()];
			in.readFully(body);
			System.out.println(new String(body, "UTF-8"));
		}
		in.close();
		out.close();
		connection.close();
		System.exit(0);
	}
}
