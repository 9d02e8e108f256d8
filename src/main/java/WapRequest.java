/*
 * Base for a request whose response stream comes from a subclass through openStream. The
 * constructor sets default Accept and User-Agent headers, and the builder methods add headers and
 * a body. The first call to getPath, getResponseCode or readBody opens the stream, only once.
 * close runs the subclass's onClose before closing the stream.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public abstract class WapRequest {
	/**
	 * Built once when the class loads, from GameMidlet.instance, which must already be set by
	 * then.
	 */
	private static final String USER_AGENT = new StringBuffer()
		.append("BlueWAPServer/")
		.append(GameMidlet.instance.getAppProperty("MIDlet-Version"))
		.toString();

	protected String url;
	protected String path;
	protected int responseCode;
	protected Hashtable headers;
	protected byte[] body;

	private boolean opened;
	private InputStream stream;
	private byte[] responseBytes;

	protected WapRequest(String url, String path) {
		this.url = url;
		this.path = path;
		this.headers = new Hashtable();
		this.headers.put(
			"Accept",
			"text/vnd.wap.wml, image/vnd.wap.wbmp"
		);
		this.headers.put(
			"User-Agent",
			USER_AGENT
		);
	}

	protected abstract InputStream openStream();
	protected abstract void onClose();

	private void ensureOpened() {
		// The flag, not the stream, records opening, so openStream runs once even if it returns
		// null.
		if (this.opened) return;

		this.stream = openStream();
		this.opened = true;
	}

	public final WapRequest addHeader(String key, String value) {
		this.headers.put(key, value);
		return this;
	}

	public final WapRequest setBody(byte[] body) {
		this.body = body;
		if (body != null) {
			// Content-Length follows the body's byte count and is removed when the body is
			// cleared.
			this.headers.put("Content-Length", String.valueOf(body.length));
		} else {
			this.headers.remove("Content-Length");
		}

		// The JSON default applies only when no Content-Type was set, even for a null body.
		if (!this.headers.containsKey("Content-Type")) {
			this.headers.put("Content-Type", "application/json");
		}

		return this;
	}

	public final String getPath() {
		ensureOpened();
		return this.path;
	}

	public final int getResponseCode() {
		ensureOpened();
		return this.responseCode;
	}

	public final byte[] readBody() throws IOException {
		ensureOpened();
		// readAll ignores the size arguments and reads to the end of the stream.
		return StringUtils.readAll(this.stream, 0, 1024, 2048);
	}

	public final void close() {
		onClose();
		try {
			// Errors on closing are swallowed; a stream that was never opened is null, and that
			// exception is swallowed as well.
			this.stream.close();
		} catch (Exception e) {}
	}
}
