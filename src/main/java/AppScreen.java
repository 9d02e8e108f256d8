/*
 * Shows log messages as text items in a scrolling list and serves each link handed to it.
 * onConnection reads request frames one after another, serve fetches each one through an
 * HttpWapRequest, and one answer frame goes back on the same link for each request. I/O errors
 * reach the log through onError.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * The log screen, one text item a message. It also serves each Bluetooth link: request frames are
 * read one after another until the other side closes the link, and each is answered in turn.
 */
public final class AppScreen extends ScrollList implements ConnectionHandler {
	private final Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private final Command clearCommand = new Command("Clear", Command.SCREEN, 2);

	public AppScreen() {
		super(GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
		addCommand(exitCommand);
		addCommand(clearCommand);
	}

	public final void log(String message) {
		addItem(new TextItem(message));
	}

	public void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			// destroyApp runs the MIDlet's cleanup first, because notifyDestroyed only tells the
			// platform that the MIDlet has ended and does not call destroyApp.
			GameMidlet.instance.destroyApp(true);
			GameMidlet.instance.notifyDestroyed();
		} else if (c == clearCommand) {
			clear();
		}
	}

	public final void onError(Exception e) {
		log(e.toString());
	}

	public final void onConnection(StreamConnection connection) {
		log("Link opened");
		try {
			DataInputStream in = connection.openDataInputStream();
			DataOutputStream out = connection.openDataOutputStream();
			while (true) {
				byte kind;
				try {
					// End of stream counts as a normal close only when it comes before a frame's
					// first byte. An EOF partway through a frame reaches the outer catch and is
					// logged as an error.
					kind = in.readByte();
				} catch (EOFException e) {
					break;
				}
				String method = in.readUTF();
				String url = in.readUTF();
				Hashtable headers = new Hashtable();
				for (int count = in.readInt(); count > 0; count--)
					headers.put(in.readUTF(), in.readUTF());
				// A length of zero or less leaves body null, so the request is sent with no body.
				byte[] body = null;
				int length = in.readInt();
				if (length > 0) {
					body = new byte[length];
					in.readFully(body);
				}
				serve(new RequestData(method, url, headers, body, kind), out);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			onError(e);
		}
		log("Link closed");
		try {
			connection.close();
		} catch (IOException e) {}
	}

	private void serve(RequestData data, DataOutputStream out) throws IOException {
		log(data.method + " " + data.url);
		WapRequest request = new HttpWapRequest(data.method, data.url, this);
		for (Enumeration e = data.headers.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			request.addHeader(name, (String) data.headers.get(name));
		}
		request.setBody(data.body);
		int responseCode = request.getResponseCode();
		String path = request.getPath();
		byte[] body = request.readBody();
		request.close();

		// The answer starts with the request's own kind byte, then the code, then the path after
		// any redirects, and finally the body with its length in front.
		out.writeByte(data.kind);
		out.writeInt(responseCode);
		out.writeUTF(path);
		out.writeInt(body.length);
		out.write(body);
		out.flush();
	}
}
