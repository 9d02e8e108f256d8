import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * A WapRequest fetched over HTTP. Redirects are followed here, since the platform's HttpConnection
 * may not; a fetch that fails answers 500 with a WML deck that tells the error.
 */
public final class HttpWapRequest extends WapRequest {
	private static final int MAX_REDIRECTS = 5;

	private String method;
	private ConnectionHandler handler;
	private HttpConnection connection;

	public HttpWapRequest(String method, String url, ConnectionHandler handler) {
		super(url, url);
		this.method = method;
		this.handler = handler;
	}

	protected InputStream openStream() {
		try {
			for (int redirects = 0; ; redirects++) {
				connection = (HttpConnection) Connector.open(path);
				connection.setRequestMethod(method);
				for (Enumeration e = headers.keys(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					connection.setRequestProperty(key, (String) headers.get(key));
				}
				if (body != null) {
					OutputStream output = connection.openOutputStream();
					output.write(body);
					output.close();
				}
				responseCode = connection.getResponseCode();
				String location = connection.getHeaderField("Location");
				// The loop stops on a non-3xx code, on a 3xx without Location, or after
				// MAX_REDIRECTS follows; in that last case the final 3xx is answered as it is. At
				// most 6 connections are opened.
				if (responseCode < 300 || responseCode >= 400 || location == null || redirects == MAX_REDIRECTS)
					break;
				connection.close();
				path = resolve(path, location);
				// 307 and 308 keep the method and body. Every other redirect becomes a GET with no
				// body.
				if (responseCode != 307 && responseCode != 308) {
					method = HttpConnection.GET;
					setBody(null);
				}
			}
			// An error answer has no body to open here, only its code.
			if (responseCode >= 400)
				return new ByteArrayInputStream(new byte[0]);
			return connection.openInputStream();
		} catch (Exception e) {
			handler.onError(e);
			// Any failure, including one during a redirect, is answered as 500 with the message
			// XML-escaped into the card.
			responseCode = 500;
			return new ByteArrayInputStream(StringUtils.toUtf8Bytes(new StringBuffer()
				.append("<?xml version=\"1.0\"?>\n<wml><card id=\"error\" title=\"Error\"><p>")
				.append(StringUtils.escapeXml(e.toString()))
				.append("</p></card></wml>")
				.toString()));
		}
	}

	/**
	 * Resolves a Location against the URL that gave it: absolute, from the host's root, or beside
	 * the current page.
	 */
	private static String resolve(String base, String location) {
		if (location.indexOf("://") != -1)
			return location;
		int hostEnd = base.indexOf('/', base.indexOf("://") + 3);
		if (hostEnd == -1)
			hostEnd = base.length();
		if (location.startsWith("/"))
			return base.substring(0, hostEnd) + location;
		return base.substring(0, Math.max(hostEnd, base.lastIndexOf('/'))) + "/" + location;
	}

	protected void onClose() {
		try {
			if (connection != null)
				connection.close();
		} catch (Exception e) {}
	}
}
