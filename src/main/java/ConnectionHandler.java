/*
 * Callbacks through which the server reports accepted connections and errors.
 */
import javax.microedition.io.StreamConnection;

public interface ConnectionHandler {
	void onError(Exception e);
	void onConnection(StreamConnection streamConnection);
}
