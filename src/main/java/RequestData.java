/*
 * Plain holder for one request's method, URL, headers, body and a kind byte, all set by the
 * constructor.
 */
import java.util.Hashtable;

final class RequestData {
	public String method;
    public String url;
    public byte kind;
	public Hashtable headers;
	public byte[] body;
	
	public RequestData(String method, String url, Hashtable headers, byte[] body, byte kind) {
		this.method = method;
		this.url = url;
		this.headers = headers;
		this.body = body;
        this.kind = kind;
	}
}
