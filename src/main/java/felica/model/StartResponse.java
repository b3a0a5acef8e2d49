/*
 * Holds the response URL, start ticket and start URL decoded from JSON by JSONIC through the
 * JSONHint names response_url, start_ticket and start_url; getters hand them back, and the
 * annotation keeps these members under ProGuard.
 */
package felica.model;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public final class StartResponse implements Serializable {

    private String responseUrl;
    private String startTicket;
    private String startUrl;

    public String getResponseUrl() {
        return responseUrl;
    }

    public String getStartTicket() {
        return startTicket;
    }

    public String getStartUrl() {
        return startUrl;
    }

    @JSONHint(name = "response_url")
    public void setResponseUrl(String responseUrl) {
        this.responseUrl = responseUrl;
    }

    @JSONHint(name = "start_ticket")
    public void setStartTicket(String startTicket) {
        this.startTicket = startTicket;
    }

    @JSONHint(name = "start_url")
    public void setStartUrl(String startUrl) {
        this.startUrl = startUrl;
    }
}
