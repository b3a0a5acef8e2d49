package transport;

import java.net.HttpURLConnection;

/**
 * One HTTP exchange in flight. {@link #cancel()} disconnects the underlying connection, so the
 * thread blocked in it fails with an IOException; {@link #canceled} tells that apart afterwards.
 */
public final class HttpCall {
    public volatile boolean canceled;
    private volatile HttpURLConnection connection;

    public void attach(HttpURLConnection connection) {
        this.connection = connection;
        if (canceled) {
            connection.disconnect();
        }
    }

    public void cancel() {
        canceled = true;
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }
}
