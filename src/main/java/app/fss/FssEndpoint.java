package app.fss;

import java.io.Serializable;

/**
 * One secure-server (FSS) session to run on the chip: the URL the FSC session starts from and the
 * session id whose result is fetched afterwards.
 */
public final class FssEndpoint implements Serializable {

    public final String url;

    public final String sessionId;

    public FssEndpoint(String url, String sessionId) {
        this.url = url;
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        return "FssEndpoint{url=" + url + ", sessionId=" + sessionId + "}";
    }
}
