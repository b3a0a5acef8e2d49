/*
 * Base request bean holding a target URL and a timeout. TIMEOUT_NOT_SET (-1) makes
 * ApiRequestExecutor use HttpConnection's default. Both getters are marked ignore for JSONIC, so
 * neither property is written when the bean is converted to JSON.
 */
package edy.net.request;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public class ApiRequest implements Serializable {
    public static final int TIMEOUT_NOT_SET = -1;

    private String url;

    private int timeout = TIMEOUT_NOT_SET;

    @JSONHint(ignore = true)
    public int getTimeout() {
        return timeout;
    }

    @JSONHint(ignore = true)
    public String getUrl() {
        return url;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
