/*
 * Holds an order number, session id and start URL decoded from JSON by JSONIC, which feeds the
 * keys order, session_id and start_url to the matching setters; the annotation keeps these members
 * under ProGuard.
 */
package felica.model;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public final class SessionOrder implements Serializable {

    private int order;

    private String sessionId;

    private String startUrl;

    public int getOrder() {
        return order;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getStartUrl() {
        return startUrl;
    }

    @JSONHint(name = "order")
    public void setOrder(int order) {
        this.order = order;
    }

    @JSONHint(name = "session_id")
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @JSONHint(name = "start_url")
    public void setStartUrl(String startUrl) {
        this.startUrl = startUrl;
    }
}
