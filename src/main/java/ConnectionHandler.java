import javax.microedition.io.StreamConnection;

public interface ConnectionHandler {
	abstract void onError(Exception e);
	abstract void onConnection(StreamConnection streamConnection);
}
