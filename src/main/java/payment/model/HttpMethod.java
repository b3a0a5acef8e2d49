/*
 * Parses an HTTP method name into HEAD, GET, POST or NONE.
 */
package payment.model;

import app.charge.AppUtils;

import java.text.NumberFormat;

public enum HttpMethod {
    
    HEAD,
    GET,
    POST,
    NONE;
    
    /**
     * Compares each constant's name ignoring case, so "post" gives POST. Null never matches
     * because name() is never null, which leaves NONE.
     */
    public static HttpMethod getHttpMethod(String arg) {
        HttpMethod ans = NONE;
        HttpMethod[] values = HttpMethod.values();
        for (int i = 0; i < values.length; i++) {
            HttpMethod tmp = values[i];
            String name = tmp.name();
            NumberFormat numberFormat = AppUtils.numberFormat;
            if (arg == null ? name == null : arg.equalsIgnoreCase(name)) {
                ans = tmp;
                break;
            }
        }
        return ans;
    }
}
