/*
 * Base request carrying a service id and a timestamp, both fixed at construction and encoded under
 * the JSON keys "serviceId" and "timestamp".
 */
package app.api.json;

import net.arnx.jsonic.JSONHint;

import edy.net.request.ApiRequest;

public class ServiceRequest extends ApiRequest {
    private final String serviceId;

    private final String timestamp;

    public ServiceRequest(String serviceId, String timestamp) {
        this.serviceId = serviceId;
        this.timestamp = timestamp;
    }

    @JSONHint(name = "serviceId")
    public String getServiceId() {
        return serviceId;
    }

    @JSONHint(name = "timestamp")
    public String getTimestamp() {
        return timestamp;
    }
}
